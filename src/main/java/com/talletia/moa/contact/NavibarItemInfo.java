package com.talletia.moa.contact;

/**
 * Description：导航栏每个item的包含的信息
 */
public class NavibarItemInfo {
	// item的显示名称
	public String value;
	// item的关键字
	public String key;
}
