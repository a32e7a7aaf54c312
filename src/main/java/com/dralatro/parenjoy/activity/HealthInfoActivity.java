/*
 * One ListView and one string ArrayAdapter serve two screens, switched by showReport. The first
 * lists the devices from sendhealth_queryDevices, labelled by remark or deviceId; after a device
 * tap it lists that device's reports, labelled by reportTime. deviceList and reportList hold the
 * beans in the same order as the rows, so a tapped position indexes straight into whichever list
 * is showing. Tapping a report opens WebViewActivity with reportUrl plus reportID; the back button
 * returns from reports to devices before it finishes the activity.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.DeviceBean;
import com.dralatro.parenjoy.bean.event.Health_QueryReportListEvent;
import com.dralatro.parenjoy.bean.event.Health_getDevicesEvent;
import com.dralatro.parenjoy.bean.proctocol.report;
import com.dralatro.parenjoy.service.BusinessManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康报告：先列出设备，点设备列出它的报告，点报告在网页中打开（reportUrl + reportID）
 */
public class HealthInfoActivity extends TitleBaseFragmentActivity {
	private ListView lv_health;
	private ArrayAdapter<String> adapter;
	private List<DeviceBean> deviceList = new ArrayList<DeviceBean>();
	private List<report> reportList = new ArrayList<report>();
	private String reportUrl;
	private boolean showReport = false; // 当前显示的是报告列表

	public void onEventMainThread(Health_getDevicesEvent event) {
		closeRoundProcessDialog();
		deviceList.clear();
		// A failed or empty reply still clears the old list, so the tv_no_records empty view
		// appears.
		if (event.code == 1 && event.deviceList != null) {
			deviceList.addAll(event.deviceList);
		}
		showDevices();
	}

	public void onEventMainThread(Health_QueryReportListEvent event) {
		closeRoundProcessDialog();
		reportList.clear();
		if (event.code == 1 && event.reportList != null) {
			reportList.addAll(event.reportList);
		}
		reportUrl = event.reportUrl;
		showReport = true;
		adapter.clear();
		// Rows are rebuilt in reportList order, which keeps a row position equal to its report
		// index.
		for (report r : reportList) {
			adapter.add(r.reportTime);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_info);
		EventBus.getDefault().register(this);
		initActionBar(getWindow().getDecorView(), getString(R.string.auth_health_info),
				R.drawable.default_btn_back_style, -1, -1);
		lv_health = (ListView) findViewById(R.id.lv_health);
		lv_health.setEmptyView(findViewById(R.id.tv_no_records));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lv_health.setAdapter(adapter);
		lv_health.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (showReport) {
					report r = reportList.get(position);
					Intent intent = new Intent(HealthInfoActivity.this, WebViewActivity.class);
					intent.putExtra("title", r.reportTime);
					// reportID is appended straight to reportUrl with no separator added.
					intent.putExtra("url", reportUrl + r.reportID);
					startActivity(intent);
				} else {
					// The progress dialog stays up until Health_QueryReportListEvent arrives, and
					// that handler switches showReport to true.
					BusinessManager.getInst().sendhealth_queryReportList(deviceList.get(position).deviceId, "20", "0");
					showRoundProcessDialog(HealthInfoActivity.this, false);
				}
			}
		});
		BusinessManager.getInst().sendhealth_queryDevices();
		showRoundProcessDialog(this, false);
	}

	/**
	 * Rebuilds rows from the cached deviceList only, so going back from reports sends no new
	 * request; an empty remark falls back to deviceId.
	 */
	private void showDevices() {
		showReport = false;
		adapter.clear();
		for (DeviceBean bean : deviceList) {
			adapter.add(TextUtils.isEmpty(bean.remark) ? bean.deviceId : bean.remark);
		}
	}

	@Override
	public void onLeftButtonClick() {
		// 报告列表时返回设备列表
		if (showReport) {
			showDevices();
		} else {
			finish();
		}
	}

	@Override
	public void onRight1ButtonClick() {
	}

	@Override
	public void onRight2ButtonClick() {
	}
}
