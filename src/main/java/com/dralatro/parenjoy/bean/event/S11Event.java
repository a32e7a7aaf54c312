/*
 * Pairs a userPhone string with a str string, both taken by the constructor in that order.
 */
package com.dralatro.parenjoy.bean.event;

// S-11
public class S11Event {

    private static final String TAG = "S11Event";

    public S11Event(String _userPhone,String _str) {
        userPhone = _userPhone;
        str=_str;
    }
    public String str;
    public String userPhone;
}
