/*
 * Report time and id strings; both have initializers, so a new instance has no null fields.
 */
package com.dralatro.parenjoy.bean.proctocol;

public class report{
	public String reportTime="";
	public String reportID="";
}
