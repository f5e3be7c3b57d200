/*
 * Plays one audio source at a time through a single static MediaPlayer, driven by PLAY and STOP
 * intents. PLAY sets the data source and prepares it asynchronously; onPrepared reports the start
 * to the static PlaybackListener and begins playback, and completion reports the stop and ends the
 * service. onDestroy releases the player, which reports a stop if it was still playing. An
 * operation code ties each PlaybackListener callback to the request that caused it.
 */
package com.belrazo.binder.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Shared across instances and volatile for the double-checked creation in getMediaPlayer; it
     * is set back to null on release, so the next access creates a fresh player.
     */
    private static volatile MediaPlayer mediaPlayer = null;

    private String operationCode;

    private static PlaybackListener listener;

    static MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            synchronized (MediaPlayer.class) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
            }
        }
        return mediaPlayer;
    }

    static void setListener(PlaybackListener listener1) {
        listener = listener1;
    }

    static boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        this.operationCode = null;
        listener = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.belrazo.binder.action.PLAY".equals(intent.getAction())) {
            String opCode = intent.getStringExtra("operationCode");
            // A PLAY for the code that is already playing works as a toggle: it stops the service,
            // and onDestroy releases the player.
            if (TextUtils.equals(opCode, this.operationCode) && mediaPlayer != null && mediaPlayer.isPlaying()) {
                super.stopSelf();
            } else {
                // Any earlier playback is released before the new code is stored, so the stop
                // callback carries the old operation code.
                releaseMediaPlayer();
                this.operationCode = opCode;
                try {
                    String data = intent.getStringExtra("dataSource");
                    getMediaPlayer().setDataSource(data);
                    getMediaPlayer().setOnPreparedListener(this);
                    getMediaPlayer().setOnErrorListener(this);
                    getMediaPlayer().setOnCompletionListener(this);
                    // Preparation is asynchronous; playback starts in onPrepared.
                    getMediaPlayer().prepareAsync();
                } catch (IOException e) {
                    Log.d("AudioPlayerService", "ERROR!", e);
                    if (listener != null) {
                        listener.onPlaybackStopped(this.operationCode);
                    }
                    super.stopSelf();
                }
            }
        } else if ("com.belrazo.binder.action.STOP".equals(intent.getAction())) {
            // The code is stored before stopping, so the stop reported from onDestroy carries this
            // code.
            this.operationCode = intent.getStringExtra("operationCode");
            super.stopSelf();
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onPlaybackStopped(this.operationCode);
        }
        super.stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            if (listener != null) {
                // The listener hears about the start before start() is called on the player.
                listener.onPlaybackStarted(this.operationCode);
            }
            mp.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != null) {
            mp.reset();
        }
        // Returning false means MediaPlayer then calls onCompletion, which reports the stop and
        // ends the service.
        return false;
    }

    private void releaseMediaPlayer() {
        Log.d("AudioPlayerService", "releaseMediaPlayer()");
        if (mediaPlayer != null) {
            // A stop is reported only when the player is still playing; a player that was never
            // prepared is released without any callback.
            if (mediaPlayer.isPlaying() && listener != null) {
                listener.onPlaybackStopped(this.operationCode);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public interface PlaybackListener {
        void onPlaybackStarted(String operationCode);

        void onPlaybackStopped(String operationCode);
    }
}
