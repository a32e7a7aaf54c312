/*
 * Pairs a file string with a userPhone string; the constructor parameter shadows the field, so it
 * is assigned through this.
 */
package com.dralatro.parenjoy.bean.event;

// 语音
public class VoiceChatEvent {

    private static final String TAG = "VoiceChatEvent";

    public VoiceChatEvent(String _file,String userPhone) {
        file = _file;
        this.userPhone=userPhone;
    }

    public String file;
    public String userPhone;
}
