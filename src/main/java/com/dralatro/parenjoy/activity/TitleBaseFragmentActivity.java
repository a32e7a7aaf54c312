/*
 * Base class for screens that share an action bar. The subclass layout must contain the five bar
 * views. initActionBar looks them up, shows or hides each button, and routes clicks to the
 * abstract left, right1 and right2 handlers and the optional right3 handler. Subclasses call it
 * after setContentView, and the bar fields stay null until then.
 */
package com.dralatro.parenjoy.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dralatro.parenjoy.R;

/**
 * 带ActionBar的Activity基类（fragment.TitleBaseFragment的Activity版）。
 * 子类的布局须include actionbar布局，然后调用initActionBar。
 */
public abstract class TitleBaseFragmentActivity extends BaseFragmentActivity {
	/**
	 * [ActionBar左button] ImageButton
	 */
	ImageButton btn_actionbar_l = null;
	/**
	 * [ActionBar标题] TextView
	 */
	TextView tv_actionbar_title = null;
	/**
	 * [ActionBar右button1] ImageButton
	 */
	ImageButton btn_actionbar_r1 = null;
	/**
	 * [ActionBar右button2] ImageButton
	 */
	ImageButton btn_actionbar_r2 = null;
	/**
	 * [ActionBar右button3] Button
	 */
	Button btn_actionbar_r3 = null;

	/**
	 * ActionBar左button按下事件
	 */
	public abstract void onLeftButtonClick();

	/**
	 * ActionBar右button1按下事件
	 */
	public abstract void onRight1ButtonClick();

	/**
	 * ActionBar右button2按下事件
	 */
	public abstract void onRight2ButtonClick();

	/**
	 * ActionBar右button3按下事件
	 */
	public void onRight3ButtonClick() {
	}

	/**
	 * [初始化ActionBar] 右button3隐藏
	 */
	public void initActionBar(View view, String str_title, int lbtn_resid,
			int r1btn_resid, int r2btn_resid) {
		// Passes -1 for the text button, so this form always hides right button 3.
		initActionBar(view, str_title, lbtn_resid, r1btn_resid, r2btn_resid, -1);
	}

	/**
	 * [初始化ActionBar] 资源ID不大于0的button隐藏
	 * 
	 * @param r3btn_resid
	 *            右button3文字资源ID
	 */
	public void initActionBar(View view, String str_title, int lbtn_resid,
			int r1btn_resid, int r2btn_resid, int r3btn_resid) {
		// Lookups run on the given view, usually the window decor view, and each id must exist
		// because the calls that follow use the results.
		btn_actionbar_l = (ImageButton) view.findViewById(R.id.btn_actionbar_l);
		tv_actionbar_title = (TextView) view.findViewById(R.id.tv_actionbar_title);
		btn_actionbar_r1 = (ImageButton) view.findViewById(R.id.btn_actionbar_r1);
		btn_actionbar_r2 = (ImageButton) view.findViewById(R.id.btn_actionbar_r2);
		btn_actionbar_r3 = (Button) view.findViewById(R.id.btn_actionbar_r3);
		setButton(btn_actionbar_l, lbtn_resid);
		setButton(btn_actionbar_r1, r1btn_resid);
		setButton(btn_actionbar_r2, r2btn_resid);
		// Button 3 shows text rather than a background image, hence its own branch. R.string.save
		// gives a visible text button; -1 hides it.
		if (r3btn_resid > 0) {
			btn_actionbar_r3.setText(r3btn_resid);
			btn_actionbar_r3.setVisibility(View.VISIBLE);
		} else {
			btn_actionbar_r3.setVisibility(View.GONE);
		}
		tv_actionbar_title.setText(str_title);

		// Listeners are attached to hidden buttons too; a GONE view receives no clicks, so a
		// handler runs only for a visible button.
		btn_actionbar_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftButtonClick();
			}
		});
		btn_actionbar_r1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRight1ButtonClick();
			}
		});
		btn_actionbar_r2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRight2ButtonClick();
			}
		});
		btn_actionbar_r3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRight3ButtonClick();
			}
		});
	}

	/**
	 * Any id of 0 or less hides the button, which is why callers pass -1 for "no button".
	 */
	private void setButton(ImageButton btn, int resid) {
		if (resid > 0) {
			btn.setVisibility(View.VISIBLE);
			btn.setBackgroundResource(resid);
		} else {
			btn.setVisibility(View.GONE);
		}
	}
}
