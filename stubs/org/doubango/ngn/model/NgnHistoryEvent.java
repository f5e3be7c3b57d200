package org.doubango.ngn.model;

import org.doubango.ngn.media.NgnMediaType;

/** Stand-in for the SIP stack's call/message history entry. */
public abstract class NgnHistoryEvent {
	protected final NgnMediaType mMediaType;
	protected final String mRemoteParty;
	protected final long mStartTime;

	protected NgnHistoryEvent(NgnMediaType mediaType, String remoteParty) {
		mMediaType = mediaType;
		mRemoteParty = remoteParty;
		mStartTime = System.currentTimeMillis();
	}
}
