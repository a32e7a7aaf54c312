/*
 * Shows a paged news list. Pages are requested through BusinessManager, and each matching
 * NewDynamicEvent is appended to the shared list that NewsAdapter renders. requestId and hasMore
 * gate loadPage, so at most one request is outstanding and paging stops after a short page. The
 * first page is loaded from onCreate and later pages load when the list is scrolled to its end.
 * Tapping a row opens its action URL in WebViewActivity.
 */
package com.dralatro.parenjoy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.News;
import com.dralatro.parenjoy.bean.event.NewDynamicEvent;
import com.dralatro.parenjoy.service.BusinessManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新动态列表：每页 PAGE_SIZE 条，id "0" 取最新一页，之后以本页最后一条的 id 取下一页。
 * 回复按 id 区分（个人中心的轮播图用 "-2"）。
 */
public class NewDynamicActivity extends TitleBaseFragmentActivity {
	private static final int PAGE_SIZE = 10;
	private List<News> list = new ArrayList<News>();
	private NewsAdapter adapter;
	private ListView lv_news;
	private String requestId;       // 正在请求的页，null 表示没有请求
	/**
	 * Becomes false once a page returns fewer than PAGE_SIZE items and is never reset, so loadPage
	 * stops requesting for good.
	 */
	private boolean hasMore = true;

	public void onEventMainThread(NewDynamicEvent event) {
		// Replies carrying another id, or arriving when nothing is pending, are dropped without
		// touching the dialog or the list.
		if (requestId == null || !TextUtils.equals(event.id, requestId)) {
			return;
		}
		closeRoundProcessDialog();
		requestId = null;
		list.addAll(event.data);
		// Example: a reply of 10 items keeps paging on, and a reply of 4 sets hasMore to false. If
		// the last page holds exactly 10 items, one more request follows before paging ends.
		hasMore = event.data.size() >= PAGE_SIZE;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_dynamic);
		EventBus.getDefault().register(this);
		initActionBar(getWindow().getDecorView(), getString(R.string.auth_new_dynamic),
				R.drawable.default_btn_back_style, -1, -1);
		lv_news = (ListView) findViewById(R.id.lv_news);
		adapter = new NewsAdapter();
		lv_news.setAdapter(adapter);
		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewDynamicActivity.this, WebViewActivity.class);
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("url", list.get(position).getActionUrl());
				startActivity(intent);
			}
		});
		// 滑到底部时取下一页
		lv_news.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// onScroll keeps firing while the list sits at the bottom, and loadPage's own
				// guards turn the repeats into no-ops. The count check skips an empty list, where
				// 0 + 0 >= 0 would otherwise be true.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadPage();
				}
			}
		});
		loadPage();
	}

	private void loadPage() {
		if (requestId != null || !hasMore) {
			return;
		}
		// requestId serves two purposes: it is the cursor sent to the server and the key that the
		// reply event must echo back.
		requestId = list.isEmpty() ? "0" : list.get(list.size() - 1).getId();
		BusinessManager.getInst().sendDynamiQueryNewDynamic(requestId, String.valueOf(PAGE_SIZE));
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

	private class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position serves as the id because items are only ever appended to the list.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			if (convertView == null) {
				// A row is inflated only when no recycled view is offered. The title and image are
				// set on every call so that recycled rows don't keep stale content.
				convertView = LayoutInflater.from(NewDynamicActivity.this).inflate(R.layout.listview_news, null);
			}
			News news = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_news_title)).setText(news.getTitle());
			ImageLoader.getInstance().displayImage(news.getTitleImageUrl(),
					(ImageView) convertView.findViewById(R.id.iv_news));
			return convertView;
		}
	}
}
