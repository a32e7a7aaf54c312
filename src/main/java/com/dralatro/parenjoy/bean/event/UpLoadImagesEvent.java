/*
 * Carries an integer mflag and code, a userId and a list of URL strings; the list is kept by
 * reference.
 */
package com.dralatro.parenjoy.bean.event;

import java.util.List;

public class UpLoadImagesEvent {
    public UpLoadImagesEvent(int _mflag, int _code, String _userId, List<String> _urlList ) {
        this.mflag=_mflag;
        code = _code;
        userId = _userId;
        urlList = _urlList;
    }

    public int mflag;//头像为1，反馈为2
    public int code;
    public String userId;
    public List<String> urlList;
}
