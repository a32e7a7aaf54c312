package com.dralatro.parenjoy.bean.proctocol;

public class M01Bean {
	public String missingBirth;// 失踪人生日
	public String missingDate;// 失踪时间
	public String missingId;// 失踪人身份证号码
	public String missingName;// 名字
	public String missingPlace;// 失踪地点
	public String missingSex;// 性别
	public String personFeature;// 失踪人特征
	public String personIcon;// 图片的路径
}
