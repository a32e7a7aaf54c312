/*
 * Pairs an integer code with a mongoId string, both taken by the constructor and stored publicly.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 上传提醒
 */
public class UploadRemindEvent {

    private static final String TAG = "UploadRemindEvent";

    public UploadRemindEvent(int _code, String _mongoId) {
        code = _code;
        mongoId = _mongoId;
    }

    public int code;
    public String mongoId;
}
