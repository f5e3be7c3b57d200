package com.talletia.moa.model;

/**
 * The link of a public account's menu entry: what it does (action) and its address or key (value).
 */
public class PublicMenuLink {

	private String action;
	private String value;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
