/*
 * Extends TimePickerDialog so that minutes are limited to multiples of an interval. In spinner
 * layout, onCreate finds the minute NumberPicker and turns it into a slot wheel, labelled 00, 15,
 * 30 and 45 for interval 15. StepListener then multiplies the chosen slot by the interval before
 * calling the caller's listener. When no minute wheel is found, minutes stay real and
 * onTimeChanged snaps each change down to the interval. StepListener is built before the super
 * constructor runs, so the initial minute can already be rounded.
 */
package com.android.hsyApp.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 按固定分钟间隔选择时间的对话框(如每15分钟一档).
 * 分钟滚轮只显示间隔的整数倍, 回调给监听器的是真实分钟数.
 */
public class MyTimePicker extends TimePickerDialog {

	/** 分钟间隔 */
	private final int interval;
	private final StepListener stepListener;
	private TimePicker timePicker;
	/** 分钟滚轮(滚轮模式下才有) */
	private NumberPicker minutePicker;

	/**
	 * @param minuteInterval 分钟间隔, 单位分
	 */
	public MyTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView, int minuteInterval) {
		// Delegates to the private constructor so that one StepListener is both passed to super
		// and kept in a field.
		this(new StepListener(callBack, minuteInterval), context, hourOfDay, minute, is24HourView);
	}

	private MyTimePicker(StepListener stepListener, Context context, int hourOfDay, int minute,
			boolean is24HourView) {
		// The initial minute is rounded down: 37 with interval 15 becomes 30.
		super(context, stepListener, hourOfDay, stepListener.round(minute), is24HourView);
		this.stepListener = stepListener;
		this.interval = stepListener.interval;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timePicker = findTimePicker(getWindow().getDecorView());
		if (timePicker == null) {
			return;
		}
		NumberPicker picker = findMinutePicker(timePicker);
		if (picker == null) {
			return;// 时钟模式: 在onTimeChanged中对齐到间隔
		}
		// Hour and minute are read before the wheel is rebuilt, because afterwards
		// getCurrentMinute returns a slot index.
		int hour = timePicker.getCurrentHour();
		int minute = timePicker.getCurrentMinute();
		// Example: interval 15 gives 4 slots; an interval that does not divide 60, such as 25,
		// gives only the slots 00 and 25.
		int count = 60 / interval;
		String[] labels = new String[count];
		for (int i = 0; i < count; i++) {
			labels[i] = String.format("%02d", i * interval);
		}
		// 分钟滚轮改为显示间隔档位, 取值为档位序号
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(count - 1);
		picker.setDisplayedValues(labels);
		picker.setWrapSelectorWheel(true);
		minutePicker = picker;
		// From here on, onTimeSet treats the minute as a slot index.
		stepListener.stepped = true;
		timePicker.setCurrentHour(hour);
		// Example: minute 37 with interval 15 selects slot 2, shown as 30; min() keeps the slot in
		// range.
		minutePicker.setValue(Math.min(count - 1, minute / interval));
	}

	@Override
	public void updateTime(int hourOfDay, int minuteOfHour) {
		// In slot mode the minute wheel is set directly, because the base update would write a
		// real minute into an index wheel.
		if (minutePicker != null) {
			timePicker.setCurrentHour(hourOfDay);
			minutePicker.setValue(Math.min(minutePicker.getMaxValue(), minuteOfHour / interval));
		} else {
			super.updateTime(hourOfDay, stepListener.round(minuteOfHour));
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		super.onTimeChanged(view, hourOfDay, minute);
		// 时钟模式下把分钟对齐到间隔
		if (minutePicker == null && view != null && stepListener != null) {
			int rounded = stepListener.round(minute);
			if (rounded != minute) {
				view.setCurrentMinute(rounded);
			}
		}
	}

	/** 在控件树中找TimePicker */
	private static TimePicker findTimePicker(View view) {
		if (view instanceof TimePicker) {
			return (TimePicker) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TimePicker res = findTimePicker(group.getChildAt(i));
				if (res != null) {
					return res;
				}
			}
		}
		return null;
	}

	/** 找分钟滚轮: 优先按系统id"minute", 否则取第二个NumberPicker */
	private static NumberPicker findMinutePicker(TimePicker picker) {
		// getIdentifier returns 0 when the id does not exist; the fallback takes the second
		// NumberPicker found depth-first.
		int id = Resources.getSystem().getIdentifier("minute", "id", "android");
		if (id != 0) {
			View v = picker.findViewById(id);
			if (v instanceof NumberPicker) {
				return (NumberPicker) v;
			}
		}
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();
		collectPickers(picker, pickers);
		return pickers.size() >= 2 ? pickers.get(1) : null;
	}

	private static void collectPickers(View view, List<NumberPicker> res) {
		if (view instanceof NumberPicker) {
			res.add((NumberPicker) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectPickers(group.getChildAt(i), res);
			}
		}
	}

	/**
	 * 把选中的档位换算成真实分钟后交给调用者的监听器
	 */
	private static class StepListener implements OnTimeSetListener {
		private final OnTimeSetListener target;
		private final int interval;
		/** 分钟滚轮已改为档位序号 */
		private boolean stepped = false;

		StepListener(OnTimeSetListener target, int interval) {
			this.target = target;
			// Intervals outside 1..60 become 1, which leaves minutes unchanged.
			this.interval = interval > 0 && interval <= 60 ? interval : 1;
		}

		/** 分钟向下对齐到间隔 */
		int round(int minute) {
			return minute / interval * interval;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Example: slot 3 with interval 15 reports minute 45; in clock mode, 37 reports 30.
			int realMinute = stepped ? minute * interval : round(minute);
			if (target != null) {
				target.onTimeSet(view, hourOfDay, realMinute);
			}
		}
	}
}
