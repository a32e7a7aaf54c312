/*
 * Holds title, proctocol and userId strings; the constructor takes title first even though
 * proctocol is declared first.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 各种提示
 */
public class NoticeEvent {

    private static final String TAG = "NoticeEvent";

    public NoticeEvent(String _title, String _proctocol, String _userId) {
        title = _title;
        proctocol = _proctocol;
        userId = _userId;
    }

    public String proctocol;
    public String title;
    public String userId;
}
