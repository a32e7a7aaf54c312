/*
 * Shows the system message list from MyDatabase and reloads it whenever an M01Event or
 * MessageBoxEvent arrives on the main thread. onCreate builds the list and adapter before it
 * registers with EventBus, and onDestroy unregisters. Tapping an entry whose type matches
 * MessageSystemFlag.EMERGENCY loads that entry's PersonMessageBean and opens PersonMessageActivity
 * with the bean's fields as extras.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.adapter.MessageMainAdapter;
import com.dralatro.parenjoy.bean.MessageMainBean;
import com.dralatro.parenjoy.bean.PersonMessageBean;
import com.dralatro.parenjoy.bean.event.M01Event;
import com.dralatro.parenjoy.bean.event.MessageBoxEvent;
import com.dralatro.parenjoy.enume.MessageSystemFlag;
import com.dralatro.parenjoy.utils.MyDatabase;

import de.greenrobot.event.EventBus;

/**
 * 系统消息：好友请求和寻人消息
 */
public class MessageSystemActivity extends TitleBaseFragmentActivity {
	private ListView lv_message;
	private MessageMainAdapter adapter;

	// 收到新的好友请求或寻人消息
	public void onEventMainThread(M01Event event) {
		// The whole list is reloaded from the database instead of inserting one new item, so the
		// adapter shows exactly the stored rows.
		adapter.refresh(MyDatabase.getInst().getMessageMain());
	}

	/**
	 * Same full reload, for changes reported through the message box event.
	 */
	public void onEventMainThread(MessageBoxEvent event) {
		adapter.refresh(MyDatabase.getInst().getMessageMain());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_system);
		initActionBar(getWindow().getDecorView(), getString(R.string.auth_system_message),
				R.drawable.default_btn_back_style, -1, -1);
		lv_message = (ListView) findViewById(R.id.lv_message);
		// When the database returns no messages, the list is hidden and the no-records text is
		// shown instead.
		lv_message.setEmptyView(findViewById(R.id.tv_no_records));
		adapter = new MessageMainAdapter(this, MyDatabase.getInst().getMessageMain());
		lv_message.setAdapter(adapter);
		// 寻人消息打开详情
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageMainBean bean = (MessageMainBean) adapter.getItem(position);
				// Only emergency entries react to a tap. A tap on any other type does nothing.
				if (TextUtils.equals(bean.type, MessageSystemFlag.EMERGENCY.getFlag())) {
					// The detail record is fetched by the row's messageId, and eight of its fields
					// are copied into extras under keys that match the field names.
					PersonMessageBean pmb = MyDatabase.getInst().getPersonMessage(bean.messageId);
					Intent intent = new Intent(MessageSystemActivity.this, PersonMessageActivity.class);
					intent.putExtra("missingId", pmb.missingId);
					intent.putExtra("missingName", pmb.missingName);
					intent.putExtra("missingSex", pmb.missingSex);
					intent.putExtra("personIcon", pmb.personIcon);
					intent.putExtra("personFeature", pmb.personFeature);
					intent.putExtra("missingBirth", pmb.missingBirth);
					intent.putExtra("missingPlace", pmb.missingPlace);
					intent.putExtra("missingDate", pmb.missingDate);
					startActivity(intent);
				}
			}
		});
		// Registration comes last, after the adapter exists, because both event handlers
		// dereference the adapter.
		EventBus.getDefault().register(this);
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
