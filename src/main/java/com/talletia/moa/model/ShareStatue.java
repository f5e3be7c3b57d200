package com.talletia.moa.model;

/**
 * What is being shared into a chat: its kind (statue) and content (value).
 */
public class ShareStatue implements java.io.Serializable {

	private int statue;
	private String value;

	public int getStatue() {
		return statue;
	}

	public void setStatue(int statue) {
		this.statue = statue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
