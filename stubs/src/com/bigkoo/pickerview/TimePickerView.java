// Replacement for Android-PickerView's TimePickerView (hours and minutes): a dialog with two wheels; OK calls back with the Date.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Two NumberPicker wheels (0 to 23 and 0 to 59, shown two-digit) in an AlertDialog; OK writes them
 * into the shared Calendar, zeroes seconds and milliseconds and passes its Date, so the day comes
 * from setTime or creation.
 */
public class TimePickerView {
	public enum Type {
		HOURS_MINS
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final Context context;
	private final Calendar time = Calendar.getInstance();
	private boolean cancelable;
	private OnTimeSelectListener listener;

	/**
	 * The type is ignored here, unlike the library, which picks the wheels by it.
	 */
	public TimePickerView(Context context, Type type) {
		this.context = context;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void setTime(Date date) {
		time.setTime(date);
	}

	private NumberPicker wheel(int max, int value) {
		NumberPicker w = new NumberPicker(context);
		w.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		w.setMinValue(0);
		w.setMaxValue(max);
		w.setValue(value);
		w.setFormatter(new NumberPicker.Formatter() {
			public String format(int v) {
				return String.format("%02d", v);
			}
		});
		return w;
	}

	public void show() {
		final NumberPicker hours = wheel(23, time.get(Calendar.HOUR_OF_DAY));
		final NumberPicker minutes = wheel(59, time.get(Calendar.MINUTE));
		LinearLayout row = new LinearLayout(context);
		row.setGravity(android.view.Gravity.CENTER);
		row.addView(hours);
		row.addView(minutes);
		AlertDialog dialog = new AlertDialog.Builder(context).setView(row)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						time.set(Calendar.HOUR_OF_DAY, hours.getValue());
						time.set(Calendar.MINUTE, minutes.getValue());
						time.set(Calendar.SECOND, 0);
						time.set(Calendar.MILLISECOND, 0);
						if (listener != null) {
							listener.onTimeSelect(time.getTime());
						}
					}
				}).create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}
}
