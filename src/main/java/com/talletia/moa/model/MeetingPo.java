/*
 * Plain serializable holder for one meeting participant's data, all kept as strings in public
 * fields with no validation: room ID, name and password, the personal meeting password, the
 * participant's role and IDs, contact numbers and email, and the meeting's start and end times.
 */
package com.talletia.moa.model;

import java.io.Serializable;

public class MeetingPo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String token; //TOKEN值
	public String confid; //会议室对应ID
	public String confName; //会议室名称
	public String confPassword; //会议室密码
	public String mid; //个人会议密码
	public String role; // 角色
	public String confUserId;  //组织内用户ID标识
	public String confUserName; //会议中的用户名
	public String email ;  //用户邮箱
	public String sms;  //用户手机号
	public String confCall;  //用户来电号码
	public String beginTime;  //会议开始时间
	public String endTime; //会议结束时间

	public MeetingPo(){

	}

	/**
	 * Fills only the four participant fields; token, room, contact and time fields stay null until
	 * they are assigned directly.
	 */
	public MeetingPo(String role,String confUserId,String confUserName,String confCall){
		this.role = role;
		this.confUserId = confUserId;
		this.confUserName = confUserName;
		this.confCall = confCall;
	}

	@Override
	public String toString() {
		return "MeetingPo [token=" + token + ", confid=" + confid
				+ ", confName=" + confName + ", confPassword=" + confPassword
				+ ", mid=" + mid + ", role=" + role + ", confUserId="
				+ confUserId + ", confUserName=" + confUserName + ", email="
				+ email + ", sms=" + sms + ", confCall=" + confCall
				+ ", beginTime=" + beginTime + ", endTime=" + endTime + "]";
	}


}
