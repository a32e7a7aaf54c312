/*
 * Carries one missingId string; its TAG constant is public.
 */
package com.dralatro.parenjoy.bean.event;

public class M01Event {

    public static final String TAG = "M01Event";

    public M01Event(String _missingId) {
        missingId = _missingId;
    }

    public String missingId;
}
