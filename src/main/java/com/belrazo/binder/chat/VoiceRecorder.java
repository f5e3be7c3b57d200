/*
 * Process-wide recorder for voice clips. It needs setRecordDir, then createFile to pick a .3gp
 * path named with a timestamp under a chat subfolder, then startRecording and stopRecording.
 * Recording uses the microphone, the 3GPP container and AAC audio. If start fails, the recorder is
 * released and set to null, so a later stop does nothing. Stopping with interrupted set deletes
 * the recorded file.
 */
package com.belrazo.binder.chat;

import android.media.MediaRecorder;
import android.text.TextUtils;

import com.belrazo.binder.util.Logger;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
    private static volatile VoiceRecorder instance;

    private String recordDir;
    private String filePath;

    private MediaRecorder recorder;

    private VoiceRecorder() { }

    /**
     * Created lazily on the first call and shared afterwards, so the directory and path persist
     * between recordings.
     */
    public static VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public void setRecordDir(String dir) {
        recordDir = dir;
    }

    public String getFilePath() {
        return filePath;
    }

    public void createFile() {
        // The name is voice followed by the current epoch milliseconds, for example
        // chat/voice123.3gp under recordDir.
        File file = new File(recordDir, "chat/" + "voice" + String.valueOf(System.currentTimeMillis()) + ".3gp");
        if (!file.exists()) {
            // Creates the chat folder if needed. A createNewFile failure is only printed, and
            // filePath is set anyway.
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        filePath = file.getAbsolutePath();
    }

    public void startRecording() {
        boolean hasException = false;

        // Writes to the path from the latest createFile call. Each start builds a new
        // MediaRecorder and replaces the field.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(
                MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            hasException = true;
        } catch (IOException e) {
            e.printStackTrace();
            hasException = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            hasException = true;
        }
        // Releasing on any failure frees the microphone and leaves recorder null, so stopRecording
        // skips it.
        if (hasException && recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording(boolean interrupted) {
        if(recorder != null) {
            try {
                // stop can throw, for example when it is called right after start with no audio
                // captured. The error is only logged, and release runs in finally either way.
                recorder.stop();
            } catch (Throwable e) {
                Logger.logErrorWithThrowable("AudioRecorder", "stop()", e);
            }
            finally {
                recorder.release();
                recorder = null;
            }
            // The file is deleted only for an interrupted recording, and only when a recorder
            // existed at the time of the stop.
            if (interrupted && !TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
