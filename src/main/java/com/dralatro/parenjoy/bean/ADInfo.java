/*
 * Holds one carousel slide's image address and description; only the address has a getter here.
 */
package com.dralatro.parenjoy.bean;

/**
 * 轮播图的一项
 */
public class ADInfo {
	private String url;     // 图片地址
	private String content; // 描述

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
