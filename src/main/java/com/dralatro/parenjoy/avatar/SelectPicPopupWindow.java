/*
 * Builds a full-width popup menu from the popup_select_pic layout. The take-photo and pick-photo
 * buttons share the caller's one listener, so the caller must tell them apart by view id. The
 * cancel button only dismisses the popup.
 */
package com.dralatro.parenjoy.avatar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dralatro.parenjoy.R;

/**
 * 选择头像的弹出菜单：拍照 / 从相册选择 / 取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null);
		// 拍照、相册由调用者处理，取消只关闭菜单
		view.findViewById(R.id.takePhotoBtn).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.pickPhotoBtn).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		// The popup spans the screen width but is only as tall as the inflated buttons need.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Makes the popup focusable so it takes touch and key input while it is shown.
		setFocusable(true);
		// 有背景时点击外部才会关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
