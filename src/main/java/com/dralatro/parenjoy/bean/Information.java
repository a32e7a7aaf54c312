/*
 * A serializable holder with getters and setters for a type, a name, a service time string and an
 * ImageView.
 */
package com.dralatro.parenjoy.bean;

import android.widget.ImageView;

import java.io.Serializable;

public class Information implements Serializable{
		
	private ImageView headlook; 
	private String type;
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	private String nearname;
	private String fuwutime;
	
	public String getFuwutime() {
		return fuwutime;
	}
	public void setFuwutime(String fuwutime) {
		this.fuwutime = fuwutime;
	}
	public String getNearname() {
		return nearname;
	}
	public void setNearname(String nearname) {
		this.nearname = nearname;
	}
	public ImageView getHeadlook() {
		return headlook;
	}
	public void setHeadlook(ImageView headlook) {
		this.headlook = headlook;
	}
	
	

}
