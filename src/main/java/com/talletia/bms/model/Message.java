/*
 * Holds one chat message or conversation entry and moves it between Android components as a
 * Parcel. An entry carries its session, text, time, read and status codes, type codes and a
 * MsgData payload. The read state is stored as ChatDatabaseHelper's int flag codes, with boolean
 * access built on top of them. writeToParcel and CREATOR must write and read the same fields in
 * the same order. Fields outside that sequence (isplay, count, the head paths, progress, group and
 * clickTime) come back at their defaults after a round trip.
 */
package com.talletia.bms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message implements Parcelable {

	/**
	 * Starts at -1 until setId is called; it is parcelled as is, so a restored message keeps -1
	 * when no id was set.
	 */
	private int id = -1;
	private String session_id;// 会话ID
	private String session_name;// 会话名称
	private String message_text;// 文本消息
	private long message_time;// 时间
	private String name;
	private String pyName;
	private String uri;
	/**
	 * Holds ChatDatabaseHelper.READ_FLAG or UNREAD_FLAG rather than a boolean; CREATOR assigns it
	 * straight from the parcel, so whatever int was written there is kept.
	 */
	int isread;
	private int statues;
	private boolean isplay = false;
	private int msgType; // 消息类型
	private int sessionType; // 会话类型
	private int count;
	/**
	 * Starts as an empty MsgData, so getData returns non-null on a fresh instance, but setData or
	 * createFromParcel can still replace it with null.
	 */
	private MsgData data = new MsgData();
	private String headPath;
	private List<String> headPathList;
	/**
	 * Filled from the UserInfo singleton each time an instance is created, including the instance
	 * built in createFromParcel, where the parcelled value then overwrites it.
	 */
	private String userid = UserInfo.getInstance().getUserId();
    /**
     * Not parcelled, so a restored message reads "100%" again whatever it held before.
     */
    private String progress = "100%";
    private Map<String, String> group;
    private int auto_del;
    public static int AUTO_DEL_TRUE = 2;

	private Long clickTime;

	/**
	 * Same as the full constructor, with message_time set to the current clock in milliseconds.
	 */
	public Message(String dustbin, String message_text2, int sessionType2, boolean isRead, int statues2, int msgType2) {
		this(dustbin, message_text2, sessionType2, System.currentTimeMillis(), isRead, statues2, msgType2);
	}

	/**
	 * Stamps the creation time; createFromParcel builds through this constructor and then
	 * overwrites the time with the parcelled one.
	 */
	public Message() {
		super();
		message_time = System.currentTimeMillis();
	}

	public Message(String session_id, String message_text, int sessionType,
			long message_time, boolean isread, int statues, int msgType) {
		super();
		this.session_id = session_id;
		this.message_text = message_text;
		this.sessionType = sessionType;
		this.message_time = message_time;
		// Maps the boolean to a stored flag code, the same mapping setIsread uses.
		this.isread = isread ? ChatDatabaseHelper.READ_FLAG : ChatDatabaseHelper.UNREAD_FLAG;
		this.statues = statues;
		this.msgType = msgType;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public List<String> getHeadPathList() {
		return headPathList;
	}

	public void setHeadPathList(List<String> headPathList) {
		this.headPathList = headPathList;
	}

	public int getStatues() {
		return statues;
	}

	public void setStatues(int statues) {
		this.statues = statues;
	}

	/**
	 * Returns the raw flag code; isread() gives the boolean.
	 */
	public int getIsread() {
		return isread;
	}

	/**
	 * Any value other than READ_FLAG counts as unread, including an unexpected code restored from
	 * a parcel.
	 */
	public boolean isread() {
		return isread == ChatDatabaseHelper.READ_FLAG;
	}

	public void setIsread(boolean isread) {
		this.isread = isread ? ChatDatabaseHelper.READ_FLAG : ChatDatabaseHelper.UNREAD_FLAG;
	}

	public String getUserid() {
		return userid;
	}

	public String getMessage_text() {
		return message_text;
	}

	public void setMessage_text(String message_text) {
		this.message_text = message_text;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getSession_name() {
		return session_name;
	}

	/**
	 * Also derives pyName through BaseUtil.toPinyinInitials, whereas setSession_name leaves pyName
	 * untouched, so the two can drift apart.
	 */
	public void setSession_nameAndPinYin(String session_name) {
		this.session_name = session_name;
		//set pinyin.
		this.pyName = BaseUtil.toPinyinInitials(session_name);
	}

	public void setSession_name(String session_name) {
		this.session_name = session_name;
	}

	public String getPyName() {
		// A null initials value becomes an empty string, so callers always get a non-null result.
		return pyName == null ? "" : pyName;
	}

	public long getMessage_time() {
		return message_time;
	}

	public void setMessage_time(long message_time) {
		this.message_time = message_time;
	}

	public void setPyName(String pyName) {
		this.pyName = pyName;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the wire format. CREATOR reads id, userid, session_id, session_name,
		// sessionType, text, time, name, uri, isread, statues, pyName, msgType, data and auto_del
		// in exactly this order, so adding or moving a field needs the same change in both places.
		dest.writeInt(id);
		dest.writeString(userid);
		dest.writeString(session_id);
		dest.writeString(session_name);
		dest.writeInt(sessionType);
		dest.writeString(message_text);
		dest.writeLong(message_time);
		dest.writeString(name);
		dest.writeString(uri);
		dest.writeInt(isread);
		dest.writeInt(statues);
		dest.writeString(pyName);
		dest.writeInt(msgType);
		// The nested MsgData is written with flags 0, and CREATOR reads it back with MsgData's
		// class loader.
		dest.writeParcelable(data, 0);
		dest.writeInt(auto_del);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isIsplay() {
		return isplay;
	}

	public void setIsplay(boolean isplay) {
		this.isplay = isplay;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public MsgData getData() {
		return data;
	}

	public void setData(MsgData data) {
		this.data = data;
	}

	public Map<String, String> getGroup() {
		// Creates an empty HashMap on first access so callers can put entries directly; the map is
		// not parcelled.
		if (group == null) {
			group = new HashMap<>();
		}
		return group;
	}

	public void setGroup(Map<String, String> group) {
		this.group = group;
	}

	@Override
	public String toString() {
		return "Message [id=" + id + ", userid=" + userid + ", session_id="
				+ session_id + ", session_name=" + session_name
				+ ", message_text=" + message_text + ", message_time="
				+ message_time + ", name=" + name + ", uri=" + uri
				+ ", isread=" + isread + ", statues=" + statues
				+ ", pyName=" + pyName + ", isplay=" + isplay
				+ ", msgType=" + msgType + ", sessionType=" + sessionType
				+ ", count=" + count + ", data=" + data + ", group=" + group + ",autodel=" + auto_del +"]";
	}

	public static final Parcelable.Creator<Message> CREATOR =
	        new Parcelable.Creator<Message>() {
	            // Rebuilds a Message through the no-arg constructor and setters. isread is
	            // assigned directly because the parcel already holds the flag code and setIsread
	            // only takes a boolean.
	            public Message createFromParcel(Parcel in) {
	            	Message message = new Message();
	            	message.setId(in.readInt());
	            	message.setUserid(in.readString());
	            	message.setSession_id(in.readString());
	            	message.setSession_name(in.readString());
	            	message.setSessionType(in.readInt());
	            	message.setMessage_text(in.readString());
	            	message.setMessage_time(in.readLong());
	            	message.setName(in.readString());
	            	message.setUri(in.readString());
	            	message.isread = in.readInt();
	            	message.setStatues(in.readInt());
	            	message.setPyName(in.readString());
	            	message.setMsgType(in.readInt());
	            	message.setData((MsgData)in.readParcelable(MsgData.class.getClassLoader()));
	            	message.setAuto_del(in.readInt());
	                return message;
	            }

	            public Message[] newArray(int size) {
	                return new Message[size];
	            }
	        };

	public int getAuto_del() {
		return auto_del;
	}

	public void setAuto_del(int auto_del) {
		this.auto_del = auto_del;
	}

	public Long getClickTime() {
		return clickTime;
	}

	public void setClickTime(Long clickTime) {
		this.clickTime = clickTime;
	}

}
