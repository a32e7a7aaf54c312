/*
 * Declares no fields, and its empty constructor stores nothing, so instances carry no data.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 令牌
 */
public class TokenEvent {

    private static final String TAG = "TokenEvent";

    public TokenEvent() {
    }
}
