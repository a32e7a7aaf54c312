// Replacement for Android-PickerView's OptionsPickerView: a dialog with one wheel of options; OK calls back with the chosen index.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * Shows one NumberPicker wheel in an AlertDialog; show() reads the items, selection, cyclic and
 * cancelable values set before it, and OK stores the chosen index back into selected before
 * calling the listener.
 */
public class OptionsPickerView {
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final Context context;
	private ArrayList<String> items = new ArrayList<String>();
	private boolean cyclic, cancelable;
	private int selected;
	private OnOptionsSelectListener listener;

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	public void setPicker(ArrayList<String> options1Items) {
		items = options1Items;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setSelectOptions(int option1) {
		selected = option1;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (items.isEmpty()) {
			return;
		}
		final NumberPicker wheel = new NumberPicker(context);
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		wheel.setMinValue(0);
		wheel.setMaxValue(items.size() - 1);
		wheel.setDisplayedValues(items.toArray(new String[0]));
		wheel.setValue(Math.min(Math.max(selected, 0), items.size() - 1));
		wheel.setWrapSelectorWheel(cyclic);
		AlertDialog dialog = new AlertDialog.Builder(context).setView(wheel)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						selected = wheel.getValue();
						if (listener != null) {
							listener.onOptionsSelect(selected, 0, 0);
						}
					}
				}).create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}
}
