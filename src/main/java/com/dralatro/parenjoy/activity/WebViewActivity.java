/*
 * Loads the "url" extra in a WebView with JavaScript enabled, under the title given by the "title"
 * extra.
 */
package com.dralatro.parenjoy.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatro.parenjoy.R;

/**
 * 网页界面：标题取 title，加载 url
 */
public class WebViewActivity extends TitleBaseFragmentActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initActionBar(getWindow().getDecorView(), getIntent().getStringExtra("title"),
				R.drawable.default_btn_back_style, -1, -1);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接在本界面打开
		webView.setWebViewClient(new WebViewClient());
		// Loaded once in onCreate; nothing here reloads the page later.
		webView.loadUrl(getIntent().getStringExtra("url"));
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
