package com.talletia.moa.model;

/**
 * A member of a phone meeting: id, name and its pinyin, number, departments, the member id in the meeting (mid), state and type.
 */
public class MeetMember implements java.io.Serializable {

	private String confId;
	private String confName;
	private String confPyName;
	private String confTelnum;
	private String departments;
	private int friendType;
	private String mid;
	private String status;
	private int type;

	public MeetMember() {
	}

	public MeetMember(String confName, String confTelnum) {
		this.confName = confName;
		this.confTelnum = confTelnum;
	}

	/** A member picked from the phone's contacts. */
	public MeetMember(ContactsPhoneModel contact) {
		this.confName = contact.getName();
		this.confTelnum = contact.getPhone();
		this.confPyName = contact.getPyname();
	}

	public String getConfId() {
		return confId;
	}

	public void setConfId(String confId) {
		this.confId = confId;
	}

	public String getConfName() {
		return confName;
	}

	public void setConfName(String confName) {
		this.confName = confName;
	}

	public String getConfPyName() {
		return confPyName;
	}

	public void setConfPyName(String confPyName) {
		this.confPyName = confPyName;
	}

	public String getConfTelnum() {
		return confTelnum;
	}

	public void setConfTelnum(String confTelnum) {
		this.confTelnum = confTelnum;
	}

	public String getDepartments() {
		return departments;
	}

	public void setDepartments(String departments) {
		this.departments = departments;
	}

	public int getFriendType() {
		return friendType;
	}

	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** Upper-case first letter of the pinyin name, '$' when it starts with no letter; the index bar groups members by it. */
	public Character getPyNameStart() {
		if (confPyName == null || confPyName.length() == 0 || !Character.isLetter(confPyName.charAt(0))) {
			return Character.valueOf('$');
		}
		return Character.valueOf(Character.toUpperCase(confPyName.charAt(0)));
	}

}
