package org.webrtc.moxtra;

/** Plain stand-in for the WebRTC audio engine's network quality report of one participant. */
public class MXRosterNetwork {
	public enum Quality {
		AudioQualityGood, AudioQualityMedium, AudioQualityWeak, AudioQualityBad
	}

	public int ssrc;
	public Quality quality = Quality.AudioQualityGood;
}
