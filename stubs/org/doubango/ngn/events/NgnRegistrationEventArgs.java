package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the SIP stack's registration event, broadcast with ACTION_REGISTRATION_EVENT. */
public class NgnRegistrationEventArgs extends NgnEventArgs {
	public static final String ACTION_REGISTRATION_EVENT = "org.doubango.ngn.NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT";

	private final NgnRegistrationEventTypes mEventType;
	private final String mPhrase;

	public NgnRegistrationEventArgs(NgnRegistrationEventTypes eventType, String phrase) {
		mEventType = eventType;
		mPhrase = phrase;
	}

	public NgnRegistrationEventTypes getEventType() {
		return mEventType;
	}

	public String getPhrase() {
		return mPhrase;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEventType.name());
		dest.writeString(mPhrase);
	}

	public static final Parcelable.Creator<NgnRegistrationEventArgs> CREATOR = new Parcelable.Creator<NgnRegistrationEventArgs>() {
		public NgnRegistrationEventArgs createFromParcel(Parcel in) {
			return new NgnRegistrationEventArgs(NgnRegistrationEventTypes.valueOf(in.readString()),
					in.readString());
		}

		public NgnRegistrationEventArgs[] newArray(int size) {
			return new NgnRegistrationEventArgs[size];
		}
	};
}
