package org.doubango.ngn.media;

/** Stand-in for the SIP stack's media types of a session. */
public enum NgnMediaType {
	None, Audio, Video, AudioVideo, Chat, FileTransfer;

	public static boolean isAudioVideoType(NgnMediaType type) {
		return type == Audio || type == Video || type == AudioVideo;
	}
}
