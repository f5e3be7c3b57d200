/*
 * Front end to AudioPlayerService that never plays audio itself: play and stop each build an
 * explicit intent with a PLAY or STOP action, attach the operation code (and, for play, the data
 * source) as extras, and start the service. isPlaying and setListener forward to the service's
 * static methods, and the data field just keeps whatever object a caller sets.
 */
package com.belrazo.binder.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class AudioPlayerManager {
    private static volatile AudioPlayerManager instance;

    private Object data;


    private AudioPlayerManager() {

    }

    public static AudioPlayerManager getInstance() {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (AudioPlayerManager.class) {
                if (instance == null) {
                    instance = new AudioPlayerManager();
                }
            }
        }
        return instance;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isPlaying() {
        return AudioPlayerService.isPlaying();
    }

    public void setListener(AudioPlayerService.PlaybackListener listener) {
        AudioPlayerService.setListener(listener);
    }

    public void play(Context context, String dataSource, String operationCode) {
        // A null or empty source is logged and dropped, so no PLAY intent reaches the service.
        if (TextUtils.isEmpty(dataSource)) {
            Log.e("AudioPlayerService", "play(), path is empty");
            return;
        }
        final Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("com.belrazo.binder.action.PLAY");
        intent.putExtra("dataSource", dataSource);
        intent.putExtra("operationCode", operationCode);
        context.startService(intent);
    }

    public void stop(Context context, String operationCode) {
        final Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction("com.belrazo.binder.action.STOP");
        intent.putExtra("operationCode", operationCode);
        context.startService(intent);
    }

}
