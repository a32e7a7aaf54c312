/*
 * Holds a single userId string, set by the constructor in a public field.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 消息列表
 */
public class MessageBoxEvent {

    private static final String TAG = "MessageBoxEvent";

    public MessageBoxEvent(String _userId) {
        userId = _userId;
    }

    public String userId;
}
