package org.webrtc.moxtra;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the WebRTC audio engine's conference settings. */
public class MXAudioConfConfig {
	public String serverAddr;
	public int udpPort;
	public int tcpPort;
	public String meetId;
	public String token;
	public String rosterId;
	public String zone;
	public final List<MXEdgeServerInfo> edgeServers = new ArrayList<MXEdgeServerInfo>();

	public void addEdgeServer(MXEdgeServerInfo server) {
		edgeServers.add(server);
	}
}
