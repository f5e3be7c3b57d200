package org.doubango.ngn.media;

import android.content.Context;
import android.media.AudioManager;

import org.doubango.ngn.NgnApplication;

/** Stand-in for the SIP stack's audio output of a call: volume keys step the call volume. */
public class NgnProxyAudioConsumer {
	public boolean onVolumeChanged(boolean down) {
		AudioManager audioManager = (AudioManager) NgnApplication.getContext()
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				down ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		return true;
	}
}
