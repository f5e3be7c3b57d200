/*
 * Declares the HTTP-side operations of the service: call setup and teardown, raw GET and POST,
 * token retrieval, and conference queries and member control. The nested classes are Simple XML
 * models for the conference replies, marked non-strict so elements they do not declare are
 * skipped. ConfMember and ConfMemberActtype carry request data into addmember, intstantConf,
 * intstantBackConf and confManage, and convert roles and actions into the numeric codes those
 * requests use.
 */
package org.doubango.ngn.services;

import java.io.InputStream;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public interface INgnHttpClientService extends INgnBaseService {
	long makeCall(String account,String caller,String callee);

	boolean hangup(long callID);

	boolean unregist();
	
	String get(final String url);
	InputStream getBinary(final String url);

	String post(final String url, final String data,final String contentType);

	String getToken(final String gid,final String uid,final String username,final String password);

	Conferences query(int pageSize, int pageIndex);
	ConfInfo confDetail(String confId);
	boolean confFinish(String id);
	boolean confManage(String confId, String memberId, ConfMemberActtype type);
	ConfMemberState memberState(String confId);
	boolean sendDTMF(int keyPadInt, long callSessionId);
	boolean modifycalledNo(String confId, String memberId, String number);
	boolean redial(String confId, String memberId);
	boolean delmember(String confId, String memberId);
	ConfMemberInfo addmember(String confId, ConfMember confMember);
	boolean confSpeak(String confId, boolean attend);
	String intstantConf(List<ConfMember> confMembers, String accessNo, String confName);
	String intstantBackConf(List<ConfMember> confMembers);
	
	/**
	 * Paged conference list; every element is optional, so a missing element leaves its field
	 * null. The paging counters stay as unparsed strings.
	 */
	@Root(name = "Conferences", strict = false)
	static class Conferences {
		@ElementList(name = "Conference", required = false)
		List<Conference> ConferenceList;
		@Element(required = false)
		String pageIndex;
		@Element(required = false)
		String allCount;
		@Element(required = false)
		String pageSize;
		@Element(required = false)
		String pageCount;
		
		public List<Conference> getConferenceList() {
			return ConferenceList;
		}
		public String getPageIndex() {
			return pageIndex;
		}
		public String getAllCount() {
			return allCount;
		}
		public String getPageSize() {
			return pageSize;
		}
		public String getPageCount() {
			return pageCount;
		}		
	}

	@Root(name = "Conference", strict = false)
	static class Conference {
		@Element(required = false)
		String conferenceId;
		@Element(required = false)
		String conferenceName;
		@Element(required = false)
		String chairman;
		@Element(required = false)
		String conmember;
		@Element(required = false)
		String begintime;
		@Element(required = false)
		String endtime;
		@Element(required = false)
		String conferenceState;
		@Element(required = false)
		String accessNo;
		@Element(required = false)
		String confPassword;
		@Element(required = false)
		String conferenceType;
		
		public String getConferenceId() {
			return conferenceId;
		}
		public String getConferenceName() {
			return conferenceName;
		}
		public String getConfPassword() {
			return confPassword;
		}

		public String getChairman() {
			return chairman;
		}
		public String getConferenceState() {
			return conferenceState;
		}
		public String getConmember() {
			return conmember;
		}
		public String getBegintime() {
			return begintime;
		}
		public String getEndtime() {
			return endtime;
		}
		public String getAccessNo() {
			return accessNo;
		}
		public String getConferenceType() {
			return conferenceType;
		}
	}

	/**
	 * Unlike the other models, code and confid use the default required setting, so a reply
	 * lacking either one fails to parse. The members list may be absent and is then null.
	 */
	@Root(name = "result", strict = false)
	static class ConfInfo {
		public String getCode() {
			return code;
		}
		public String getConfid() {
			return confid;
		}
		@Element
		String code;
		@Element
		String confid;
		
		@ElementList(name = "members", required = false)
		List<ConfMemberInfo> members;
		public List<ConfMemberInfo> getMembers() {
			return members;
		}
		
	}

	@Root(name = "member", strict = false)
	static class ConfMemberInfo {
		@Element(required = false)
		String id;
		
		@Element(required = false)
		String mid;
		
		/**
		 * Falls back from id to mid: a member element that holds only <mid>7</mid> yields "7", and
		 * one with both yields the id value.
		 */
		public String getMid() {
			return id != null ? id : mid;
		}
		@Element(required = false)
		String state;
		@Element(required = false)
		String callno;
		public String getCallno() {
			return callno;
		}
		public String getState() {
			return state;
		}
		
		/**
		 * State is writable after parsing, so callers can overwrite the state a reply reported.
		 */
		public void setState(String state) {
			this.state = state;
		}
	}

	/**
	 * Reply for memberState: code and the members list are required here, and only message may be
	 * missing.
	 */
	@Root(name = "result", strict = false)
	static class ConfMemberState {
		@Element
		String code;
		@Element(required = false)
		String message;
		@ElementList(name = "members")
		List<ConfMemberInfo> members;
		public String getCode() {
			return code;
		}
		public String getMessage() {
			return message;
		}
		public List<ConfMemberInfo> getMembers() {
			return members;
		}
	}
	
	 /**
	  * Roles are turned into numbers by the ConfMember constructor, not by this enum.
	  */
	 static enum ConfRole {
		CONF_ROLE_CHAIRMAN,
		CONF_ROLE_PARTICIPATOR,
		CONF_ROLE_CREATOR;
	}
	  static enum ConfMemberActtype {
		CONF_MEMBER_ACTTYPE_SHUTUP,
		CONF_MEMBER_ACTTYPE_RELEASESHUTUP,
		CONF_MEMBER_ACTTYPE_HANGUP;
		  
		/**
		 * Maps each action to its request code: mute gives "5", unmute gives "4", and any other
		 * constant (only hangup remains) gives "2".
		 */
		@Override
		public String toString() {
	    	 if (this == CONF_MEMBER_ACTTYPE_SHUTUP)
	    		 return "5";
	    	 if (this == CONF_MEMBER_ACTTYPE_RELEASESHUTUP) {
				return "4";
			}
	    	 return "2";
	     }
	}
	  public static class ConfMember {
		public int getRole() {
			return role;
		}
		/**
		 * Role becomes an int: chairman 0, participator 1, and anything else, including creator or
		 * null, becomes 2. autoRecord is stored as the string "1" or "0".
		 */
		public ConfMember(ConfRole role, String confUserId,
				String confUserName, String confCall,boolean autoRecord) {
			super();
			     int role1 = 0;
			     if (role == ConfRole.CONF_ROLE_CHAIRMAN) {
					role1 = 0;
				}
			     else if (role == ConfRole.CONF_ROLE_PARTICIPATOR) {
					role1 = 1;
				}
			     else {
					role1 = 2;
				}
			this.role = role1;
			this.confUserId = confUserId;
			this.confUserName = confUserName;
			this.confCall = confCall;
			this.autoRecord = autoRecord ? "1":"0"; 
		}
		public String getConfUserId() {
			// The getters strip every space on read, so "138 0000 1111" comes back as
			// "13800001111", while null stays null. The stored fields keep their raw form,
			// including values written by setConfCall.
			return confUserId == null ? confUserId : (confUserId.replace(" ", ""));
		}
		public String getConfUserName() {
			return confUserName == null ? confUserName : (confUserName.replace(" ", ""));
		}
		public String getConfCall() {
			return confCall == null ? confCall : (confCall.replace(" ", ""));
		}
		public void setConfCall(String confCall) {
			this.confCall = confCall;
		}
		int role;
		String confUserId;
		String confUserName;
		String confCall;
		String autoRecord;
		public String getAutoRecord() {
			return autoRecord;
		}
		
	}

}
