/*
 * Stand-in for the platform's backend: a JDK HTTP server on 127.0.0.1 port 80 (and HTTPS on 443 for the
 * one https call) that answers the app's "xxx_yyy.action" requests from stubs/server/answers.json.
 *
 * - Routes on the action name, the last path segment without ".action" (the app names many hosts;
 *   stubs/hosts points them all here).
 * - answers.json maps a key to an answer. A key is an action name, optionally followed by conditions on
 *   the request's parameters: "action?name=value&name2=value2". Of the keys whose conditions all hold,
 *   the one with the most conditions wins (ties: the first in the file). Parameters come from the query
 *   string and from a form-encoded POST body; a condition value is compared with the parameter
 *   URL-decoded once, or twice (the app encodes some texts twice).
 * - A string answer is the body, sent byte for byte as UTF-8 text/plain. An object answer
 *   {"rows": [...], "tail": x, "empty": "..."} is a paged list: the request's p.pageNoMobile (from 1) and
 *   p.pageSize pick the rows sent (all rows when the request names neither); "tail", when present, is
 *   appended after the page's rows (the total the app skips); "empty" is the body of a page past the
 *   end (default: the JSON array of no rows plus the tail).
 * - Unknown action: 404, empty body. Paths ending .png/.jpg/.jpeg/.gif get a small PNG, .apk an empty zip.
 *
 * Tests: start() once (idempotent; when another class loader or process already serves the port, the
 * calls below go to it over HTTP), requests() lists the actions received as "action?name=value&..."
 * (values decoded once), answer(key, body) replaces or adds an answer, reset() reloads answers.json and
 * forgets the requests, unreachable(key) makes the backend fail that request (the connection closes
 * with no reply, as when the backend is down) until reset(). main() starts it and keeps running.
 *
 * System properties: stub.answers (default stubs/server/answers.json), stub.keystore (default
 * target/stub-server.jks, password changeit; no HTTPS when missing), stub.http.port (80),
 * stub.https.port (443), stub.ip (the loopback address it binds, default 127.0.0.1).
 */
package com.android.hsyApp.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class StubServer {

	private static final String CONTROL = "/__stub/";
	private static final String PING = "hsyApp stub server";
	// the answer that closes the connection without a reply
	private static final String UNREACHABLE = "\u0000unreachable";

	private static final Object lock = new Object();
	// the answers in file order (answer(key, body) replaces in place or appends)
	private static final List<Entry> entries = new ArrayList<Entry>();
	private static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private static boolean started;
	// another class loader or process serves the port: talk to it over HTTP
	private static boolean remote;
	private static byte[] png;

	private StubServer() {
	}

	// ------------------------------------------------------------------ API

	/** Starts the server once per JVM (or finds the one already serving the port). */
	public static void start() {
		synchronized (lock) {
			if (started) {
				return;
			}
			load();
			png = makePng();
			// the servers' dispatcher threads inherit the daemon flag of the thread that starts them:
			// start them from a daemon thread so that the server never keeps the JVM alive
			final Exception[] failure = new Exception[1];
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						startServers();
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			}, "stub-server-start");
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
			if (failure[0] instanceof BindException) {
				if (!ping()) {
					throw new IllegalStateException("port " + httpPort() + " is taken by something else",
							failure[0]);
				}
				remote = true;
			} else if (failure[0] != null) {
				throw new IllegalStateException("cannot start the stub server", failure[0]);
			}
			started = true;
		}
	}

	/** The actions received so far, oldest first, as "action?name=value&..." (values decoded once). */
	public static List<String> requests() {
		if (remote) {
			String text = control("requests", null, null);
			return text.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(text.split("\n")));
		}
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	/** The requests received for one action. */
	public static List<String> requests(String action) {
		List<String> res = new ArrayList<String>();
		for (String r : requests()) {
			if (r.equals(action) || r.startsWith(action + "?")) {
				res.add(r);
			}
		}
		return res;
	}

	/** Forgets the requests received so far. */
	public static void clearRequests() {
		if (remote) {
			control("clear", null, null);
			return;
		}
		received.clear();
	}

	/** Sets the body answered for a key ("action" or "action?name=value..."), until reset(). */
	public static void answer(String key, String body) {
		if (remote) {
			control("answer", key, body);
			return;
		}
		synchronized (lock) {
			Entry e = new Entry(key, body);
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).key.equals(key)) {
					entries.set(i, e);
					return;
				}
			}
			entries.add(e);
		}
	}

	/** Makes the requests a key matches fail: the connection closes with no reply, until reset(). */
	public static void unreachable(String key) {
		answer(key, UNREACHABLE);
	}

	/** Reloads answers.json and forgets the requests. */
	public static void reset() {
		if (remote) {
			control("reset", null, null);
			return;
		}
		synchronized (lock) {
			load();
		}
		received.clear();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on http://" + ip() + ":" + httpPort()
				+ (remote ? " (already running)" : ""));
		if (!remote) {
			new CountDownLatch(1).await();
		}
	}

	// ------------------------------------------------------------------ set-up

	private static int httpPort() {
		return Integer.getInteger("stub.http.port", 80);
	}

	/** The loopback address the hosts file points the app's hosts at. */
	private static String ip() {
		return System.getProperty("stub.ip", "127.0.0.1");
	}

	private static void startServers() throws IOException {
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		HttpServer http = HttpServer.create(new InetSocketAddress(ip(), httpPort()), 50);
		http.createContext("/", new Handler());
		http.setExecutor(pool);
		http.start();
		startHttps(pool);
	}

	private static void startHttps(ExecutorService pool) {
		File store = new File(System.getProperty("stub.keystore", "target/stub-server.jks"));
		if (!store.isFile()) {
			System.err.println("stub server: no " + store + ", HTTPS not served");
			return;
		}
		try {
			char[] pass = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream(store);
			try {
				ks.load(in, pass);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(
					new InetSocketAddress(ip(), Integer.getInteger("stub.https.port", 443)), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", new Handler());
			https.setExecutor(pool);
			https.start();
		} catch (Exception e) {
			System.err.println("stub server: HTTPS not served: " + e);
		}
	}

	private static void load() {
		File file = new File(System.getProperty("stub.answers", "stubs/server/answers.json"));
		String text;
		try {
			text = new String(readAll(new FileInputStream(file)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file.getAbsolutePath()
					+ " (set -Dstub.answers=...)", e);
		}
		Object root = new Json(text).parse();
		if (!(root instanceof Map)) {
			throw new IllegalStateException(file + ": not a JSON object");
		}
		entries.clear();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) root).entrySet()) {
			entries.add(new Entry((String) e.getKey(), e.getValue()));
		}
	}

	private static byte[] makePng() {
		BufferedImage img = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 48; x++) {
				img.setRGB(x, y, 0x9CC3E6);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ requests

	private static final class Handler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			try {
				String path = ex.getRequestURI().getRawPath();
				String query = ex.getRequestURI().getRawQuery();
				byte[] in = readAll(ex.getRequestBody());
				if (path.startsWith(CONTROL)) {
					handleControl(ex, path.substring(CONTROL.length()), query, in);
					return;
				}
				String last = path.substring(path.lastIndexOf('/') + 1);
				String lower = last.toLowerCase();
				if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
						|| lower.endsWith(".gif")) {
					send(ex, 200, "image/png", png);
					return;
				}
				if (lower.endsWith(".apk")) {
					byte[] zip = new byte[22];
					zip[0] = 'P';
					zip[1] = 'K';
					zip[2] = 5;
					zip[3] = 6;
					send(ex, 200, "application/vnd.android.package-archive", zip);
					return;
				}
				if (!last.endsWith(".action")) {
					send(ex, 404, null, null);
					return;
				}
				String action = last.substring(0, last.length() - ".action".length());
				Map<String, String> params = new LinkedHashMap<String, String>();
				addParams(params, query);
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (in.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded")) {
					addParams(params, new String(in, StandardCharsets.ISO_8859_1));
				}
				received.add(describe(action, params));
				String body = answerFor(action, params);
				if (UNREACHABLE.equals(body)) {
					// the server closes the connection when a handler throws an IOException
					throw new IOException("unreachable: " + action);
				}
				if (body == null) {
					send(ex, 404, null, null);
				} else {
					send(ex, 200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(ex, 500, null, null);
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		if (body == null || body.length == 0) {
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
		}
		ex.close();
	}

	// form/query pairs, values decoded once; the first of repeated names counts
	private static void addParams(Map<String, String> params, String raw) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!params.containsKey(name)) {
				params.put(name, value);
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String describe(String action, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(action);
		char sep = '?';
		for (Map.Entry<String, String> p : params.entrySet()) {
			sb.append(sep).append(p.getKey()).append('=').append(p.getValue());
			sep = '&';
		}
		return sb.toString();
	}

	private static String answerFor(String action, Map<String, String> params) {
		Entry best = null;
		synchronized (lock) {
			for (Entry e : entries) {
				if (e.action.equals(action) && e.matches(params)
						&& (best == null || e.conds.size() > best.conds.size())) {
					best = e;
				}
			}
		}
		if (best == null) {
			return null;
		}
		if (best.answer instanceof String) {
			return (String) best.answer;
		}
		return best.page(params);
	}

	private static int intParam(Map<String, String> params, String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** One key of answers.json: the action, its conditions and the answer (a String or a paged list). */
	private static final class Entry {
		final String key;
		final String action;
		final Map<String, String> conds = new LinkedHashMap<String, String>();
		final Object answer;
		final List<?> rows;
		final Object tail;
		final String empty;

		Entry(String key, Object answer) {
			this.key = key;
			int q = key.indexOf('?');
			action = q < 0 ? key : key.substring(0, q);
			if (q >= 0) {
				for (String pair : key.substring(q + 1).split("&")) {
					int eq = pair.indexOf('=');
					conds.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
				}
			}
			this.answer = answer;
			if (answer instanceof Map) {
				Map<?, ?> m = (Map<?, ?>) answer;
				if (!(m.get("rows") instanceof List)) {
					throw new IllegalStateException(key + ": a paged answer needs \"rows\": [...]");
				}
				rows = (List<?>) m.get("rows");
				tail = m.get("tail");
				empty = (String) m.get("empty");
			} else if (answer instanceof String) {
				rows = null;
				tail = null;
				empty = null;
			} else {
				throw new IllegalStateException(key + ": an answer is a string or {\"rows\": [...]}");
			}
		}

		boolean matches(Map<String, String> params) {
			for (Map.Entry<String, String> c : conds.entrySet()) {
				String v = params.get(c.getKey());
				if (v == null || !(c.getValue().equals(v) || c.getValue().equals(decode(v)))) {
					return false;
				}
			}
			return true;
		}

		String page(Map<String, String> params) {
			boolean paged = params.containsKey("p.pageNoMobile") || params.containsKey("p.pageSize");
			int size = paged ? Math.max(1, intParam(params, "p.pageSize", 10)) : Math.max(1, rows.size());
			int no = Math.max(1, intParam(params, "p.pageNoMobile", 1));
			long from = (long) (no - 1) * size;
			int to = (int) Math.min(from + size, rows.size());
			List<?> part = from < rows.size() ? rows.subList((int) from, to) : Collections.emptyList();
			if (part.isEmpty() && empty != null) {
				return empty;
			}
			StringBuilder sb = new StringBuilder("[");
			for (Object row : part) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				Json.write(sb, row);
			}
			if (tail != null) {
				if (sb.length() > 1) {
					sb.append(',');
				}
				Json.write(sb, tail);
			}
			return sb.append(']').toString();
		}
	}

	// ------------------------------------------------------------------ control (tests in other class loaders)

	private static void handleControl(HttpExchange ex, String cmd, String query, byte[] in) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		addParams(params, query);
		String out = "";
		if (cmd.equals("ping")) {
			out = PING;
		} else if (cmd.equals("requests")) {
			StringBuilder sb = new StringBuilder();
			for (String r : requests()) {
				sb.append(sb.length() > 0 ? "\n" : "").append(r);
			}
			out = sb.toString();
		} else if (cmd.equals("clear")) {
			clearRequests();
		} else if (cmd.equals("answer") && params.containsKey("key")) {
			answer(params.get("key"), new String(in, StandardCharsets.UTF_8));
		} else if (cmd.equals("reset")) {
			reset();
		} else {
			send(ex, 404, null, null);
			return;
		}
		send(ex, 200, "text/plain; charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
	}

	private static boolean ping() {
		try {
			return PING.equals(control("ping", null, null));
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static String control(String cmd, String key, String body) {
		try {
			String url = "http://" + ip() + ":" + httpPort() + CONTROL + cmd
					+ (key == null ? "" : "?key=" + URLEncoder.encode(key, "UTF-8"));
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(2000);
			con.setReadTimeout(5000);
			if (body != null) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			if (con.getResponseCode() != 200) {
				throw new IllegalStateException("stub server: " + cmd + " answered " + con.getResponseCode());
			}
			return new String(readAll(con.getInputStream()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("stub server not reachable", e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	// ------------------------------------------------------------------ a small JSON reader and writer

	/**
	 * Reads answers.json: objects (kept in order), arrays, strings; numbers, true, false and null are kept
	 * as their source text so that rows are written back unchanged.
	 */
	private static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object parse() {
			Object v = value();
			space();
			if (i != s.length()) {
				throw error("text after the value");
			}
			return v;
		}

		private Object value() {
			space();
			if (i >= s.length()) {
				throw error("value expected");
			}
			char c = s.charAt(i);
			if (c == '{') {
				i++;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				space();
				if (peek('}')) {
					return m;
				}
				do {
					space();
					if (s.charAt(i) != '"') {
						throw error("name expected");
					}
					String name = string();
					space();
					expect(':');
					if (m.put(name, value()) != null) {
						throw error("key \"" + name + "\" twice");
					}
					space();
				} while (peek(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				i++;
				List<Object> l = new ArrayList<Object>();
				space();
				if (peek(']')) {
					return l;
				}
				do {
					l.add(value());
					space();
				} while (peek(','));
				expect(']');
				return l;
			}
			if (c == '"') {
				return string();
			}
			int start = i;
			while (i < s.length() && "+-.0123456789eEtruefalsn".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			if (start == i) {
				throw error("unexpected '" + c + "'");
			}
			return new Literal(s.substring(start, i));
		}

		private String string() {
			StringBuilder sb = new StringBuilder();
			i++;
			while (true) {
				if (i >= s.length()) {
					throw error("unterminated string");
				}
				char c = s.charAt(i++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = s.charAt(i++);
				switch (e) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
					break;
				default: sb.append(e);
				}
			}
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private boolean peek(char c) {
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!peek(c)) {
				throw error("'" + c + "' expected");
			}
		}

		private IllegalStateException error(String what) {
			int line = 1;
			for (int k = 0; k < i && k < s.length(); k++) {
				if (s.charAt(k) == '\n') {
					line++;
				}
			}
			return new IllegalStateException("answers.json line " + line + ": " + what);
		}

		/** Writes a value as compact JSON (text other than quotes, backslashes and controls as is). */
		static void write(StringBuilder sb, Object v) {
			if (v instanceof String) {
				String t = (String) v;
				sb.append('"');
				for (int k = 0; k < t.length(); k++) {
					char c = t.charAt(k);
					if (c == '"' || c == '\\') {
						sb.append('\\').append(c);
					} else if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
				sb.append('"');
			} else if (v instanceof List) {
				sb.append('[');
				boolean first = true;
				for (Object o : (List<?>) v) {
					if (!first) {
						sb.append(',');
					}
					first = false;
					write(sb, o);
				}
				sb.append(']');
			} else if (v instanceof Map) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					if (!first) {
						sb.append(',');
					}
					first = false;
					write(sb, e.getKey());
					sb.append(':');
					write(sb, e.getValue());
				}
				sb.append('}');
			} else {
				sb.append(((Literal) v).text);
			}
		}
	}

	private static final class Literal {
		final String text;

		Literal(String text) {
			this.text = text;
		}
	}
}
