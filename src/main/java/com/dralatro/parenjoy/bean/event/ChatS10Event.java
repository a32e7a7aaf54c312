/*
 * Holds one userPhone string, given to the constructor and readable as a public field.
 */
package com.dralatro.parenjoy.bean.event;

// 发送语音 S-10
public class ChatS10Event {

    private static final String TAG = "ChatS10Event";

    public ChatS10Event(String _userPhone) {
        userPhone = _userPhone;
    }

    public String userPhone;
}
