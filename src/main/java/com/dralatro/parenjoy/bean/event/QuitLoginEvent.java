/*
 * Declares no data fields or constructor, so an instance holds nothing beyond its type.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 重新登陆
 */
public class QuitLoginEvent {
    private static final String TAG = "QuitLoginEvent";
}
