/*
 * A read-only pair of X and Y values for one chart point.
 */
package com.android.hsyApp.util.chart;

public interface GraphViewDataInterface {
	public double getX();
	
	public double getY();
}
