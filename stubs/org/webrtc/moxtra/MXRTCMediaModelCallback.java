package org.webrtc.moxtra;

/** Plain stand-in for the WebRTC audio engine's event callback. */
public interface MXRTCMediaModelCallback {
	void onACStreamActivedSpeakers(long[] ssrcs);

	void onACStreamStatusJoined(int code);

	void onACStreamStatusJoining(int connType);

	void onACStreamStatusLeft(int code);

	void onACStreamStatusError(int result);

	void onACNetworkIndication(int connType, int delay, int lostRate);

	void onACDeviceVolumeLevel(long l1, long l2);

	void onACRostersNetwork(MXRosterNetwork[] networkArray);
}
