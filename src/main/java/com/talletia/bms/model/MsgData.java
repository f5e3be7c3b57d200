package com.talletia.bms.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The data of a message (file, picture, voice, place): subject, detail, local path, its kind and
 * download state. It crosses a Parcel with its Message.
 */
public class MsgData implements Parcelable {

	private String subject;
	private String detail;
	private String path;
	private int type;
	private int state;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(subject);
		dest.writeString(detail);
		dest.writeString(path);
		dest.writeInt(type);
		dest.writeInt(state);
	}

	public static final Parcelable.Creator<MsgData> CREATOR = new Parcelable.Creator<MsgData>() {
		public MsgData createFromParcel(Parcel in) {
			MsgData data = new MsgData();
			data.subject = in.readString();
			data.detail = in.readString();
			data.path = in.readString();
			data.type = in.readInt();
			data.state = in.readInt();
			return data;
		}

		public MsgData[] newArray(int size) {
			return new MsgData[size];
		}
	};
}
