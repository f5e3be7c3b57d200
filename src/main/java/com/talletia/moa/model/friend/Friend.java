/*
 * Holds one contact's profile as plain strings, filled either through setters or from the current
 * row of an SQLCipher cursor. Extra phone numbers live apart in a FriendTel object that is
 * attached only through its setter.
 */
package com.talletia.moa.model.friend;

import net.sqlcipher.Cursor;

public class Friend {
	private String uc_num;// ucnum
	private String name;
	private String pid;
	private String bussiness_tel;
	private String office_address;// 地址
	private String uri;
	private String etag;
	private String is_usedixin;// 是否为ixin 好友
	private String signa;// 个性签名
	private String img_path;
	private String img_state;
	private String img_id;
	private String departmentdetail;
	private String nickName;

	/**
	 * Not read from the cursor; only setFriendTel assigns it, so it is null on any newly built
	 * Friend.
	 */
	private FriendTel friendTel;

	/**
	 * Leaves every field null for callers that fill the object through setters.
	 */
	public Friend() {

	}

	/**
	 * Copies the cursor's current row, so the caller must move the cursor onto a row first; signa,
	 * the three image fields and friendTel are not read here and stay null until set.
	 */
	public Friend(Cursor cursor) {
		this.name = cursor.getString(cursor.getColumnIndex("name"));
		// Each value is fetched by column name, so the order of columns in the query does not
		// matter.
		this.uc_num = cursor.getString(cursor.getColumnIndex("uc_num"));
		this.bussiness_tel = cursor.getString(cursor.getColumnIndex("bussiness_tel"));
		this.office_address = cursor.getString(cursor.getColumnIndex("office_address"));
		this.uri = cursor.getString(cursor.getColumnIndex("uri"));
		this.etag = cursor.getString(cursor.getColumnIndex("etag"));
		this.is_usedixin = cursor.getString(cursor.getColumnIndex("id_usedixin"));
		this.pid = cursor.getString(cursor.getColumnIndex("pid"));
		// The department column lands in departmentdetail, which is exposed through
		// getLongDepartment and setLongDepartment rather than a plain department accessor.
		this.departmentdetail = cursor.getString(cursor.getColumnIndex("department"));
		this.nickName = cursor.getString(cursor.getColumnIndex("nickname"));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUc_num() {
		return uc_num;
	}

	public void setUc_num(String uc_num) {
		this.uc_num = uc_num;
	}

	public String getBussiness_tel() {
		return bussiness_tel;
	}

	public void setBussiness_tel(String bussiness_tel) {
		this.bussiness_tel = bussiness_tel;
	}

	public String getOffice_address() {
		return office_address;
	}

	public void setOffice_address(String office_address) {
		this.office_address = office_address;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public String getIs_usedixin() {
		return is_usedixin;
	}

	public void setIs_usedixin(String is_usedixin) {
		this.is_usedixin = is_usedixin;
	}

	public String getSigna() {
		return signa;
	}

	public void setSigna(String signa) {
		this.signa = signa;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

	public String getImg_state() {
		return img_state;
	}

	public void setImg_state(String img_state) {
		this.img_state = img_state;
	}

	public String getImg_id() {
		return img_id;
	}

	public void setImg_id(String img_id) {
		this.img_id = img_id;
	}

	/**
	 * @return the friendTel
	 */
	public FriendTel getFriendTel() {
		return friendTel;
	}

	/**
	 * @param friendTel
	 *            the friendTel to set
	 */
	public void setFriendTel(FriendTel friendTel) {
		this.friendTel = friendTel;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getLongDepartment() {
		return departmentdetail;
	}

	public void setLongDepartment(String department) {
		this.departmentdetail = department;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
