package com.belrazo.binder.media;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.Members;
import com.belrazo.binder.R;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.conversation.PagesFragment;
import com.belrazo.binder.pageview.PageDetailFragment;
import com.belrazo.binder.pageview.PageViewActivity;
import com.belrazo.binder.pageview.PageViewFragment2;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.PageType;
import com.belrazo.sdk.MXChatManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The note recorder: it encodes what it captures (JavaCV's FFmpeg encoder) into an mp4 whose video reads back.
 */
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
