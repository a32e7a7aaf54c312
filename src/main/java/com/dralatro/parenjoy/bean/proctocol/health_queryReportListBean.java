/*
 * Report list and int code; reportUrl has an initializer, so it is non-null on construction while
 * the list is null.
 */
package com.dralatro.parenjoy.bean.proctocol;

import java.util.List;

public class health_queryReportListBean {
	public List<report> reportList;
	public int code;
	public String reportUrl="";
}
