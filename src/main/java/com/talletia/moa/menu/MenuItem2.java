/*
 * Holds one menu entry in either of two formats. A null type marks the older format, which is
 * shown by label and runs the JavaScript function named in function. A non-null type marks the
 * newer format, which is shown by title and acted on through url and type.
 */
package com.talletia.moa.menu;

public class MenuItem2 {
	/**
	 * 拥有新版协议格式的Item。
	 * type		有type就说明是新格式菜单
	 * title  	显示名称
	 * 
	 * 根据协议动态添加的菜单
	 * url	 	新页面的链接
	 *
	 */
    private String type;
    private String title;
    private String url;
	
    /**
     * 没有type的item就是原来的格式
     */
    private String label; //显示名称
	private String function; //调用的js方法
	private String desc; 
    private String param; 
    private String extra; 
    
    public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getFunction() {
		return function;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setParam(String param) {
		this.param = param;
	}
	public void setFunction(String function) {
		this.function = function;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
}
