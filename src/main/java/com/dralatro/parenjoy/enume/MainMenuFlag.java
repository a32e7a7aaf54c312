/*
 * Enumerates the main-menu entries, each with a numeric code and a Chinese label, and maps a code
 * back to its constant.
 */
package com.dralatro.parenjoy.enume;

public enum MainMenuFlag {
	QQPB(1, "亲情陪伴"), YYLT(2, "语音聊天"), LSGJ(3, "历史轨迹"), YXTJ(4, "影像添加"), AQQY(5, "安全区域"), 
	WXTS(6, "温馨提示"), SBSZ(7, "设备设置"), SDSX(8, "手动刷新"), GRSZ(9, "个人设置");
	
	  public final int flag;
	  private String zhName;
	 
	  private MainMenuFlag(int flag, String zhName) {
	    this.flag = flag;
	    this.zhName = zhName;
	  }
	 
	  public int getFlag() {
	    return flag;
	  }
	 
	  public String getZhName() {
	    return zhName;
	  }
	 
	  public void setZhName(String zhName) {
	    this.zhName = zhName;
	  }
	
	  /**
	   * Scans values() in declaration order and returns null when no constant has the given code,
	   * for example 10 or 0.
	   */
	  public static MainMenuFlag getCommentFlag(int flag) {
	    for (MainMenuFlag item : MainMenuFlag.values()) {
	      if (item.getFlag() == flag) {
	        return item;
	      }
	    }
	    return null;
	  }

}
