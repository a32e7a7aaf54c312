/*
 * Shows a caller-owned list of ImageItem entries as a RecyclerView grid and edits that list in
 * place. refresh() keeps the list in shape: it strips every entry whose path equals ADD and
 * appends one new placeholder only while fewer than maxImgCount entries remain. Binding draws the
 * placeholder as the add icon with no delete button, and real entries through ImageLoader; the
 * delete button removes its entry from the shared list and calls refresh(), while a tap on any
 * cell passes the entry's path to the listener.
 */
package com.cylanor.wximagepicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.imagepicker.bean.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 已选图片的九宫格。直接使用调用者的列表：refresh()保证不满maxImgCount张时末尾有一个
 * path为"default_add"的添加按钮，满了则没有。
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<SelectedPicViewHolder> {
	/**
	 * Sentinel path for the add-button entry; the click listener receives this exact string when
	 * that cell is tapped.
	 */
	public static final String ADD = "default_add";

	private LayoutInflater mInflater;
	private ArrayList<ImageItem> mData;
	private int maxImgCount;
	private OnRecyclerViewItemClickListener listener;

	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, String data);
	}

	public ImagePickerAdapter(Context mContext, ArrayList<ImageItem> data, int maxImgCount) {
		mInflater = LayoutInflater.from(mContext);
		this.mData = data;
		this.maxImgCount = maxImgCount;
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.listener = listener;
	}

	/** 整理添加按钮后刷新 */
	public void refresh() {
		// Walks backwards so removing index i never shifts indices not yet visited.
		for (int i = mData.size() - 1; i >= 0; i--) {
			if (ADD.equals(mData.get(i).path)) {
				mData.remove(i);
			}
		}
		// Example: maxImgCount 9 with 9 real pictures adds nothing; with 8 one placeholder is
		// appended, giving 9 cells.
		if (mData.size() < maxImgCount) {
			ImageItem add = new ImageItem();
			add.path = ADD;
			mData.add(add);
		}
		notifyDataSetChanged();
	}

	@Override
	public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SelectedPicViewHolder(mInflater.inflate(R.layout.list_item_image, parent, false));
	}

	@Override
	public void onBindViewHolder(final SelectedPicViewHolder holder, int position) {
		final ImageItem item = mData.get(position);
		ImageLoader.getInstance().cancelDisplayTask(holder.iv_img);
		if (ADD.equals(item.path)) {
			holder.iv_img.setImageResource(R.drawable.image_add);
			holder.image_cancel.setVisibility(View.GONE);
		} else {
			// 本地文件或已上传的http图片
			ImageLoader.getInstance().displayImage(item.path.startsWith("http") ? item.path : "file://" + item.path,
					holder.iv_img);
			holder.image_cancel.setVisibility(View.VISIBLE);
		}
		holder.image_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mData.remove(item);
				refresh();
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, item.path);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}
}
