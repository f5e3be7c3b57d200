package com.belrazo.binder.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A board model hands its listener's callbacks to the main thread through
 * MainThreadSessionListener (BoardCache.loadBoard wraps the caller's listener in it), and a board
 * list hands its callbacks on through ListenerDispatcher (BoardListController.addListener).
 */
@RunWith(RobolectricTestRunner.class)
public class BoardListenerRelayTest {

    /** Records the board callbacks that arrive. */
    static class BoardRecorder implements BoardListener {
        final List<String> calls = new ArrayList<String>();
        final List<Object> args = new ArrayList<Object>();

        @Override
        public void onPageAdded(PageAssets page) {
            calls.add("onPageAdded");
            args.add(page);
        }

        @Override
        public void onItemRemoved(PageItem item) {
            calls.add("onItemRemoved");
            args.add(item);
        }

        @Override
        public void onCleared() {
            calls.add("onCleared");
            args.add(null);
        }
    }

    /** Records the board list callbacks that arrive. */
    static class ListRecorder implements MeetBoardCallback {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onItemAdded(Category item) {
            calls.add("onItemAdded");
        }

        @Override
        public void onSyncError(int code, String message) {
            calls.add("onSyncError " + code);
        }

        @Override
        public void onSyncFailed(int code, String message) {
            calls.add("onSyncFailed " + code);
        }
    }

    @Test
    public void boardCallbacksArriveOnTheMainThreadUnderTheirOwnNames() {
        BoardRecorder target = new BoardRecorder();
        MainThreadSessionListener relay = new MainThreadSessionListener(target);
        PageAssets page = new PageAssets(null);
        PageItem comment = new PageItem(null);

        relay.onPageAdded(page);
        relay.onItemRemoved(comment);
        relay.onCleared();
        // posted to the main thread, not called in place
        assertTrue(target.calls.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onPageAdded", "onItemRemoved", "onCleared"), target.calls);
        assertSame(page, target.args.get(0));
        assertSame(comment, target.args.get(1));
    }

    @Test
    public void callbacksQueuedBeforeTheListenerIsDetachedAreDropped() {
        BoardRecorder target = new BoardRecorder();
        MainThreadSessionListener relay = new MainThreadSessionListener(target);

        relay.onPageAdded(new PageAssets(null));
        relay.setListener(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(target.calls.isEmpty());
    }

    @Test
    public void boardListCallbacksKeepSyncErrorAndSyncFailureApart() {
        ListRecorder target = new ListRecorder();
        ListenerDispatcher dispatcher = new ListenerDispatcher(target);

        dispatcher.onItemAdded(new Category());
        dispatcher.onSyncFailed(1, "a");
        dispatcher.onSyncError(2, "b");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onItemAdded", "onSyncFailed 1", "onSyncError 2"), target.calls);
    }

    /** Takes a board's to-do events under the names BoardPresenter implements (DataMessage 115-118). */
    static class TaskListRecorder implements BoardListener {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onResourceFileAdded(ResourceItem item) {
            calls.add("added");
        }

        @Override
        public void onResourceFileRenamed(ResourceItem item) {
            calls.add("updated");
        }

        @Override
        public void onResourceFileDeleted(ResourceItem item) {
            calls.add("removed");
        }

        @Override
        public void onResourcesSynced() {
            calls.add("reordered");
        }
    }

    @Test
    public void aBoardsToDoEventsReachTheTaskListListener() {
        TaskListRecorder target = new TaskListRecorder();
        MainThreadSessionListener relay = new MainThreadSessionListener(target);

        // the names BoardCache reports a to-do under as the server's board changes
        relay.onTodoAdded(null);
        relay.onTodoUpdated(null);
        relay.onTodoRemoved(null);
        relay.onTodosChanged();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("added", "updated", "removed", "reordered"), target.calls);
    }
}
