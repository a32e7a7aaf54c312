/*
 * Shows the personal-settings page. Four tappable views share this fragment as their click
 * listener, and onClick dispatches on the view id. Depending on the id it opens the message
 * screen, the care-list screen or the system-settings screen, or shows a confirm dialog that
 * places a phone call.
 */
package com.dralatro.parenjoy.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.activity.CarelistActivity;
import com.dralatro.parenjoy.activity.MessActivity;
import com.dralatro.parenjoy.activity.SystemSettingActivity;

public class PersonalSettingFragment extends BaseFragment implements View.OnClickListener{
	private View view;
	private LinearLayout btn_mycare,btn_setting, btn_custom_service;
	private Button btn_personal_setting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_personalsetting, container,
				false);
        btn_mycare = (LinearLayout) view.findViewById(R.id.btn_mycare);
		btn_setting = (LinearLayout) view.findViewById(R.id.btn_setting);
		btn_custom_service = (LinearLayout) view
				.findViewById(R.id.btn_custom_service);
		btn_personal_setting = (Button) view
				.findViewById(R.id.btn_personal_setting);
		// Registering the fragment itself sends every click to onClick below, which needs a case
		// for each of these ids.
		btn_mycare.setOnClickListener(PersonalSettingFragment.this);
		btn_setting.setOnClickListener(PersonalSettingFragment.this);
		btn_custom_service.setOnClickListener(PersonalSettingFragment.this);
		btn_personal_setting.setOnClickListener(PersonalSettingFragment.this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall through to default and are ignored.
		switch (v.getId()) {
		case R.id.btn_personal_setting:
			Intent messIntent = new Intent();
			messIntent.setClass(getActivity(), MessActivity.class);
			getActivity().startActivity(messIntent);
			break;
		case R.id.btn_mycare:
			Intent careListIntent = new Intent();
			careListIntent.setClass(getActivity(), CarelistActivity.class);
			getActivity().startActivity(careListIntent);
			break;
		case R.id.btn_setting:
			Intent settingIntent = new Intent();
			settingIntent.setClass(getActivity(), SystemSettingActivity.class);
			getActivity().startActivity(settingIntent);
			break;
		case R.id.btn_custom_service:	
			// The call starts only from the positive button; the negative button's empty handler
			// just lets the dialog close.
			new AlertDialog.Builder(getActivity())
			.setTitle("提示")
			.setMessage("拨打 10086?")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// ACTION_CALL dials directly, so the app needs the CALL_PHONE
							// permission, or startActivity throws a SecurityException; "tel:" +
							// 10086 joins the int into the URI text.
							Intent intent = new Intent(
									Intent.ACTION_CALL,
									Uri.parse("tel:" + 10086));
							// This uses the fragment's own startActivity, while the other branches
							// go through getActivity().
							startActivity(intent);
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).show();
			break;
		default:
			break;
		}
	}

}
