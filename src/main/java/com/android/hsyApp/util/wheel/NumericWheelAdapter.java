/*
 * Supplies wheel labels as numbers stepping by 0.1 from minValue up to maxValue, formatted to one
 * decimal unless a format string is given.
 */
package com.android.hsyApp.util.wheel;

import java.text.DecimalFormat;

public class NumericWheelAdapter implements WheelAdapter {

	public static final int DEFAULT_MAX_VALUE = 9;
	private static final int DEFAULT_MIN_VALUE = 0;
	private float minValue;
	private float maxValue;
	private String format;

	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	public NumericWheelAdapter(float minValue, float maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(float minValue, float maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Index i maps to minValue + i/10; e.g. min 1 and index 3 give 1.3, shown as "1.3".
			float value = minValue + index/10f;
			DecimalFormat fnum = new DecimalFormat("0.0");
			return format != null ? String.format(format, value) : fnum
					.format(value);
		}
		return null;
	}

	public int getItemsCount() {
		// Truncated span times ten, plus one so both ends are included: 0 to 9 gives 90 + 1 = 91
		// items.
		return (int) ((maxValue - minValue) * 10) + 1;
	}

	public int getMaximumLength() {

		// Uses the string length of the larger magnitude, e.g. 9 gives "9.0", length 3, plus one
		// for a minus sign when minValue is negative.
		float max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Float.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
