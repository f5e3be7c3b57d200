package com.belrazo.binder.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.PageController;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.webnote.NoteEditorActivity;
import com.belrazo.media.Messages.Page;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatManager;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A binder's pages open in the page viewer: the SDK as the app starts it binds the page screen
 * (MXChatManager), and BasePageViewActivity.startPageView opens PageViewActivity with it. From
 * there a note page's source text is edited in the note editor and saved back.
 */
@RunWith(RobolectricTestRunner.class)
public class PageViewActivityTest {

    private Activity chat;
    private BoardItem binder;

    @After
    public void release() {
        MXAccountManager.releaseInstance();
        Reactor.getInstance().setContext(null);
    }

    private ActivityController<PageViewActivity> openPageView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MXAccountManager.createInstance(app);
        MXChatManager.getInstance();
        binder = new BoardItem(ApplicationDelegate.getSdk());

        chat = Robolectric.buildActivity(Activity.class).setup().get();
        BasePageViewActivity.startPageView(chat, binder, null);
        Intent started = shadowOf(chat).getNextStartedActivity();
        return Robolectric.buildActivity(PageViewActivity.class, started).setup();
    }

    @Test
    public void pageViewShowsTheBinderAndSavesAnEditedNote() throws Exception {
        PageViewActivity activity = openPageView().get();
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.layout_content_container);
        assertTrue(content instanceof PageViewFragment);
        assertNotNull(content.getView().findViewById(R.id.pager));
        assertNotNull(content.getView().findViewById(R.id.MX_PageDetail_ActionPanel));

        PageViewFragment pages = (PageViewFragment) content;
        File source = File.createTempFile("note", ".txt");
        FileUtils.writeStringToFile(source, "buy milk", "UTF-8");
        // a page with its source document (document id 13, path 14, name 22 of the Page message)
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeInt64(13, 7L);
        out.writeString(14, source.getPath());
        out.writeString(22, "Shopping");
        out.flush();
        PageController note = new PageController(ApplicationDelegate.getSdk());
        note.setPage(Page.parseFrom(bytes.toByteArray()), "B1");

        pages.startWebPageEdit(note);
        Intent started = shadowOf(activity).getNextStartedActivity();
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, started).setup().get();
        EditText title = (EditText) editor.findViewById(R.id.note_title);
        EditText body = (EditText) editor.findViewById(R.id.note_body);
        assertEquals("Shopping", title.getText().toString());
        assertEquals("buy milk", body.getText().toString());
        body.setText("buy milk and bread");
        editor.findViewById(R.id.note_done).performClick();

        assertEquals("buy milk and bread", FileUtils.readFileToString(source, "UTF-8"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aCommentsStartOfTheOpenPageViewShowsTheComments() throws Exception {
        ActivityController<PageViewActivity> pageView = openPageView();

        // the page's comments asked for while the page view is open: it is paused, gets the new
        // intent and is resumed
        BasePageViewActivity.startPageViewWithComment(chat, binder, null);
        pageView.pause().newIntent(shadowOf(chat).getNextStartedActivity()).resume();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment content = pageView.get().getSupportFragmentManager().findFragmentById(R.id.layout_content_container);
        assertNotNull(content);
        assertEquals(View.VISIBLE, content.getView().findViewById(R.id.layout_comments_holder).getVisibility());
    }

    @Test
    public void pagesImportedIntoAnotherBinderLeaveNoProgressOverThisPageView() throws Exception {
        openPageView();

        // the page picker's Done for pages imported into another binder's page view, as
        // PageSelectFragment posts it with the arguments that page view opened it with
        Event imported = new Event(164);
        Bundle args = new Bundle();
        args.putString("sourceBoardId", "B2");
        args.putString("@pageview_activity@", "AbsPageViewActivity");
        imported.setBundle(args);
        SharedInstances.getSharedInstance().post(imported);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
