// Replacement for lzy ImagePicker's ImagePreviewDelActivity: pages through the pictures given under EXTRA_IMAGE_ITEMS,
// opened at EXTRA_SELECTED_IMAGE_POSITION; "删除" removes the one shown, and back returns the rest under
// EXTRA_IMAGE_ITEMS with RESULT_CODE_BACK.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImagePreviewDelActivity extends Activity {
	private ArrayList<ImageItem> images;
	private ViewPager pager;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
		Button delete = new Button(this);
		delete.setText("删除");
		// A tap deletes the shown picture at once in this stub, unlike lzy ImagePicker, which
		// first asks for confirmation in a dialog.
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				images.remove(pager.getCurrentItem());
				pager.getAdapter().notifyDataSetChanged();
				if (images.isEmpty()) {
					onBackPressed();
				}
			}
		});
		pager = new ViewPager(this);
		pager.setAdapter(new Pages());
		pager.setCurrentItem(getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0), false);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		setResult(ImagePicker.RESULT_CODE_BACK, new Intent().putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, images));
		super.onBackPressed();
	}

	private class Pages extends PagerAdapter {
		public int getCount() {
			return images.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(ImagePreviewDelActivity.this);
			String path = images.get(position).path;
			ImageLoader.getInstance().displayImage(path.startsWith("http") ? path : "file://" + path, img);
			container.addView(img);
			return img;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public int getItemPosition(Object object) {
			return POSITION_NONE; // after a delete every page is made again
		}
	}
}
