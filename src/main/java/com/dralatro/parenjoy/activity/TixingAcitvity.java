/*
 * Shows the reminder text from the "str" extra and starts SOUND_RING through AudioPlayAmr as soon
 * as the screen opens. The OK button closes the screen. It has no shared action bar because it
 * extends BaseFragmentActivity directly.
 */
package com.dralatro.parenjoy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.utils.AudioPlayAmr;

/**
 * 设备推送S11时弹出的提醒页面（PushCallback.onRecvS11启动，"str"为提醒内容），响提示音。
 */
public class TixingAcitvity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixing);
		((TextView) findViewById(R.id.tv_tixing)).setText(getIntent().getStringExtra("str"));
		findViewById(R.id.btn_tixing_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Plays when the screen opens, not on a button press; nothing in this class stops it when
		// OK finishes the screen.
		AudioPlayAmr.getInst().start(AudioPlayAmr.SOUND_RING, null);
	}
}
