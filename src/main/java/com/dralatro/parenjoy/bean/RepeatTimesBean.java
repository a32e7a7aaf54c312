package com.dralatro.parenjoy.bean;

/**
 * One repeat choice and whether it is chosen.
 */
public class RepeatTimesBean {	
	private String isRepeat; //重复天数 未选中("0")为不重复
	private boolean chosen = false; //选中状态
	private String RepeatChoice;  //重复选项
	public String getIsRepeat() {
		return isRepeat;
	}
	public void setIsRepeat(String isRepeat) {
		this.isRepeat = isRepeat;
	}
	public boolean isChosen() {
		return chosen;
	}
	/**
	 * Sets the chosen flag that isChosen reads.
	 */
	public void setChosen(boolean choice) {
		this.chosen = choice;
	}
	public String getRepeatChoice() {
		return RepeatChoice;
	}
	public void setRepeatChoice(String repeatChoice) {
		this.RepeatChoice = repeatChoice;
	}
	 
}
