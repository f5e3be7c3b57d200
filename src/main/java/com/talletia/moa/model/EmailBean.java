package com.talletia.moa.model;

/**
 * The e-mail app that the BMS server names for the account: package, name and download address.
 */
public class EmailBean implements java.io.Serializable {

	private String packageName;
	private String emailName;
	private String apkUrl;

	public String getPackageName() {
		return packageName;
	}

	public String getEmailName() {
		return emailName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

}
