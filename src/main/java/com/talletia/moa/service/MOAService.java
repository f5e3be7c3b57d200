/*
 * Declares the remote operations the client expects a service implementation to provide. They
 * cover account lookup, business contacts, leave and secretary messages, calls, agent presence,
 * device tokens, soft numbers, password and registration, and file upload and download. Most
 * results come back as plain strings, booleans or lists, and the interface fixes no format for
 * those strings.
 */
package com.talletia.moa.service;

import com.talletia.moa.model.LeaveMessageBean;
import com.talletia.moa.model.MeetingPo;
import com.talletia.moa.model.PrivatePersonBean;
import com.talletia.moa.model.SecretaryMessageBean;

import java.util.List;

public abstract interface MOAService {
	public abstract String getXmppAcct(String userId, String token);

	public abstract String inviteContactor(String userId, String contact);

	public abstract String getBusinessContact(String userId);

	/**
	 * Takes a page index and page size alongside the user, so callers read the changed contacts
	 * one page at a time.
	 */
	public abstract String getChangedBusinessContact(String userId, int page, int pageSize);

	public abstract String updateBusinessContact(int version);

	public abstract boolean addLeaveMessage(LeaveMessageBean leaveMessage);

	public abstract void gatherClientVersion(String userId, String version, String platform, String device);

	public abstract boolean uploadErrorLog(String fileName, byte[] data);

	public abstract boolean callOne(String caller, String callee);

	public abstract boolean callMany(List<MeetingPo> members, String caller);

	public abstract List<PrivatePersonBean> getPrivatePersons(String phoneNumbers);

	public abstract List<SecretaryMessageBean> pullUnAchievedMsgsByUserId(String userId);

	public abstract String getFriDetailInfo(String userId, String friendId);

	public abstract List<String> getUserResource(String userId);

	public abstract boolean informAgentOnline(String userId, String agentId);

	public abstract boolean informAgentOffline(String userId, String agentId);

	public abstract boolean isAgentOnline(String userId, String agentId);

	public abstract boolean registerDeviceToken(String userId, String deviceToken);

	public abstract String getEncryptFreeSoftNum(String userId, String key);

	public abstract String getFreeSoftNum(String userId);

	public abstract void refreshSoftNum(String userId, String softNum);

	public abstract boolean releaseSoftNum(String userId, String softNum);

	public abstract String modifyPassword(String userId, String oldPassword, String newPassword);

	public abstract String getUserRegisterCode(String mobile);

	public abstract String registerUser(String mobile, String code);

	public abstract String getCompanyEmail(int type);

	/**
	 * The compress flag travels with the raw bytes, so the caller decides whether the payload is
	 * compressed on upload.
	 */
	public abstract String uploadFile(String fileName, byte[] data, boolean compress);

	public abstract byte[] downloadFile(String fileId);

}
