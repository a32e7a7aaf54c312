/*
 * Serializable entry of the care list, holding a name, a care type string and a flag that marks
 * the trailing add entry instead of a real contact.
 */
package com.dralatro.parenjoy.bean;

import java.io.Serializable;

/**
 * 牵挂列表的一项。type为true时是末尾的“添加”项。
 */
public class CareBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String careName;
	private String careType;	// "0" 设备，"1" 手机用户
	/**
	 * True only for the add entry at the end of the list; isType reads it.
	 */
	private boolean type;

	public String getCareName() {
		return careName;
	}

	public void setCareName(String careName) {
		this.careName = careName;
	}

	public String getCareType() {
		return careType;
	}

	public void setCareType(String careType) {
		this.careType = careType;
	}

	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}
}
