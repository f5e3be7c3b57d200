package com.belrazo.binder.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Follows the headset plug: a plugged headset takes the sound off the speaker, unplugging puts it
 * back on.
 */
public class MarkupHelper extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            audioManager.setSpeakerphoneOn(!plugged);
        }
    }
}
