/*
 * Builds a filled line chart that places each value on its own day, ending yesterday, and styles
 * its grid, label colours, text size and label counts. X values are epoch milliseconds. The custom
 * formatter turns X values into two-digit day-of-month labels and leaves Y labels to the chart's
 * default.
 */
package com.android.hsyApp.util.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LineCharInit {
	
	public static GraphView init(Context context,double[] data,String[] days,int styleColor,int backgroundColor){
		long daySec = 86400000;
		// The last point lands one day before now, and point i sits (length-1-i) days earlier. For
		// example, with 7 values, point 0 is seven days back.
		long now = new Date().getTime() - daySec;
		GraphView.GraphViewData[] resData = new GraphView.GraphViewData[data.length];
		for (int i = 0; i < data.length; i++) {
			resData[i] = new GraphView.GraphViewData(now - (data.length - 1 - i) * daySec, data[i]);
		}
		
		GraphViewSeries exampleSeries = new GraphViewSeries("",new GraphViewSeries.GraphViewSeriesStyle(styleColor,6), resData);
		GraphView graphView = new LineGraphView(context,"",styleColor);
		((LineGraphView) graphView).setDrawBackground(true);
		((LineGraphView) graphView).setBackgroundColor(backgroundColor);
		((LineGraphView) graphView).setDataPointsRadius(0f);
		((LineGraphView) graphView).setHorizontalLabels(days);
		int fontColor = Color.parseColor("#9B9A9B");
		graphView.getGraphViewStyle().setGridColor(Color.parseColor("#EEEEEE"));
		graphView.getGraphViewStyle().setHorizontalLabelsColor(fontColor);
		graphView.getGraphViewStyle().setVerticalLabelsColor(fontColor);
		// There is one horizontal label slot per data point.
		graphView.getGraphViewStyle().setNumHorizontalLabels(data.length);
		graphView.getGraphViewStyle().setNumVerticalLabels(5);
		// Text size and label width are given in sp and converted to pixels for the current
		// screen.
		graphView.getGraphViewStyle().setTextSize(DensityUtil.sp2px(context, 12));
		graphView.getGraphViewStyle().setVerticalLabelsAlign(Paint.Align.RIGHT);
		graphView.getGraphViewStyle().setVerticalLabelsWidth(DensityUtil.sp2px(context, 20));
		
		graphView.addSeries(exampleSeries);
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd",Locale.CHINESE);
		graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
			
			@Override
			public String formatLabel(double value, boolean isValueX) {
					if (isValueX) {
						Date date = new Date((long)value);
					    return dateFormat.format(date);
					    
					}else{
						return null;
					}
			}
		});
		
		return graphView;
	}
	
	public static void drowPic(){
		
	}
}
