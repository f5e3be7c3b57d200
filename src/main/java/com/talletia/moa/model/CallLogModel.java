package com.talletia.moa.model;

import com.talletia.moa.util.BaseUtil;

/**
 * One call of the call log: number, name, start time (ms), duration (s) and type (CallLog.Calls types).
 */
public class CallLogModel {

	private String name;
	private String telnum;
	private long date;
	private long duration;
	private int type;
	private String myId;
	private String city;

	public CallLogModel() {
	}

	public CallLogModel(String telnum, String name, long date, long duration, int type, String myId) {
		this.telnum = telnum;
		this.name = name;
		this.date = date;
		this.duration = duration;
		this.type = type;
		this.myId = myId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelnum() {
		return telnum;
	}

	public void setTelnum(String telnum) {
		this.telnum = telnum;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMyId() {
		return myId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/** Pinyin initials of the name, for searching the log. */
	public String getPyName() {
		return name == null ? null : BaseUtil.toPinyinInitials(name);
	}

}
