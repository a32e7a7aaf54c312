/*
 * Gives subclasses a shared title bar. initActionBar finds the left image button, the title text,
 * two right image buttons and a right text button in the inflated view. It then shows or hides
 * each one by its resource id and routes clicks to the callbacks. Subclasses must call
 * initActionBar from onCreateView on a layout containing these ids; until then the fields stay
 * null.
 */
package com.dralatro.parenjoy.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dralatro.parenjoy.R;

public abstract class TitleBaseFragment extends BaseFragment {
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
	Button btn_actionbar_r3= null;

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
	};


	/**
	 * [初始化ActionBar]　<br/>
	 * 
	 * @param view
	 *            View
	 * @param str_title
	 *            标题
	 * @param lbtn_resid
	 *            左button图片资源ID
	 * @param r1btn_resid
	 *            右button1图片资源ID
	 * @param r2btn_resid
	 *            右button2图片资源ID
	 */
	public void initActionBar(View view, String str_title, int lbtn_resid,
			int r1btn_resid, int r2btn_resid) {
		// The five-argument form also looks up the text button but leaves its visibility and click
		// listener as the layout sets them, so onRight3ButtonClick is never reached through it.
		btn_actionbar_l = (ImageButton) view.findViewById(R.id.btn_actionbar_l);
		tv_actionbar_title = (TextView) view.findViewById(R.id.tv_actionbar_title);
		btn_actionbar_r1 = (ImageButton) view.findViewById(R.id.btn_actionbar_r1);
		btn_actionbar_r2 = (ImageButton) view.findViewById(R.id.btn_actionbar_r2);
		btn_actionbar_r3 = (Button) view.findViewById(R.id.btn_actionbar_r3);
		init(str_title, lbtn_resid, r1btn_resid, r2btn_resid);
	}

	/**
	 * [初始化ActionBar]　<br/>
	 * 
	 * @param view
	 *            View
	 * @param str_title
	 *            标题
	 * @param lbtn_resid
	 *            左button图片资源ID
	 * @param r1btn_resid
	 *            右button1图片资源ID
	 * @param r2btn_resid
	 *            右button2图片资源ID
	 * @param r3btn_resid
	 *            右button3文字资源ID
	 */
	public void initActionBar(View view, String str_title, int lbtn_resid,
			int r1btn_resid, int r2btn_resid, int r3btn_resid) {
		btn_actionbar_l = (ImageButton) view.findViewById(R.id.btn_actionbar_l);
		tv_actionbar_title = (TextView) view.findViewById(R.id.tv_actionbar_title);
		btn_actionbar_r1 = (ImageButton) view.findViewById(R.id.btn_actionbar_r1);
		btn_actionbar_r2 = (ImageButton) view.findViewById(R.id.btn_actionbar_r2);
		btn_actionbar_r3 = (Button) view.findViewById(R.id.btn_actionbar_r3);
		init(str_title, lbtn_resid, r1btn_resid, r2btn_resid);
		// Only an id above zero sets the text and shows the button; 0 or -1 hides it with GONE,
		// which also removes it from the layout.
		if (r3btn_resid > 0) {
	    	btn_actionbar_r3.setText(r3btn_resid);
	    	btn_actionbar_r3.setVisibility(View.VISIBLE);
	    } else {
	    	btn_actionbar_r3.setVisibility(View.GONE);
	    }
		// The listener is attached even when the button is hidden, and a GONE view gets no clicks,
		// so the callback fires only when the button is visible.
		btn_actionbar_r3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRight3ButtonClick();
			}
		});
	}
	/**
	 * Relies on the fields already found by initActionBar; called before them, the first
	 * setVisibility throws a NullPointerException. Each image button follows one rule: an id above
	 * zero shows it with that background, and anything else hides it. For example,
	 * CareListFragment's (back, -1, -1) keeps only the left button.
	 */
	public void init(String str_title, int lbtn_resid,
			int r1btn_resid, int r2btn_resid){
		if (lbtn_resid > 0) {
			btn_actionbar_l.setVisibility(View.VISIBLE);
			btn_actionbar_l.setBackgroundResource(lbtn_resid);
		} else
			btn_actionbar_l.setVisibility(View.GONE);
		if (r1btn_resid > 0) {
			btn_actionbar_r1.setVisibility(View.VISIBLE);
			btn_actionbar_r1.setBackgroundResource(r1btn_resid);
		} else
			btn_actionbar_r1.setVisibility(View.GONE);
		if (r2btn_resid > 0) {
			btn_actionbar_r2.setVisibility(View.VISIBLE);
			btn_actionbar_r2.setBackgroundResource(r2btn_resid);
		} else
			btn_actionbar_r2.setVisibility(View.GONE);

		tv_actionbar_title.setText(str_title);

		// Each image button forwards to its abstract callback, so every subclass decides what
		// left, right1 and right2 do, even if it leaves them empty.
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

    }

	public void showSearchActivity() {
		Intent it = new Intent();
		getActivity().startActivity(it);

	}

}
