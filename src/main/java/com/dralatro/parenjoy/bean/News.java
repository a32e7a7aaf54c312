/*
 * Holds one dynamic-feed item, filled by fastjson from the newestDynamic data array through its
 * setters. The id is used as the next page's starting point; the title, title image and detail
 * page address are shown.
 */
package com.dralatro.parenjoy.bean;

/**
 * 动态（newestDynamic 返回的 data 元素，由 fastjson 解析）
 */
public class News {
	private String id;            // 动态id，分页时作为下一页的起点
	private String title;         // 标题
	private String titleImageUrl; // 标题图片
	private String actionUrl;     // 详情页地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleImageUrl() {
		return titleImageUrl;
	}

	public void setTitleImageUrl(String titleImageUrl) {
		this.titleImageUrl = titleImageUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
}
