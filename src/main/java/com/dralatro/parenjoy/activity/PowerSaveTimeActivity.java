/*
 * Lets the user pick a start and end time of day with one shared hour/minute picker and saves them
 * as a power-save period. The starting times, device and record ids and the on/off flag come from
 * the launching intent. onCreate registers with EventBus so the server's AdvanceUpdateEvent
 * reaches onEventMainThread, and onDestroy unregisters. The third right title button sends both
 * times, with seconds appended, through BusinessManager and shows a progress dialog. A reply code
 * of "1" returns the new times to the caller and closes the screen.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.AdvanceUpdateEvent;
import com.dralatro.parenjoy.service.BusinessManager;
import com.dralatro.parenjoy.utils.AppContext;
import com.dralatro.parenjoy.utils.STContext;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PowerSaveTimeActivity extends TitleBaseFragmentActivity implements
		View.OnClickListener {
	private Button btn_start_time, btn_end_time;
	private String start_time;
	private String end_time;
	private String deviceId;
	private String advancedId;
	private String isOpen;
	/**
	 * Selects which button the shared picker writes back to; onClick sets it before showing the
	 * picker and onTimeSelect reads it.
	 */
	private boolean isStart = true;
	private TimePickerView pvTime;

	/**
	 * Any reply dismisses the progress dialog, but only code "1" returns a result and finishes;
	 * other codes leave the screen open with the chosen times so the user can save again.
	 */
	public void onEventMainThread(AdvanceUpdateEvent event) {
		closeRoundProcessDialog();
		if (event.code.equals("1")) {
			AppContext.getInst().showToast("修改成功");
			Intent intent = new Intent();
			intent.putExtra("start_time", start_time);
			intent.putExtra("end_time", end_time);
			// The caller reads the new HH:mm times under "start_time"/"end_time",
			// which are not the "startTime"/"endTime" keys this screen was started with.
			setResult(RESULT_OK, intent);
			this.closeRoundProcessDialog();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_save_time);
		EventBus.getDefault().register(this);
		initActionBar(getWindow().getDecorView(),
				getResources().getString(R.string.save_power_time),
				R.drawable.default_btn_back_style, -1, -1, R.string.save);
		start_time = this.getIntent().getStringExtra("startTime");
		end_time = this.getIntent().getStringExtra("endTime");
		deviceId = this.getIntent().getStringExtra("deviceId");
		advancedId = this.getIntent().getStringExtra("advancedId");
		isOpen = this.getIntent().getStringExtra("isOpen");
		this.initView();

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		btn_start_time = (Button) findViewById(R.id.btn_start_time);
		btn_start_time.setOnClickListener(this);
		btn_start_time.setText(start_time);
		btn_end_time = (Button) findViewById(R.id.btn_end_time);
		btn_end_time.setOnClickListener(this);
		btn_end_time.setText(end_time);
		// One picker serves both buttons; with HOURS_MINS only the hour and minute of the returned
		// Date are used.
		pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Formats in 24-hour form, e.g. 9:05 PM becomes "21:05", which onRight3ButtonClick
				// later extends to "21:05:00".
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				Toast.makeText(getApplicationContext(), format.format(date),
						Toast.LENGTH_SHORT).show();
				if (isStart) {
					start_time = format.format(date);
					btn_start_time.setText(start_time);
				} else {
					end_time = format.format(date);
					btn_end_time.setText(end_time);

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_time:
			btn_start_time.setBackgroundResource(R.color.save_power_button);
			btn_end_time.setBackgroundResource(R.color.white);
			isStart = true;
			// Only the start branch resets the picker to the current time; the end branch opens at
			// whatever time the shared picker last held.
			pvTime.setTime(new Date());
			pvTime.show();
			break;
		case R.id.btn_end_time:
			btn_end_time.setBackgroundResource(R.color.save_power_button);
			btn_start_time.setBackgroundResource(R.color.white);
			isStart = false;
			pvTime.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRight1ButtonClick() {

	}

	@Override
	public void onRight2ButtonClick() {

	}

	@Override
	public void onRight3ButtonClick() {

		// Without an advancedId an empty id is sent and the last argument is fixed to "1"; with
		// one, the id and the isOpen value from the intent are passed. Both times get ":00"
		// appended, e.g. "07:30" becomes "07:30:00".
		if (TextUtils.isEmpty(advancedId)) {
			BusinessManager.getInst().sendAdvanceInsertAndUpdate(deviceId, "",
					start_time + ":00", end_time + ":00", "", "",
					STContext.getInst().getUser().getUserId(), "1", "1");

		} else {
			BusinessManager.getInst().sendAdvanceInsertAndUpdate(deviceId,
					advancedId, start_time + ":00", end_time + ":00", "", "",
					STContext.getInst().getUser().getUserId(), "1", isOpen);
		}

		// Not cancelable, so the user waits until onEventMainThread receives the reply and closes
		// it.
		this.showRoundProcessDialog(this, false);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering keeps the bus from delivering events to, or holding on to, the destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}
}
