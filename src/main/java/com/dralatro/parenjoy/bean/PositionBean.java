/*
 * A reported device position; coordinates, battery and signal are all strings.
 */
package com.dralatro.parenjoy.bean;

public class PositionBean {
  
	public String id;
	public String lng;
	public String lat;
	public String sendTime;
	public String deviceId;
	public String userId;
	public String battery;
	public String signalStrength;
	public String type; //"bd""gps"
	
}
