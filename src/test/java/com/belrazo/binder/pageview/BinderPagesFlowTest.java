package com.belrazo.binder.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.canvas.PageView;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.conversation.PagesFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.pagepick.PageMultiSelectFragment;
import com.belrazo.binder.task.TaskDetailsFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageType;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.sdk.MXChatManager;
import com.squareup.otto.Subscribe;
import com.talletia.moa.PhoneScreen;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import binderserver.BinderServer;
import com.belrazo.binder.StandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A binder's pages as the app reaches them: the SDK's server answers with a binder holding a
 * whiteboard and an image page (and a second binder), the conversation screen's pages tab lists
 * them, and a picked page opens in the page viewer, where a stroke drawn on the whiteboard, a
 * comment and a copy to the other binder go to the server, and pages the server adds show up. The server is the
 * stand-in on 127.0.0.1, where Ann of its data file holds B1 with a whiteboard and an image page, and B2.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderPagesFlowTest {

    private BinderServer server;

    @After
    public void tearDown() throws Exception {
        StandIn.stop(server);
    }

    /** The page of that client uuid in binder B1 as the server holds it. */
    private Page serverPage(String uuid) {
        for (Page p : server.board("B1").getPagesList()) {
            if (p.getClientUuid().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    /** Up to 30 s: a loaded machine may take long to open the first socket. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            // the app's own delayed posts come due as the clock moves on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /** The app's SDK, signed in as Ann of the stand-in's data file. */
    private void signIn() throws Exception {
        server = StandIn.start();
        BinderSession sdk = StandIn.startSdk();
        MXChatManager.getInstance();
        assertTrue(StandIn.login(sdk, "ann@users.example"));
    }

    /** Opens B1's pages tab the way the chat list does, and taps the page at that position. */
    private PageViewActivity openPageFromPagesTab(int position) throws Exception {
        Activity chats = Robolectric.buildActivity(Activity.class).setup().get();
        MXConversationActivity.openChatById(chats, "B1");
        Intent open = shadowOf(chats).getNextStartedActivity();
        open.putExtra("viewIndex", 1);
        MXConversationActivity conversation = Robolectric.buildActivity(MXConversationActivity.class, open).setup().get();
        PagesFragment pagesTab = null;
        for (Fragment f : conversation.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof PagesFragment) {
                    pagesTab = (PagesFragment) child;
                }
            }
        }
        final AdapterView<?> grid = (AdapterView<?>) pagesTab.getView().findViewById(R.id.gridview);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2));

        pagesTab.onItemClick(grid, null, position, position);
        Intent started = shadowOf(conversation).getNextStartedActivity();
        PageViewActivity pages = Robolectric.buildActivity(PageViewActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pages;
    }

    private static PageViewFragment2 content(FragmentActivity activity) {
        return (PageViewFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.layout_content_container);
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPageTappedInThePagesTabOpensWithTheBinderPages() throws Exception {
        signIn();

        PageViewFragment2 pages = content(openPageFromPagesTab(1));

        ViewPager pager = (ViewPager) pages.getView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(BinderTypes.PageType.PAGE_TYPE_IMAGE, pages.getCurrentPage().getPageType());
        assertEquals("p-img", pages.getCurrentPage().getPageId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PhoneScreen.PHONE)
    public void onAPhoneThePageViewShowsThePageAndTheDrawPanel() throws Exception {
        signIn();
        PageViewActivity pages = openPageFromPagesTab(0);

        pages.findViewById(R.id.page_annotation).performClick();
        PhoneScreen.layOut(pages);
        assertTrue(PhoneScreen.shows(find(content(pages).getCurrentFragment().getView(), PageView.class)));
        assertTrue(PhoneScreen.shows(pages.findViewById(R.id.annotation_draw)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PhoneScreen.PHONE)
    public void onAPhoneTheRecorderPanelShowsItsTimeAndLeavesThePageVisible() throws Exception {
        signIn();
        PageViewActivity pages = openPageFromPagesTab(0);

        pages.findViewById(R.id.page_record).performClick();
        FloatingRecordPanel panel = FloatingRecordPanel.getInstance(pages);
        TextView time = (TextView) panel.findViewById(R.id.tv_time_count);
        try {
            assertTrue(waitFor(() -> time.getText().length() > 0));
            assertTrue(PhoneScreen.shows(time));
            // it floats over the page, most of which stays in sight
            assertTrue(panel.getWidth() < 720 / 2 && panel.getHeight() < 1280 / 2);
        } finally {
            panel.findViewById(R.id.note_start_stop).performClick();
        }
    }

    @Test
    public void aPageTheServerAddsToTheBinderShowsInTheOpenPageView() throws Exception {
        signIn();
        PageViewFragment2 pages = content(openPageFromPagesTab(0));
        final ViewPager pager = (ViewPager) pages.getView().findViewById(R.id.pager);
        // the page view's own subscription to the binder is answered before the server's update
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // the whiteboard copied within the binder: the server adds the page and sends it to the subscribers
        Board from = Board.newBuilder().setId("B1").addPages(serverPage("p-wb")).build();
        ApplicationDelegate.getSdk().getDataManager().copyPages(UserInfo2.newBuilder().addBoards(UserBoardItem
                .newBuilder().setBoard(from).build()).build(), Board.newBuilder().setId("B1").build(), false, null,
                null, null, null);

        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 3));
        assertEquals(BinderTypes.PageType.PAGE_TYPE_WHITEBOARD, pages.getCurrentPage().getPageType());
    }

    @Test
    public void aCommentTypedOnAPageGoesToTheServerForThatPage() throws Exception {
        signIn();
        PageViewActivity pages = openPageFromPagesTab(1);

        content(pages).onCommentsClicked(null);
        EditText comment = (EditText) pages.findViewById(R.id.et_comments);
        comment.setText("Looks good");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);

        assertTrue(waitFor(() -> serverPage("p-img").getCommentsCount() == 1));
        assertEquals("Looks good", serverPage("p-img").getComments(0).getText());
    }

    @Test
    public void aStrokeDrawnOnAWhiteboardPageIsSentAsAnElementOfThatPage() throws Exception {
        signIn();
        PageViewFragment2 pages = content(openPageFromPagesTab(0));

        pages.onAnnotationChanged(true);
        pages.selectAnnotationTool(R.id.annotation_draw);
        View page = find(pages.getCurrentFragment().getView(), PageView.class);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 60, 0));

        assertTrue(waitFor(() -> serverPage("p-wb").getElementsCount() == 1));
        assertTrue(serverPage("p-wb").getElements(0).getKey().contains("<path"));
    }

    /** What the page picker posts to the screen that opened it. */
    public static class PickedPages {
        Event picked;

        @Subscribe
        public void onEvent(Event event) {
            picked = event;
        }
    }

    @Test
    public void thePagePickerOfATodoHandsBackThePickedPages() throws Exception {
        signIn();
        Activity todo = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("boardID", "B1");
        args.putString("@pageview_activity@", TaskDetailsFragment.class.getName());
        ActivityUtils.startStackActivityWithFragmentName(todo, MXStackActivity.class,
                PageMultiSelectFragment.class.getName(), args);
        FragmentActivity stack = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(todo).getNextStartedActivity()).setup().get();
        PageMultiSelectFragment picker = (PageMultiSelectFragment) stack.getSupportFragmentManager().getFragments().get(0);
        final AdapterView<?> grid = (AdapterView<?>) picker.getView().findViewById(R.id.gridview);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2));
        PickedPages screen = new PickedPages();
        SharedInstances.getSharedInstance().register(screen);

        picker.onItemClick(grid, null, 1, 1);
        View done = new View(stack);
        done.setId(R.id.btn_right_text);
        picker.onClick(done);
        shadowOf(Looper.getMainLooper()).idle();
        SharedInstances.getSharedInstance().unregister(screen);

        assertEquals(190, screen.picked.getCode());
        List<?> pages = (List<?>) screen.picked.getData();
        assertEquals(1, pages.size());
        assertEquals("p-img", ((PageAssets) pages.get(0)).getPageId());
    }

    @Test
    public void copyingAPageToAnotherBinderSendsTheCopyRequest() throws Exception {
        signIn();
        PageViewActivity pages = openPageFromPagesTab(1);

        content(pages).onCopyClicked(null);
        Intent copy = shadowOf(pages).getNextStartedActivity();
        FragmentActivity stack = Robolectric.buildActivity(MXStackActivity.class, copy).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment binders = (ListFragment) stack.getSupportFragmentManager().getFragments().get(0);
        // row 0 is the list's header, row 1 the one other binder
        binders.getListView().performItemClick(null, 1, 1);

        assertTrue(waitFor(() -> server.board("B2").getPagesCount() == 1));
        assertEquals(PageType.PAGE_TYPE_IMAGE, server.board("B2").getPages(0).getPageType());
        assertNotNull(binders.getView());
    }
}
