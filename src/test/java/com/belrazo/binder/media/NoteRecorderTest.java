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
import com.belrazo.binder.StandIn;
import com.belrazo.binder.R;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.conversation.PagesFragment;
import com.belrazo.binder.pageview.PageDetailFragment;
import com.belrazo.binder.pageview.PageViewActivity;
import com.belrazo.binder.pageview.PageViewFragment2;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageType;
import com.belrazo.sdk.MXChatManager;

import java.io.ByteArrayInputStream;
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
 * The note recorder: it encodes what it captures (JavaCV's FFmpeg encoder) into an mp4 whose video reads back, and a
 * note recorded from a binder's page screen becomes, by the clip preview's Save, a page of the binder whose video goes
 * up over HTTP to the SDK's server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteRecorderTest {
    private Members members;

    @After
    public void stop() throws Exception {
        if (members != null) {
            members.stop();
        }
    }

    /** Records a note on B1's first page and answers the clip preview that its stop opens. */
    private FragmentActivity recordANote() throws Exception {
        members = new Members();
        members.link(Members.ANN);
        Activity chats = Robolectric.buildActivity(Activity.class).setup().get();
        MXChatManager.getInstance().openChat("B1", null);
        Intent open = shadowOf(chats).getNextStartedActivity().putExtra("viewIndex", 1);
        MXConversationActivity conversation = Robolectric.buildActivity(MXConversationActivity.class, open).setup().get();
        PagesFragment tab = null;
        for (Fragment f : conversation.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                tab = child instanceof PagesFragment ? (PagesFragment) child : tab;
            }
        }
        final AdapterView<?> grid = (AdapterView<?>) tab.getView().findViewById(R.id.gridview);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2));
        tab.onItemClick(grid, null, 0, 0);
        PageViewActivity pages = Robolectric.buildActivity(PageViewActivity.class,
                shadowOf(conversation).getNextStartedActivity()).setup().get();
        PageViewFragment2 page = (PageViewFragment2) pages.getSupportFragmentManager()
                .findFragmentById(R.id.layout_content_container);

        page.onRecordClicked(null);
        assertTrue(waitFor(() -> NoteRecorder.getInstance().isRecording()));
        // a swipe that settles on a page captures it
        page.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        Thread.sleep(500);
        ((PageDetailFragment) page).onStopRecord();
        assertTrue(waitFor(() -> shadowOf(pages).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(MXStackActivity.class, shadowOf(pages).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aNoteRecordedOnAPageBecomesAPageWhoseVideoTheServerHolds() throws Exception {
        recordANote().findViewById(R.id.clip_preview_button1).performClick();

        assertTrue(waitFor(() -> members.server.board("B1").getPagesCount() == 3));
        Page note = members.server.board("B1").getPages(2);
        assertEquals(PageType.PAGE_TYPE_NOTE, note.getPageType());
        // the stand-in serves the note's video
        FFmpegFrameGrabber video = new FFmpegFrameGrabber(new ByteArrayInputStream(
                StandIn.get(members.server, "/board/B1/" + note.getSequence() + "/" + note.getVectorResourceId())));
        video.start();
        assertEquals("h264", video.getVideoCodecName());
        video.stop();
    }

    @Test
    public void aNotesShareOffersItsLink() throws Exception {
        recordANote().findViewById(R.id.clip_preview_button2).performClick();
        assertTrue(waitFor(() -> {
            Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return shared != null && Intent.ACTION_CHOOSER.equals(shared.getAction()) && ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT))
                    .getStringExtra(Intent.EXTRA_TEXT).contains("/v/");
        }));
    }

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
