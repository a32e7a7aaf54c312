/*
 * Pairs system-message type codes, held as strings, with Chinese labels, and looks a constant up
 * by its code.
 */
package com.dralatro.parenjoy.enume;

public enum MessageSystemFlag {
 ADD_USER("1", "添加好友"),EMERGENCY("2", "失踪");
	
  private String flag;
  private String zhName;
 
  private MessageSystemFlag(String flag, String zhName) {
    this.flag = flag;
    this.zhName = zhName;
  }
 
  public String getFlag() {
    return flag;
  }
 
  public void setFlag(String flag) {
    this.flag = flag;
  }
 
  public String getZhName() {
    return zhName;
  }
 
  public void setZhName(String zhName) {
    this.zhName = zhName;
  }

  public static MessageSystemFlag getCommentFlag(String flag) {
    for (MessageSystemFlag item : MessageSystemFlag.values()) {
      // Matches by reference or by equals, so a "2" built at runtime still finds EMERGENCY; a null
      // code matches only a flag set to null through setFlag, and otherwise the method returns
      // null.
      if (item.getFlag() == flag || (flag != null && flag.equals(item.getFlag()))) {
        return item;
      }
    }
    return null;
  }

	

}
