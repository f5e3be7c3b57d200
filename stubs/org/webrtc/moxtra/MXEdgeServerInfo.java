package org.webrtc.moxtra;

/** Plain stand-in for the WebRTC audio engine's edge server entry. */
public class MXEdgeServerInfo {
	public String avaiabilityZone;
	public String serverAddr;
	public int udpPort;
}
