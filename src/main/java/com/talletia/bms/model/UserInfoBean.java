package com.talletia.bms.model;

/**
 * The account details kept by the BMS server.
 */
public class UserInfoBean implements java.io.Serializable {

	private String signName;
	private String telphone;
	private String mobilePhone1;
	private String departmentName;
	private String address;
	private String email1;

	public String getSignName() {
		return signName;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getMobilePhone1() {
		return mobilePhone1;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getAddress() {
		return address;
	}

	public String getEmail1() {
		return email1;
	}

}
