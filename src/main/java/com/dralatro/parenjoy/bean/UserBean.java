/*
 * Serializable holder for the logged-in user as returned by login and stored in the user table.
 * Every field is a String, including sex and the location upload rate, so callers must parse
 * numeric values themselves.
 */
package com.dralatro.parenjoy.bean;

import java.io.Serializable;

/**
 * 用户（登录返回的user，保存在T_B_USER）
 */
public class UserBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized users readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String userPhone;
	private String icon;
	private String sex; // 1:男
	private String email;
	private String qrcode;
	private String visible;
	private String createTime;
	private String locationRate; // 位置上传频率(毫秒)，0为关闭

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returned as stored, unparsed. For example, "60000" means one upload a minute and "0"
	 * switches uploads off.
	 */
	public String getLocationRate() {
		return locationRate;
	}

	public void setLocationRate(String locationRate) {
		this.locationRate = locationRate;
	}
}
