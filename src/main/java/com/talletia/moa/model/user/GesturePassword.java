package com.talletia.moa.model.user;

import android.database.Cursor;

/**
 * The gesture lock of an account: whether it is on (isOpen 1) and the gesture.
 */
public class GesturePassword {

	private String userId;
	private int isOpen;
	private String gesturePassword;

	public GesturePassword() {
	}

	/** Reads the row of tb_gesturepsd at the cursor's position. */
	public GesturePassword(Cursor cursor) {
		this.userId = cursor.getString(cursor.getColumnIndex("user_id"));
		this.isOpen = cursor.getInt(cursor.getColumnIndex("isOpen"));
		this.gesturePassword = cursor.getString(cursor.getColumnIndex("gesturePsd"));
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public String getGesturePassword() {
		return gesturePassword;
	}

	public void setGesturePassword(String gesturePassword) {
		this.gesturePassword = gesturePassword;
	}

}
