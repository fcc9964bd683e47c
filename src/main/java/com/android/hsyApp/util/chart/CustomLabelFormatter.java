package com.android.hsyApp.util.chart;

/**
 * Lets a caller replace the graph's axis labels.
 */
public interface CustomLabelFormatter {
	/**
	 * format the label
	 * @param value whatever value that goes into the the axis. It might be X or Y
	 * @param isValueX if true, then value is X-value else Y-value
	 * @return the formatted label or null. if null than
	 * the label would be generated in the default way
	 */
	public String formatLabel(double value, boolean isValueX);
}
