package org.webrtc.moxtra;

/** Plain stand-in for the SDK's WebRTC audio engine (native media engine, not rebuilt): device settings. */
public class MXAudioDeviceUtil {
	/** The stand-in engine has no native audio layer, so the Java audio API is the one in use. */
	public static boolean shouldUseJavaAPI() {
		return true;
	}
}
