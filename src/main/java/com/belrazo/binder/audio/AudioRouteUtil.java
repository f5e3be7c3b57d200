/*
 * Watches system broadcasts for audio output changes and forwards them to one AudioRouteListener.
 * register creates a fresh inner receiver and registers it for the becoming-noisy and headset-plug
 * actions. setListener hands the listener to that receiver, so register must run first.
 * Becoming-noisy events and an unplug report onRouteDisconnected, and a plug reports
 * onRouteConnected. unregister removes the receiver once and logs any failure instead of throwing
 * it.
 */
package com.belrazo.binder.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.content.IntentFilter;
import android.util.Log;

public class AudioRouteUtil {
    private static final String TAG = "AudioRouteUtil";
    private Context context;
    private boolean registered;
    private AudioReceiver listener;

    public AudioRouteUtil(Context context) {
        this.context = context;
    }

    public void register() {
        // A new receiver on each call, so a listener set earlier is not carried over; call
        // setListener again after registering anew.
        listener = new AudioReceiver();
        if (context != null) {
            registered = true;
            context.registerReceiver(listener, listener.createIntentFilter());
        }
    }

    public void unregister() {
        try {
            // The flag keeps unregister from passing the platform a receiver it never registered,
            // which the platform rejects with an exception.
            if (registered) {
                context.unregisterReceiver(listener);
                registered = false;
            }
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage(), t);
        }
    }

    public void setListener(AudioRouteListener listener) {
        // A null listener is ignored, and any previously set listener stays in place.
        if (listener != null) {
            this.listener.setListener(listener);
        }
    }


    private class AudioReceiver extends BroadcastReceiver {
        private AudioRouteListener listener;

        public IntentFilter createIntentFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            return filter;
        }

        public void setListener(AudioRouteListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "AudioReceiver onReceive: intent = " + intent);
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Log.w(TAG, "ACTION_AUDIO_BECOMING_NOISY");
                if (listener != null) {
                    listener.onRouteDisconnected();
                }
            } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The headset-plug broadcast reports 0 for unplugged and 1 for plugged; a missing
                // extra yields -1 and falls to the default branch, which only logs.
                int extraData = intent.getIntExtra("state", -1);
                switch (extraData) {
                    case 0:
                        Log.w(TAG, "Headset is unplugged");
                        if (listener != null) {
                            listener.onRouteDisconnected();
                        }
                        break;
                    case 1:
                        Log.w(TAG, "Headset is plugged");
                        if (listener != null) {
                            listener.onRouteConnected();
                        }
                        break;
                    default:
                        Log.w(TAG, "I have no idea what the headset state is");
                        break;
                }
            }
        }
    }
}
