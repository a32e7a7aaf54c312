/*
 * Receives notice that the MQTT connection was lost, forwarded from PushCallback.
 */
package com.dralatro.parenjoy.mqtt;

public interface MqttListener {
	public void connectionLost(Throwable cause);

}
