/*
 * Checks a 15- or 18-character resident ID number in a fixed order: length, digit layout, birth
 * date, two-digit area prefix and, for 18 characters only, the weighted check character. It
 * returns the message for the first rule that fails, or an empty string when all of them pass.
 */
package com.android.hsyApp.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 居民身份证号码校验.
 */
public class IDCard {

	// 省级行政区划代码（号码前两位）
	private static final int[] AREA_CODES = { 11, 12, 13, 14, 15, 21, 22, 23,
			31, 32, 33, 34, 35, 36, 37, 41, 42, 43, 44, 45, 46, 50, 51, 52, 53,
			54, 61, 62, 63, 64, 65, 71, 81, 82, 91 };

	// 前17位的加权因子
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9,
			10, 5, 8, 4, 2 };

	// 加权和除以11的余数对应的校验码
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7',
			'6', '5', '4', '3', '2' };

	/**
	 * 校验身份证号码
	 * 
	 * @param idNo 15位或18位号码
	 * @return 有效时返回""，否则返回错误原因
	 */
	public static String IDCardValidate(String idNo) {
		if (idNo == null) {
			return "身份证号码不能为空。";
		}
		// Surrounding whitespace is ignored; every later check reads the trimmed value.
		String id = idNo.trim();
		// 长度
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应为15位或18位。";
		}
		// 数字
		String body = id.length() == 18 ? id.substring(0, 17) : id;
		if (!isDigits(body)) {
			return "身份证号码15位时应全为数字，18位时除最后一位外都应为数字。";
		}
		if (id.length() == 18) {
			char last = id.charAt(17);
			if (!Character.isDigit(last) && last != 'X' && last != 'x') {
				return "身份证号码最后一位应为数字或X。";
			}
		}
		// 出生日期：18位在第7~14位，15位在第7~12位（年份只有后两位）
		int year, month, day;
		if (id.length() == 18) {
			// These parses cannot throw, because the digit check above has already passed.
			year = Integer.parseInt(id.substring(6, 10));
			month = Integer.parseInt(id.substring(10, 12));
			day = Integer.parseInt(id.substring(12, 14));
		} else {
			year = 1900 + Integer.parseInt(id.substring(6, 8));
			month = Integer.parseInt(id.substring(8, 10));
			day = Integer.parseInt(id.substring(10, 12));
		}
		if (!isValidBirthday(year, month, day)) {
			return "身份证号码中的出生日期无效。";
		}
		// 地区编码
		int area = Integer.parseInt(id.substring(0, 2));
		boolean areaOk = false;
		for (int code : AREA_CODES) {
			if (code == area) {
				areaOk = true;
				break;
			}
		}
		if (!areaOk) {
			return "身份证号码中的地区编码错误。";
		}
		// 校验码（仅18位）
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// Example: a weighted sum of 211 gives 211 % 11 = 2, so the expected character is
				// 'X'.
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			char expected = CHECK_CODES[sum % 11];
			// Upper-casing lets a lowercase x match 'X'.
			if (Character.toUpperCase(id.charAt(17)) != expected) {
				return "身份证号码校验码错误，不是有效的身份证号码。";
			}
		}
		return "";
	}

	private static boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		// Returns false for an empty string, though the length check above means it is never
		// called with one.
		return s.length() > 0;
	}

	/**
	 * 日期存在，且在1900年至今天之间
	 */
	private static boolean isValidBirthday(int year, int month, int day) {
		if (year < 1900 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		// Building the calendar on day 1 first gives the real month length: a February with 28
		// days rejects day 30 instead of rolling it into March.
		GregorianCalendar cal = new GregorianCalendar(year, month - 1, 1);
		if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		cal.set(Calendar.DAY_OF_MONTH, day);
		// The calendar sits at midnight, so a birth date of today passes and any later day fails.
		return !cal.after(Calendar.getInstance());
	}

}
