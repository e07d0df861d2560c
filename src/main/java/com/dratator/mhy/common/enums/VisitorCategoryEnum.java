/*
 * Each constant pairs a lowercase code string, read through getVaule, with a Chinese display
 * label, read through getDescribe; both are fixed when the constant is built.
 */
package com.dratator.mhy.common.enums;

/**
 *  访客类别
 */
public enum VisitorCategoryEnum {
	// 正式员工/实习生
	INSIDE_STAFF("inside_staff", "正式员工/实习生"),
	MI_STATION("mi_station", "mi岗"),
	BIZ_EPIBOLY("biz_epiboly", "业务外包"),
	ADM_EPIBOLY("adm_epiboly", "行政外包");
	
	private String vaule;
	private String describe;
	public String getVaule() {
		return vaule;
	}
	public String getDescribe() {
		return describe;
	}
	
	private VisitorCategoryEnum(String vaule, String describe) {
		this.vaule = vaule;
		this.describe = describe;
	}
}
