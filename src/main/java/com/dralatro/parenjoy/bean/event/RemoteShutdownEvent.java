/*
 * Carries one string code; no TAG constant is declared here.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 远程关机
 */
public class RemoteShutdownEvent {
    public RemoteShutdownEvent(String _code) {
        code = _code;
    }

    public String code;
}
