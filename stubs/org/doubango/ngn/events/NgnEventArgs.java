package org.doubango.ngn.events;

import android.os.Parcelable;

/** Stand-in for the SIP stack's event payload base; events travel as broadcast extras. */
public abstract class NgnEventArgs implements Parcelable {
	public static final String EXTRA_EMBEDDED = "EXTRA_EMBEDDED";

	@Override
	public int describeContents() {
		return 0;
	}
}
