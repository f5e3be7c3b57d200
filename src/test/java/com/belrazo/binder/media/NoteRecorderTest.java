package com.belrazo.binder.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The note recorder encodes the captured view and the microphone into an mp4 with a video stream. */
@RunWith(RobolectricTestRunner.class)
public class NoteRecorderTest {
    @Test
    public void aRecordedNoteIsAVideoFileThatReadsBack() throws Exception {
        NoteRecorder recorder = NoteRecorder.getInstance();
        final AtomicReference<String> file = new AtomicReference<String>();
        recorder.setListener(new NoteRecorder.RecorderListener() {
            public void onRecordingStarted() {
            }

            public void onRecordingStopped(String path, long start) {
                file.set(path);
            }
        });
        View page = new View(RuntimeEnvironment.getApplication());
        page.layout(0, 0, 200, 100);
        assertTrue(recorder.initAudio());
        recorder.start();
        for (int i = 0; i < 200 && !recorder.isRecording(); i++) {
            Thread.sleep(25);
        }
        recorder.captureFrame(page);
        Thread.sleep(500);
        recorder.stopRecording(false);
        for (int i = 0; i < 400 && file.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }

        FFmpegFrameGrabber video = new FFmpegFrameGrabber(file.get());
        video.start();
        assertTrue(video.hasVideo());
        assertEquals("h264", video.getVideoCodecName());
        assertTrue(video.grabImage() != null);
        video.stop();
    }
}
