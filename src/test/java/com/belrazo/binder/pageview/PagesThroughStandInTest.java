package com.belrazo.binder.pageview;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.Members;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.canvas.PageView;
import com.belrazo.binder.conversation.PagesFragment;
import com.belrazo.media.Messages.Page;
import com.belrazo.sdk.MXChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A binder's pages between two members, through the SDK's server stand-in: what one member does on a page (a
 * comment, a drawing, a copy, a picture added) is on the server and shows to the other.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesThroughStandInTest {
    private Members members;

    @Before
    public void start() throws Exception {
        members = new Members();
    }

    @After
    public void stop() throws Exception {
        members.stop();
    }

    /** Opens the binder's pages tab as the chat tab opens a chat, and taps the page at that position. */
    private PageViewActivity openPage(String binderId, int pages, int position) throws Exception {
        Activity chats = Robolectric.buildActivity(Activity.class).setup().get();
        MXChatManager.getInstance().openChat(binderId, null);
        Intent open = shadowOf(chats).getNextStartedActivity();
        open.putExtra("viewIndex", 1);
        com.belrazo.binder.conversation.MXConversationActivity conversation = Robolectric.buildActivity(
                com.belrazo.binder.conversation.MXConversationActivity.class, open).setup().get();
        PagesFragment tab = null;
        for (Fragment f : conversation.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                tab = child instanceof PagesFragment ? (PagesFragment) child : tab;
            }
        }
        final AdapterView<?> grid = (AdapterView<?>) tab.getView().findViewById(R.id.gridview);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == pages));
        tab.onItemClick(grid, null, position, position);
        PageViewActivity page = Robolectric.buildActivity(PageViewActivity.class,
                shadowOf(conversation).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static PageViewFragment2 content(FragmentActivity activity) {
        return (PageViewFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.layout_content_container);
    }

    private static View find(View view, Class<?> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? view : null;
    }

    @Test
    public void aDrawingAndACommentOfOneMemberShowToTheOther() throws Exception {
        members.link(Members.ANN);
        PageViewActivity board = openPage("B1", 2, 0);
        content(board).onAnnotationChanged(true);
        content(board).selectAnnotationTool(R.id.annotation_draw);
        View page = find(content(board).getCurrentFragment().getView(), PageView.class);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 60, 0));
        assertTrue(waitFor(() -> members.server.board("B1").getPages(0).getElementsCount() == 1));
        board.finish();
        PageViewActivity ann = openPage("B1", 2, 1);
        content(ann).onCommentsClicked(null);
        EditText comment = (EditText) ann.findViewById(R.id.et_comments);
        comment.setText("Looks good");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(waitFor(() -> {
            Page p = members.server.board("B1").getPages(1);
            return p.getCommentsCount() == 1 && p.getComments(0).getText().equals("Looks good");
        }));
        ann.finish();
        members.switchTo(Members.BOB);
        PageViewActivity bob = openPage("B1", 2, 1);
        PageViewFragment2 pages = (PageViewFragment2) bob.getSupportFragmentManager()
                .findFragmentById(R.id.layout_content_container);
        pages.onCommentsClicked(null);
        final ListView list = (ListView) bob.findViewById(R.id.layout_comments_holder).findViewById(android.R.id.list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        bob.finish();
        PageViewFragment2 whiteboard = content(openPage("B1", 2, 0));
        assertTrue(waitFor(() -> whiteboard.getCurrentFragment().getPage().getMembers().size() == 1));
    }

    @Test
    public void pagesCopiedToAnotherBinderShowThere() throws Exception {
        members.link(Members.ANN);
        PageViewActivity pages = openPage("B1", 2, 1);
        content(pages).onCopyClicked(null);
        FragmentActivity stack = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(pages).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment binders = (ListFragment) stack.getSupportFragmentManager().getFragments().get(0);
        // row 0 is the list's header, row 1 the one other binder, B2
        binders.getListView().performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> members.server.board("B2").getPagesCount() == 1));
        pages.finish();

        openPage("B2", 1, 0);
    }
}
