// Stand-in for the Baidu location SDK's LocationClientOption: keeps the options; the stand-in client reads none of them.
package com.baidu.location;

public class LocationClientOption {
	public boolean openGps;
	public String coorType;
	public int scanSpan;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setScanSpan(int millis) {
		scanSpan = millis;
	}
}
