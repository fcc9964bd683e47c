/*
 * Exposes an array to a wheel picker. The count is the array length (0 for a null array), and each
 * item is its toString(). The maximum length is passed through unchanged.
 */
package com.android.hsyApp.adapter;

import com.android.hsyApp.util.wheel.WheelAdapter;

/**
 * 滚轮选择器的数组适配器.
 * 
 * @param <T> 元素类型，显示其toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	/** 不限定长度 */
	public static final int DEFAULT_LENGTH = -1;

	private T[] items;
	private int length;

	public ArrayWheelAdapter(T[] items) {
		this(items, DEFAULT_LENGTH);
	}

	/**
	 * @param length 最大显示长度，-1 表示不限
	 */
	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public String getItem(int index) {
		// Indices outside 0..length-1 and null elements give null instead of throwing.
		if (items != null && index >= 0 && index < items.length
				&& items[index] != null) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}

}
