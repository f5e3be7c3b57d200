package com.talletia.moa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file sent in a chat: its name, length, where it lies on the phone and where it was uploaded.
 */
public class FileInfo implements Parcelable {

	private String fileName;
	private String length;
	private String localUrl;
	private String remoteUrl;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(length);
		dest.writeString(localUrl);
		dest.writeString(remoteUrl);
	}

	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
		public FileInfo createFromParcel(Parcel in) {
			FileInfo info = new FileInfo();
			info.fileName = in.readString();
			info.length = in.readString();
			info.localUrl = in.readString();
			info.remoteUrl = in.readString();
			return info;
		}

		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};
}
