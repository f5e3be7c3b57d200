package com.belrazo.binder.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.canvas.PageView;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.conversation.PagesFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.pagepick.PageMultiSelectFragment;
import com.belrazo.binder.task.TaskDetailsFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.media.Messages.AccessType;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.FeedType;
import com.belrazo.media.Messages.ObjectFeed;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageType;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.media.Messages.UserRole;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatManager;
import com.squareup.otto.Subscribe;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import com.belrazo.binder.TestSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A binder's pages as the app reaches them: the SDK's server answers with a binder holding a
 * whiteboard and an image page (and a second binder), the conversation screen's pages tab lists
 * them, and a picked page opens in the page viewer, where a stroke drawn on the whiteboard, a
 * comment and a copy to the other binder go to the server, and pages the server adds show up. The server runs in the test on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderPagesFlowTest {

    private static Page page(long seq, String uuid, PageType type) {
        return Page.newBuilder().setSequence(seq).setClientUuid(uuid).setPageType(type).setOrder(seq)
                .setWidth(800).setHeight(600).build();
    }

    private static Board binder(String id, Page... pages) {
        Board.BoardBuilder b = Board.newBuilder().setId(id).setName(id).setRevision(5)
                .addUsers(BoardUser.newBuilder().setSequence(1).setUser(UserInfo2.newBuilder().setId("u1").build())
                        .setType(AccessType.BOARD_OWNER).setStatus(UserRole.BOARD_MEMBER).build())
                .addFeeds(ObjectFeed.newBuilder().setSequence(4).setType(FeedType.FEED_PAGES_CREATE)
                        .setTimestamp(1700000000000L).build());
        for (Page p : pages) {
            b.addPages(p);
        }
        return b.build();
    }

    static final Board B1 = binder("B1", page(10, "p-wb", PageType.PAGE_TYPE_WHITEBOARD),
            page(11, "p-img", PageType.PAGE_TYPE_IMAGE));

    static class SdkServer extends TestSocketServer {
        final List<OfflineRequest> requests = new CopyOnWriteArrayList<OfflineRequest>();

        SdkServer() {
        }

        @Override
        protected void answer(OfflineRequest request, ClientResponse.ClientResponseBuilder answer) {
            if (request.getType() == RequestType.USER_REQUEST_LOGIN) {
                answer.setData(SerializableMessage.newBuilder().setUser(UserInfo2.newBuilder().setId("u1")
                        .addBoards(UserBoardItem.newBuilder().setSequence(7).setRole(UserRole.BOARD_MEMBER).setBoard(B1).build())
                        .addBoards(UserBoardItem.newBuilder().setSequence(8).setRole(UserRole.BOARD_MEMBER)
                                .setBoard(binder("B2")).build()).build()).build());
            } else if (request.getType() == RequestType.BOARD_REQUEST_SUBSCRIBE) {
                answer.setObject(SerializableMessage.newBuilder().setBoard(B1).build());
            }
        }

        @Override
        protected void answered(OfflineRequest request) {
            // recorded once answered
            requests.add(request);
        }

        int count(RequestType type) {
            int n = 0;
            for (OfflineRequest r : requests) {
                n += r.getType() == type ? 1 : 0;
            }
            return n;
        }

        OfflineRequest find(RequestType type) {
            for (OfflineRequest r : requests) {
                if (r.getType() == type) {
                    return r;
                }
            }
            return null;
        }
    }

    private SdkServer server;

    @After
    public void tearDown() throws Exception {
        MXAccountManager.releaseInstance();
        Reactor.getInstance().setContext(null);
        server.stop(500);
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

    /** The app's SDK, signed in against the test's server. */
    private void signIn() throws Exception {
        server = new SdkServer();
        server.start();
        assertTrue(waitFor(() -> server.getPort() > 0));
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("com.belrazo.sdk.WebSocketUrl", "ws://127.0.0.1:" + server.getPort());
        MXAccountManager.createInstance(app);
        MXChatManager.getInstance();
        final BinderSession sdk = ApplicationDelegate.getSdk();
        assertTrue(waitFor(() -> sdk.isWebSocketConnected()));
        final AtomicReference<ClientResponse> answer = new AtomicReference<ClientResponse>();
        sdk.getClientInfo().login(UserInfo2.newBuilder().setEmail("ann@users.example").build(), new BoardListener() {
            @Override
            public void onResponse(ClientResponse response, OfflineRequest request, Object context) {
                answer.set(response);
            }
        }, "login");
        assertTrue(waitFor(() -> answer.get() != null));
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
    public void aPageTheServerAddsToTheBinderShowsInTheOpenPageView() throws Exception {
        signIn();
        PageViewFragment2 pages = content(openPageFromPagesTab(0));
        final ViewPager pager = (ViewPager) pages.getView().findViewById(R.id.pager);
        // the page view's own subscription to the binder is answered before the server's update
        assertTrue(waitFor(() -> server.count(RequestType.BOARD_REQUEST_SUBSCRIBE) == 2));
        Thread.sleep(300);

        // a new page the server marks visible (is_visible, field 55 of Page)
        ByteArrayOutputStream visible = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(visible);
        out.writeBool(55, true);
        out.flush();
        Page added = Page.newBuilder(page(12, "p-new", PageType.PAGE_TYPE_WHITEBOARD))
                .mergeFrom(visible.toByteArray()).build();
        server.broadcast(ClientResponse.newBuilder().setCode(ResponseCode.RESPONSE_SUBSCRIPTION_DATA)
                .setObject(SerializableMessage.newBuilder().setBoard(Board.newBuilder().setId("B1").setRevision(6)
                        .addPages(added).build()).build())
                .build().toByteArray());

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

        assertTrue(waitFor(() -> server.find(RequestType.BOARD_REQUEST_CREATE_PAGE_COMMENT) != null));
        Page sent = server.find(RequestType.BOARD_REQUEST_CREATE_PAGE_COMMENT).getObject().getBoard().getPagesList().get(0);
        assertEquals(11L, sent.getSequence());
        assertEquals("Looks good", sent.getCommentsList().get(0).getText());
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

        assertTrue(waitFor(() -> server.find(RequestType.BOARD_REQUEST_CREATE_PAGE_ELEMENT) != null));
        Page sent = server.find(RequestType.BOARD_REQUEST_CREATE_PAGE_ELEMENT).getObject().getBoard().getPagesList().get(0);
        assertEquals(10L, sent.getSequence());
        assertTrue(sent.getElementsList().get(0).getName().contains("<path"));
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

        assertTrue(waitFor(() -> server.find(RequestType.BOARD_REQUEST_COPY_PAGES) != null));
        SerializableMessage sent = server.find(RequestType.BOARD_REQUEST_COPY_PAGES).getObject();
        assertEquals("B2", sent.getBoard().getId());
        Board from = sent.getUserInfo().getBoardsList().get(0).getBoard();
        assertEquals("B1", from.getId());
        assertEquals(11L, from.getPagesList().get(0).getSequence());
        assertNotNull(binders.getView());
    }
}
