/*
 * Holds id and type strings; the constructor takes type first, then id, the reverse of the field
 * order.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 获取gps列表
 */
public class GpsListEvent {

    private static final String TAG = "GpsListEvent";

    public GpsListEvent(String _type, String _id) {
        type = _type;
        id = _id;
    }

    public String id;
    public String type;
}
