/*
 * An id, a page size kept as a string, and a News list.
 */
package com.dralatro.parenjoy.bean.proctocol;

import com.dralatro.parenjoy.bean.News;

import java.util.List;

public class newestDynamicBean {
	public String id;
	public String pageSize;
	public List<News> data;
}
