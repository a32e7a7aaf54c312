/*
 * Holds a report list, an integer code and a URL; the constructor takes the list first and always
 * overwrites the empty-string default of reportUrl.
 */
package com.dralatro.parenjoy.bean.event;

import com.dralatro.parenjoy.bean.proctocol.report;

import java.util.List;

public class Health_QueryReportListEvent  {
    public int code;
    public  List<report> reportList;
    public  String reportUrl="";
    public Health_QueryReportListEvent(List<report> list, int codeValue,String Url) {
        this.code=codeValue;
        this.reportList=list;
        reportUrl=Url;
    }
}
