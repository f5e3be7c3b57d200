package org.webrtc.moxtra;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for the SDK's WebRTC audio conference engine (a native media engine, not
 * rebuilt). No audio flows: joining reports joining then joined, leaving reports left, and the
 * mute state is kept, so the app's audio conference flow runs.
 */
public class MXRTCMediaModel {
	public static class MXRTCExcpetion extends Exception {
		public MXRTCExcpetion(String message) {
			super(message);
		}
	}

	private static MXRTCMediaModel instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MXRTCMediaModelCallback callback;
	private boolean muted;
	private boolean joined;

	public static synchronized void createInst(Context context) throws MXRTCExcpetion {
		if (context == null) {
			throw new MXRTCExcpetion("no context");
		}
		if (instance == null) {
			instance = new MXRTCMediaModel();
		}
	}

	public static synchronized MXRTCMediaModel getInst() {
		return instance;
	}

	public static synchronized void releaseInst() {
		instance = null;
	}

	public void setCallback(MXRTCMediaModelCallback callback) {
		this.callback = callback;
	}

	public void joinAudioConference(MXAudioConfConfig config, MXNetworkProxyInfo proxyInfo, String packageName) {
		handler.post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onACStreamStatusJoining(0);
				}
				joined = true;
				if (callback != null) {
					callback.onACStreamStatusJoined(0);
				}
			}
		});
	}

	public void leaveAudioConference() {
		if (joined && callback != null) {
			callback.onACStreamStatusLeft(0);
		}
		joined = false;
	}

	public boolean isMuted() {
		return muted;
	}

	public void muteAudio() {
		muted = true;
	}

	public void unmuteAudio() {
		muted = false;
	}

	/** The stand-in sends no stream, so it has no synchronization source. */
	public long getSSRC() {
		return 0;
	}

	/** Echo cancellation mode; the stand-in has no audio path and accepts any mode (0 = success). */
	public int setEcStatus(int mode) {
		return 0;
	}
}
