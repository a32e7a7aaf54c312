/*
 * Carries an integer code, an id and an orderNum string, taken by the constructor in that order.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 创建微信订单
 */
public class PayCreateOrderEvent {

    private static final String TAG = "PayCreateOrderEvent";

    public PayCreateOrderEvent(int _code, String _id, String _orderNum) {
        code = _code;
        id = _id;
        orderNum = _orderNum;
    }

    public int code;
    public String id;
    public String orderNum;
}
