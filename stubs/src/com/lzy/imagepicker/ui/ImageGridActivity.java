// Replacement for lzy ImagePicker's ImageGridActivity: a grid of the device's images (MediaStore); the user ticks up to
// ImagePicker's limit and "完成" returns them as ArrayList<ImageItem> under EXTRA_RESULT_ITEMS with RESULT_CODE_ITEMS.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection lives only in the GridView's checked-item state, so the done button and each cell's
 * checkbox read it back by position, and a tap that would pass the limit is unchecked again.
 * Thumbnails are decoded synchronously in each getView. The sample size doubles while both sides,
 * halved once more, still reach a third of the screen width. For example, a 4000×3000 photo with
 * 360px cells gets inSampleSize 8 (500×375).
 */
public class ImageGridActivity extends Activity {
	private final List<ImageItem> images = new ArrayList<ImageItem>();
	private GridView grid;
	private Button ok;
	private int limit, cell;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		limit = ImagePicker.getInstance().getSelectLimit();
		cell = getResources().getDisplayMetrics().widthPixels / 3;
		loadImages();
		ok = new Button(this);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<ImageItem> picked = new ArrayList<ImageItem>();
				for (int i = 0; i < images.size(); i++) {
					if (grid.isItemChecked(i)) {
						picked.add(images.get(i));
					}
				}
				setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));
				finish();
			}
		});
		grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		grid.setAdapter(new Cells());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (grid.isItemChecked(position) && grid.getCheckedItemCount() > limit) {
					grid.setItemChecked(position, false);
					Toast.makeText(ImageGridActivity.this, "最多选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
				}
				((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
				updateOk();
			}
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		updateOk();
	}

	private void updateOk() {
		ok.setText("完成(" + grid.getCheckedItemCount() + "/" + limit + ")");
	}

	/** Newest first, as the system gallery shows them. */
	private void loadImages() {
		String[] cols = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE };
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			ImageItem item = new ImageItem();
			item.path = c.getString(0);
			item.name = c.getString(1);
			item.size = c.getLong(2);
			images.add(item);
		}
		c.close();
	}

	private Bitmap thumbnail(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		while (o.outWidth / (o.inSampleSize * 2) >= cell && o.outHeight / (o.inSampleSize * 2) >= cell) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	private class Cells extends BaseAdapter {
		public int getCount() {
			return images.size();
		}

		public Object getItem(int position) {
			return images.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				FrameLayout box = new FrameLayout(ImageGridActivity.this);
				box.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
				ImageView img = new ImageView(ImageGridActivity.this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				box.addView(img, new FrameLayout.LayoutParams(cell, cell));
				CheckBox check = new CheckBox(ImageGridActivity.this);
				check.setClickable(false);
				check.setFocusable(false);
				box.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
				view = box;
			}
			FrameLayout box = (FrameLayout) view;
			((ImageView) box.getChildAt(0)).setImageBitmap(thumbnail(images.get(position).path));
			((CheckBox) box.getChildAt(1)).setChecked(grid.isItemChecked(position));
			return view;
		}
	}
}
