/*
 * Shows the user's total points. onCreate registers with EventBus, requests the total through
 * BusinessManager and shows a progress dialog. The PointUserTotalEvent handler then closes the
 * dialog and fills the text view.
 */
package com.dralatro.parenjoy.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.event.PointUserTotalEvent;
import com.dralatro.parenjoy.service.BusinessManager;

import de.greenrobot.event.EventBus;

/**
 * 我的积分：显示用户的积分总数
 */
public class MyIntegralActivity extends TitleBaseFragmentActivity {
	private TextView tv_integral;

	public void onEventMainThread(PointUserTotalEvent event) {
		closeRoundProcessDialog();
		// The dialog closes even when the point is null. In that case the text view keeps the text
		// from its layout.
		if (event.point != null)
			tv_integral.setText(event.point);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_integral);
		// The activity registers before the request is sent, so it is already listening when the
		// reply event is posted.
		EventBus.getDefault().register(this);
		initActionBar(getWindow().getDecorView(), getString(R.string.auth_my_integral),
				R.drawable.default_btn_back_style, -1, -1);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		BusinessManager.getInst().sendpoint_userTotal();
		showRoundProcessDialog(this, false);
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
}
