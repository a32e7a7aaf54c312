/*
 * Pairs a device imei string with a state string, both public fields.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 设备播放声音
 */
public class D01Event {
    public D01Event(String _imei,String _state){
        this.imei=_imei;
        this.state=_state;
    }
    public String imei;
    public String state;//0关闭，1打开
}
