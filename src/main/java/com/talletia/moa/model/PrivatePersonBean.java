/*
 * Serializable pair of a user ID and a flag saying whether that user is an iXin user.
 */
package com.talletia.moa.model;

import java.io.Serializable;

public class PrivatePersonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String userId;// 用户ID
	private String isIxinUser;// 是否iXin用户,F为否

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIsIxinUser() {
		return isIxinUser;
	}

	public void setIsIxinUser(String isIxinUser) {
		this.isIxinUser = isIxinUser;
	}

	public PrivatePersonBean() {
		super();
	}
	
	/**
	 * Building from an ID alone marks the user as not an iXin user by setting the flag to "F"; the
	 * no-argument constructor leaves both fields null.
	 */
	public PrivatePersonBean(String userId) {
		super();
		this.userId = userId;
		isIxinUser = "F";
	}
}
