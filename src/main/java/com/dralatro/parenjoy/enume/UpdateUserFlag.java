/*
 * Lists which user or device field an update targets, each with an int code and a Chinese label,
 * plus a lookup from code to constant.
 */
package com.dralatro.parenjoy.enume;

public enum UpdateUserFlag {
	USER_NAME(1, "姓名"), ICON(2, "头像"), SEX(3, "性别"), EMAIL(4, "邮箱"), VISIBLE(5, "是否可见"), 
	DEVICE_USER_NAME(6, "设备手机姓名"), DEVICE_NAME(7, "设备姓名"),  DEVICE_VOLUME(8, "设备音量");
	
	 private int flag;
	  private String zhName;
	 
	  private UpdateUserFlag(int flag, String zhName) {
	    this.flag = flag;
	    this.zhName = zhName;
	  }
	 
	  public int getFlag() {
	    return flag;
	  }
	 
	  /**
	   * Enum constants are single shared instances, so this setter changes the code that every
	   * later getCommentFlag call compares against.
	   */
	  public void setFlag(int flag) {
	    this.flag = flag;
	  }
	 
	  public String getZhName() {
	    return zhName;
	  }
	 
	  public void setZhName(String zhName) {
	    this.zhName = zhName;
	  }
	
	  public static UpdateUserFlag getCommentFlag(int flag) {
	    for (UpdateUserFlag item : UpdateUserFlag.values()) {
	      if (item.getFlag() == flag) {
	        return item;
	      }
	    }
	    return null;
	  }
}
