/*
 * Manages one audio clip for an editing screen. The VoiceRecorder singleton records into a file
 * whose path is kept in recordPath, and a MediaPlayer plays that file and frees itself on
 * completion. MediaMetadataRetriever reads the clip's length into the recorder panel, which
 * subclasses must assign before loadAudioDuration can show a time. Layout resize events become
 * Handler messages that end in onKeyboardShown or onKeyboardHidden.
 */
package com.belrazo.binder.pageview;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.chat.VoiceRecorder;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.widget.ActionBarView;
import com.belrazo.binder.widget.MXAudioRecorderPanel;
import com.belrazo.binder.widget.MXResizeLinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Base for screens that record and play back one audio file at recordPath; subclasses supply the
 * title and react to keyboard show and hide through onKeyboardShown and onKeyboardHidden.
 */
public abstract class AbstractAudioFragment extends BaseDialogHostFragment implements MediaPlayer.OnCompletionListener, ActionBarConfigurerProvider, MXAudioRecorderPanel.RecordListener, MXResizeLinearLayout.ResizeLayoutListener {
    private static String logTag = AbstractAudioFragment.class.getSimpleName();
    /**
     * Path of the current clip; null means there is none. It is set by onRecordStarted, cleared by
     * onRecordDeleted, and checked before every play, load or delete.
     */
    protected String recordPath;
    protected MXAudioRecorderPanel recorderPanel;

    /**
     * Replaced on each play; onCompletion releases it and sets it to null.
     */
    private MediaPlayer player;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * keyboard hooks run there after the resize call has returned.
     */
    private AbstractAudioFragment.RecordStateHandler handler = new AbstractAudioFragment.RecordStateHandler();

    @Override
    public ActionBarConfigurer createConfigurer(boolean popup) {
        // The popup flag is ignored; every configurer routes back to setupActionBar.
        return new ActionBarDelegate(this);
    }

    /**
     * Reads the clip's duration in milliseconds and shows it as whole seconds of a finished
     * recording. Without a path it does nothing, and any error, including a non-numeric duration,
     * is only logged.
     */
    public void loadAudioDuration() {
        if (recordPath == null) {
            return;
        }

        player = new MediaPlayer();
        FileInputStream fileInputStream = null;
        android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
        try {
            fileInputStream = new FileInputStream(recordPath);
            // The retriever reads through the stream's descriptor, so the stream stays open until
            // the finally block.
            mmr.setDataSource(fileInputStream.getFD());
            String audioDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!StringUtils2.isBlank(audioDuration)) {
                long duration = Long.parseLong(audioDuration);
                // Integer division truncates: a value of "2750" gives 2 seconds.
                int recordTime = (int) (duration / 1000);
                recorderPanel.setTime(MXAudioRecorderPanel.RecordState.REC_DONE, recordTime);
            }
        } catch (Throwable e) {
            Logger.logErrorWithThrowable(logTag, "initAudioStatus", e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract int getTitleResId();

    protected void setupActionBar(ActionBarView actionBar) {
        actionBar.setTitle(getTitleResId());
        actionBar.setLeftButton(R.string.Cancel);
        actionBar.setRightButton(R.string.Done);
    }

    /**
     * Ends any recording in progress as well as playback; without a player only the recorder is
     * told to stop.
     */
    protected void stopPlayback() {
        VoiceRecorder.getInstance().stopRecording(false);
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
        }
    }

    @Override
    public void onRecordStarted(View v) {
        VoiceRecorder.getInstance().createFile();
        recordPath = VoiceRecorder.getInstance().getFilePath();
        // A null path from the recorder is logged and recording is not started, which leaves
        // recordPath null so play and delete do nothing.
        if (recordPath == null) {
            Logger.logError(logTag, "onStartRecord getRecordAbsPath is null");
        } else {
            VoiceRecorder.getInstance().startRecording();
        }
    }

    @Override
    public void onRecordStopped(View v) {
        VoiceRecorder.getInstance().stopRecording(false);
    }

    /**
     * Builds a fresh player on each call, prepares it synchronously from the file's descriptor and
     * starts it; with this as the completion listener, onCompletion frees it at the end. Open or
     * prepare errors are only printed, and then nothing plays.
     */
    @Override
    public void onPlayStarted(View v) {
        if (recordPath != null) {
            FileInputStream fileInputStream = null;
            try {
                player = new MediaPlayer();
                fileInputStream = new FileInputStream(recordPath);
                player.setDataSource(fileInputStream.getFD());
                player.setOnCompletionListener(this);
                player.prepare();
                player.start();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onRecordDeleted(View v) {
        // Deletes the file if it still exists and forgets the path; with no path this does
        // nothing.
        if (recordPath != null) {
            File f = new File(recordPath);
            if (f.exists()) {
                f.delete();
            }
            recordPath = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the current player is handled, so a completion from any other instance is ignored;
        // afterwards the panel is told that playback finished.
        if (player != null && mp == player) {
            player.reset();
            player.release();
            player = null;

            recorderPanel.setPlayDone(null);
        }
    }

    @Override
    public void onResized(int width, int height, int oldWidth, int oldHeight) {
        int param = 0;
        // A shrinking height is read as the keyboard opening: going from 1200 to 700 sends arg1 1,
        // while growth or an equal height sends 0.
        boolean isKeyBoardVisible = (oldHeight > height) ? true : false;
        Message message = new Message();
        message.what = 1;
        if (isKeyBoardVisible) {
            param = 1;
        } else {
            param = 0;
        }
        message.arg1 = param;
        handler.sendMessage(message);
    }

    protected abstract void onKeyboardShown();

    protected abstract void onKeyboardHidden();

    /**
     * Turns resize messages into the subclass keyboard hooks; message codes other than 1 are
     * ignored.
     */
    class RecordStateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) {
                        // arg1 1 means the keyboard is shown and 0 that it is hidden.
                        onKeyboardShown();
                    } else {
                        onKeyboardHidden();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
