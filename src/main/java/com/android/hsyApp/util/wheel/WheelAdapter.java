/*
 * Declares item text by index, item count and widest label length for wheel adapters.
 */
package com.android.hsyApp.util.wheel;

public interface WheelAdapter {

	public abstract String getItem(int index);

	public abstract int getItemsCount();

	public abstract int getMaximumLength();
}
