package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

import org.doubango.ngn.media.NgnMediaType;

/** Stand-in for the SIP stack's call event, broadcast with ACTION_INVITE_EVENT. */
public class NgnInviteEventArgs extends NgnEventArgs {
	public static final String ACTION_INVITE_EVENT = "org.doubango.ngn.NgnInviteEventArgs.ACTION_INVITE_EVENT";

	private final long mSessionId;
	private final NgnInviteEventTypes mEventType;
	private final NgnMediaType mMediaType;
	private final String mPhrase;

	public NgnInviteEventArgs(long sessionId, NgnInviteEventTypes eventType, NgnMediaType mediaType,
			String phrase) {
		mSessionId = sessionId;
		mEventType = eventType;
		mMediaType = mediaType;
		mPhrase = phrase;
	}

	public long getSessionId() {
		return mSessionId;
	}

	public NgnInviteEventTypes getEventType() {
		return mEventType;
	}

	public NgnMediaType getMediaType() {
		return mMediaType;
	}

	public String getPhrase() {
		return mPhrase;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mSessionId);
		dest.writeString(mEventType.name());
		dest.writeString(mMediaType.name());
		dest.writeString(mPhrase);
	}

	public static final Parcelable.Creator<NgnInviteEventArgs> CREATOR = new Parcelable.Creator<NgnInviteEventArgs>() {
		public NgnInviteEventArgs createFromParcel(Parcel in) {
			return new NgnInviteEventArgs(in.readLong(), NgnInviteEventTypes.valueOf(in.readString()),
					NgnMediaType.valueOf(in.readString()), in.readString());
		}

		public NgnInviteEventArgs[] newArray(int size) {
			return new NgnInviteEventArgs[size];
		}
	};
}
