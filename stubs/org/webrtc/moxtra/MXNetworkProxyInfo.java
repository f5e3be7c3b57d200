package org.webrtc.moxtra;

/** Plain stand-in for the WebRTC audio engine's proxy settings. */
public class MXNetworkProxyInfo {
	public boolean httpEnabled;
	public String proxy;
	public int port;
	public String name;
	public String pass;
	public boolean authorization;
}
