/*
 * Static format checks that return false for null and otherwise need the whole string to match: a
 * mobile number is "1" followed by ten digits, and a password is 6 to 32 printable ASCII
 * characters with no space.
 */
package com.android.hsyApp.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验.
 */
public class Verification {

	// 手机号：1开头的11位数字
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	// 密码：6~32位数字、字母及常用符号（可见ASCII字符，不含空格）
	private static final Pattern PSW = Pattern.compile("^[\\x21-\\x7E]{6,32}$");

	/**
	 * 是否为有效的手机号码
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 密码是否符合规则
	 */
	public static boolean isPsw(String psw) {
		return psw != null && PSW.matcher(psw).matches();
	}

}
