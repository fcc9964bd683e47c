/*
 * Static helpers shared by the app's screens: amount and text formatting, masking of user and card
 * numbers, weekday and holiday checks, HTML stripping, and DES and MD5 hex strings. It also covers
 * watchers for amount fields, bitmap loading and labelling, the photo upload JSON, a ViewPager
 * adapter over a fixed list, and QR code bitmaps. Apart from constant tables the methods keep no
 * state between calls, and each one builds its formatters, ciphers and encoders per call.
 */
package com.android.hsyApp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.google.zxing.WriterException;
import com.android.hsyApp.uploadPic.PicInfo;
import com.android.hsyApp.util.picCache.AsyncImageLoader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共方法.
 */
public class PublicClass {

	// 二维码边长（像素）
	private static final int QR_SIZE = 400;

	// 春节（正月初一）日期，用于节日主题
	private static final String[] SPRING_FESTIVAL = { "2015-02-19",
			"2016-02-08", "2017-01-28", "2018-02-16", "2019-02-05",
			"2020-01-25", "2021-02-12", "2022-02-01", "2023-01-22",
			"2024-02-10", "2025-01-29", "2026-02-17", "2027-02-06",
			"2028-01-26", "2029-02-13", "2030-02-03" };

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday comes first.
	 */
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	/* ---------------- 金额、文字 ---------------- */

	/**
	 * 金额格式化：千分位，保留两位小数，如 12345.6 -> 12,345.60
	 * 
	 * 不是数字时原样返回。
	 */
	public static String changeNum(String num) {
		return changeNum(num, 2);
	}

	/**
	 * 金额格式化：千分位，保留scale位小数（四舍五入），scale为0时只显示整数
	 */
	public static String changeNum(String num, int scale) {
		if (num == null) {
			return "";
		}
		BigDecimal value;
		try {
			// BigDecimal 能解析 1.0E7 这类科学计数法的写法
			value = new BigDecimal(num.trim().replace(",", ""));
		} catch (NumberFormatException e) {
			return num;
		}
		if (scale < 0) {
			scale = 0;
		}
		// Example: scale 2 builds #,##0.00, so 12345.6 formats as 12,345.60 and -0.005 as -0.01.
		StringBuilder pattern = new StringBuilder("#,##0");
		if (scale > 0) {
			pattern.append('.');
			for (int i = 0; i < scale; i++) {
				pattern.append('0');
			}
		}
		// US symbols fix the grouping comma and decimal point whatever the device locale.
		DecimalFormat df = new DecimalFormat(pattern.toString(),
				DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		// Rounding in BigDecimal first keeps the value exact instead of going through double:
		// 2.675 gives 2.68.
		return df.format(value.setScale(scale, RoundingMode.HALF_UP));
	}

	/**
	 * 以“万”为单位的金额（不带单位），最多两位小数，如 125000 -> 12.5
	 */
	public static String moneyDouble(String num) {
		if (num == null) {
			return "";
		}
		try {
			// Commas are stripped first, so an already formatted 1,250,000 gives 125.
			BigDecimal wan = new BigDecimal(num.trim().replace(",", ""))
					.divide(new BigDecimal(10000), 2, RoundingMode.HALF_UP);
			// Zero is answered directly; for example 30 / 10000 rounds to 0.00 and returns "0".
			if (wan.signum() == 0) {
				return "0";
			}
			// toPlainString avoids exponent form: stripping 100.00 gives 1E+2, which prints as
			// 100.
			return wan.stripTrailingZeros().toPlainString();
		} catch (NumberFormatException e) {
			return num;
		}
	}

	/**
	 * 倒计时文字，seconds为剩余秒数，如 1天2时3分4秒
	 */
	public static String showTime(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// Example: 93784 seconds gives 1 day, 2 hours (7384 / 3600), 3 minutes and 4 seconds.
		long day = seconds / 86400;
		long hour = seconds % 86400 / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		return day + "天" + hour + "时" + minute + "分" + second + "秒";
	}

	/**
	 * 隐藏用户名/手机号中间部分，如 13800000011 -> 138****0011，张三 -> 张*
	 */
	public static String hidUserNum(String user) {
		if (user == null) {
			return "";
		}
		String s = user.trim();
		int len = s.length();
		// Seven or more characters keep the first three and the last four, as in the 11-digit
		// example above.
		if (len >= 7) {
			return s.substring(0, 3) + "****" + s.substring(len - 4);
		}
		// Two to six characters keep only the first; a five-character name shows one character and
		// four stars.
		if (len >= 2) {
			StringBuilder sb = new StringBuilder(s.substring(0, 1));
			for (int i = 1; i < len; i++) {
				sb.append('*');
			}
			return sb.toString();
		}
		// Zero or one character is returned as is.
		return s;
	}

	/**
	 * 隐藏银行卡号，只显示后四位
	 */
	public static String hidBankNum(String cardNo) {
		if (cardNo == null) {
			return "";
		}
		// Spaces are removed first, so a grouped number yields its real last four digits; four or
		// fewer characters are shown whole.
		String s = cardNo.replace(" ", "").trim();
		if (s.length() <= 4) {
			return s;
		}
		return "**** **** **** " + s.substring(s.length() - 4);
	}

	/**
	 * 日期是星期几，date 格式为 yyyy-MM-dd（后面可带时间），无法解析时返回""
	 */
	public static String showWeekDay(String date) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Strict parsing rejects impossible values such as month 13; the ParsePosition form stops
		// after the date, so a trailing time is allowed, and a bad date returns null instead of
		// throwing.
		sdf.setLenient(false);
		Date d = sdf.parse(date.trim(), new ParsePosition(0));
		if (d == null) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 去掉HTML标签（含script、style的内容），保留文字
	 */
	public static String delHTMLTag(String html) {
		if (html == null) {
			return "";
		}
		String s = html;
		// Script and style blocks go first, together with their content, because the generic tag
		// pattern below would leave their inner text behind.
		s = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>",
				Pattern.CASE_INSENSITIVE).matcher(s).replaceAll("");
		s = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>",
				Pattern.CASE_INSENSITIVE).matcher(s).replaceAll("");
		s = s.replaceAll("<[^>]*>", "");
		// 截断后残留的半个标签（保留末尾的省略号）
		String cut = s.replaceAll("<[a-zA-Z/!][^>]*$", "");
		if (!cut.equals(s) && s.endsWith("...")) {
			cut = cut + "...";
		}
		s = cut;
		// &amp; is decoded last, so a literal &amp;lt; becomes &lt; rather than <.
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
		return s.trim();
	}

	/**
	 * 节日主题：1 春节（除夕前一周至元宵节），2 情人节（2月14日），其余为0
	 */
	public static String ifIndate() {
		Calendar today = Calendar.getInstance();
		// This is checked first, so the 14th of February returns 2 even when it falls inside a
		// spring window.
		if (today.get(Calendar.MONTH) == Calendar.FEBRUARY
				&& today.get(Calendar.DAY_OF_MONTH) == 14) {
			return "2";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		long now = today.getTimeInMillis();
		long day = 24L * 3600 * 1000;
		for (String s : SPRING_FESTIVAL) {
			Date d = sdf.parse(s, new ParsePosition(0));
			if (d == null) {
				continue;
			}
			// The window runs from 7 days before the listed day to the midnight 15 days after it,
			// so the listed day and the 14 days that follow it count; times use the device time
			// zone.
			long start = d.getTime() - 7 * day;
			long end = d.getTime() + 15 * day;
			if (now >= start && now < end) {
				return "1";
			}
		}
		return "0";
	}

	/* ---------------- 加密 ---------------- */

	/**
	 * DES加密（密钥 Constant.DESKEY，ECB/PKCS5Padding），结果为大写十六进制，可直接放入URL
	 */
	public static String encrypt(String data) {
		if (data == null) {
			return "";
		}
		try {
			// DESKeySpec takes the first 8 bytes of the UTF-8 key.
			DESKeySpec keySpec = new DESKeySpec(Constant.DESKEY.getBytes("UTF-8"));
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(
					keySpec);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The ciphertext is hex-encoded in upper case, so the result holds only 0-9 and A-F; 8
			// input bytes pad to 16 bytes, which gives 32 hex characters.
			return toHex(cipher.doFinal(data.getBytes("UTF-8")), true);
		} catch (Exception e) {
			// Any failure, including a missing algorithm, surfaces as an unchecked
			// IllegalStateException.
			throw new IllegalStateException("DES encrypt failed", e);
		}
	}

	/**
	 * MD5摘要，32位小写十六进制
	 */
	public static String MD5(String data) {
		if (data == null) {
			// null is hashed as the empty string rather than rejected.
			data = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(data.getBytes("UTF-8")), false);
		} catch (Exception e) {
			throw new IllegalStateException("MD5 failed", e);
		}
	}

	private static String toHex(byte[] bytes, boolean upper) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking after the shift drops the sign-extended bits of negative bytes: byte 0xAB
			// gives a and then b.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		String hex = sb.toString();
		return upper ? hex.toUpperCase(Locale.US) : hex;
	}

	/* ---------------- 输入框 ---------------- */

	/**
	 * 切换密码明文/密文显示，按钮文字随之改变，光标移到末尾
	 */
	public static void showPsw(TextView toggle, EditText psw) {
		if (psw.getTransformationMethod() instanceof PasswordTransformationMethod) {
			psw.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			toggle.setText("隐藏");
		} else {
			psw.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			toggle.setText("显示");
		}
		// Places the cursor after the last character.
		psw.setSelection(psw.getText().length());
	}

	/**
	 * 金额输入框：最多两位小数，“.”开头补0，不允许 01 这样的写法
	 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				String fixed = text;
				int dot = fixed.indexOf('.');
				// Examples: 12.345 becomes 12.34, .5 becomes 0.5 and 05 becomes 5, while 0.5 and 0
				// stay as they are.
				if (dot >= 0 && fixed.length() - dot - 1 > 2) {
					fixed = fixed.substring(0, dot + 3);
				}
				if (fixed.startsWith(".")) {
					fixed = "0" + fixed;
				}
				if (fixed.length() > 1 && fixed.startsWith("0")
						&& fixed.charAt(1) != '.') {
					fixed = fixed.substring(1);
				}
				if (!fixed.equals(text)) {
					// setText fires this watcher again; the second run finds nothing to change, so
					// the recursion stops.
					editText.setText(fixed);
					editText.setSelection(fixed.length());
				}
			}
		});
	}

	/**
	 * 投资金额输入框（整数）：去掉小数部分、非数字字符和开头的0
	 */
	public static TextWatcher editWatcher(final EditText editText) {
		// The watcher is returned unattached; the caller must add it to editText.
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				String fixed = text;
				// Example: 0012.7 keeps 0012, then drops non-digits and leading zeros to give 12;
				// a lone 0 becomes empty.
				int dot = fixed.indexOf('.');
				if (dot >= 0) {
					fixed = fixed.substring(0, dot);
				}
				fixed = fixed.replaceAll("[^0-9]", "");
				fixed = fixed.replaceFirst("^0+", "");
				if (!fixed.equals(text)) {
					editText.setText(fixed);
					editText.setSelection(fixed.length());
				}
			}
		};
	}

	/* ---------------- 图片 ---------------- */

	/**
	 * 有无存储卡
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 取资源图片并设好边界（供 setCompoundDrawables 使用）
	 */
	@SuppressWarnings("deprecation")
	public static Drawable drawPic(Context context, int resId) {
		// Bounds are set to the intrinsic size because setCompoundDrawables uses the bounds as
		// given.
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		return drawable;
	}

	/**
	 * 异步加载网络图片，加载前和失败时显示默认图片
	 */
	public static void loadPic(Context context, String url,
			final ImageView imageView, int defaultResId) {
		// The default image shows at once and stays when the URL is empty or "0", or when the
		// loader delivers null.
		imageView.setImageResource(defaultResId);
		if (url == null || url.trim().equals("") || url.equals("0")) {
			return;
		}
		AsyncImageLoader loader = new AsyncImageLoader(context);
		loader.setCache2File(true);
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * 读取资源图片，不按屏幕密度放大，省内存
	 */
	public static Bitmap createBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// openRawResource skips the density scaling that decodeResource applies, so the bitmap
		// keeps the file's pixel size.
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				// Close errors are ignored; callers see the decoded bitmap or the decode
				// exception.
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 地图标注：在图标上居中写上序号
	 */
	public static Bitmap getNewBitMap(Bitmap bitmap, String text) {
		// Drawing needs a mutable bitmap, so a mutable ARGB copy is made and the input is left
		// untouched.
		Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(newBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		int w = newBitmap.getWidth();
		int h = newBitmap.getHeight();
		// The text is half the smaller side but at least 8px; a 40x56 icon gets 20px text.
		paint.setTextSize(Math.max(8, Math.min(w, h) / 2f));
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// 标注图标下部是尖角，文字放在上部圆形的中心
		float y = h * 0.42f - bounds.exactCenterY();
		canvas.drawText(text, w / 2f, y, paint);
		return newBitmap;
	}

	/**
	 * 把拍好的照片及其信息拼成上传字符串：JSON数组，每张一项，
	 * 含 place、latitude、lontitude、time、remark 和 img（JPEG的Base64）
	 */
	public static String buildPhotoStr(List<PicInfo> picInfos) {
		JSONArray array = new JSONArray();
		if (picInfos == null) {
			return array.toString();
		}
		try {
			for (PicInfo info : picInfos) {
				// Entries without a usable bitmap are skipped, so the array can be shorter than
				// the list.
				if (info == null || info.getPicBitmap() == null
						|| info.getPicBitmap().isRecycled()) {
					continue;
				}
				JSONObject obj = new JSONObject();
				obj.put("place", info.getPlace());
				obj.put("latitude", nullToEmpty(info.getLatitude()));
				obj.put("lontitude", nullToEmpty(info.getLontitude()));
				obj.put("time", nullToEmpty(info.getTime()));
				obj.put("remark", nullToEmpty(info.getRemark()));
				// NO_WRAP keeps the Base64 on one line inside the JSON string.
				obj.put("img", Base64.encodeToString(
						compress(info.getPicBitmap()), Base64.NO_WRAP));
				array.put(obj);
			}
		} catch (Exception e) {
			// JSON and encoding errors are rethrown unchecked.
			throw new IllegalStateException("build photo data failed", e);
		}
		return array.toString();
	}

	/**
	 * 压缩成JPEG，尽量不超过 Constant.maxSize（KB）
	 */
	private static byte[] compress(Bitmap bitmap) {
		// maxSize is in KB; 200 gives a limit of 204800 bytes.
		long limit = (long) (Constant.maxSize * 1024);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps from 90 down to 20 in tens, so there are at most eight encodes; if quality
		// 20 is still over the limit, that output is returned anyway.
		while (out.size() > limit && quality > 20) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/* ---------------- 页面适配器 ---------------- */

	/**
	 * 固定页面列表的ViewPager适配器
	 */
	public static PagerAdapter getAdapter(final List<View> pageview) {
		return new PagerAdapter() {
			@Override
			public int getCount() {
				// A null list gives zero pages.
				return pageview == null ? 0 : pageview.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page view is its own key object, since instantiateItem returns the view
				// itself.
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = pageview.get(position);
				// A view can have only one parent, so it is detached from any previous container
				// before it is added again.
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				container.addView(view);
				return view;
			}
		};
	}

	/* ---------------- 二维码 ---------------- */

	/**
	 * 生成二维码图片
	 */
	public static Bitmap CreateQRCode(String content) throws WriterException {
		// Throws WriterException for empty content or when encoding fails.
		return encodeQR(content, QR_SIZE, ErrorCorrectionLevel.M);
	}

	/**
	 * 生成二维码图片，logo不为null时画在中间；失败返回null
	 */
	public static Bitmap createQRImage(String content, Bitmap logo) {
		try {
			// 中间有logo时用最高容错
			Bitmap qr = encodeQR(content, QR_SIZE,
					logo == null ? ErrorCorrectionLevel.M
							: ErrorCorrectionLevel.H);
			// The logo covers the centre fifth of each side: 400px gives an 80px square with its
			// corner at 160,160.
			if (logo != null && !logo.isRecycled()) {
				Canvas canvas = new Canvas(qr);
				int w = qr.getWidth();
				int h = qr.getHeight();
				int side = Math.min(w, h) / 5;
				int left = (w - side) / 2;
				int top = (h - side) / 2;
				Rect dst = new Rect(left, top, left + side, top + side);
				canvas.drawBitmap(logo, null, dst, new Paint(
						Paint.FILTER_BITMAP_FLAG));
			}
			return qr;
		} catch (WriterException e) {
			e.printStackTrace();
			// Returns null on any encoding failure, including null or empty content.
			return null;
		}
	}

	private static Bitmap encodeQR(String content, int size,
			ErrorCorrectionLevel level) throws WriterException {
		// Empty content is refused before the encoder is called.
		if (content == null || content.equals("")) {
			throw new WriterException("empty content");
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(
				EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, level);
		// Leaves a quiet zone of one module around the code.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
					size, size, hints);
		} catch (com.google.zxing.WriterException e) {
			// Library and argument errors are rewrapped in the WriterException type this method
			// declares.
			throw new WriterException(e);
		} catch (IllegalArgumentException e) {
			throw new WriterException(e);
		}
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				// Set modules become black and the others white, filled row by row into a w*h
				// array.
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK
						: Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

}
