/*
 * Pairs an integer code with a single url string, both set by the constructor.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 上传图片
 */
public class UploadImgEvent {

    private static final String TAG = "UploadImgEvent";

    public UploadImgEvent(int _code, String _url) {
        code = _code;
        url = _url;
    }

    public int code;
    public String url;
}
