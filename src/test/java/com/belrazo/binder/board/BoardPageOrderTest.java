package com.belrazo.binder.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrazo.binder.cache.OfflineRequestQueue;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.Todo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A board model (BoardPageList, the base of BoardCache) takes the board's state from the offline
 * request queue the session hands it (onKeyQueue) and lists the pages in page-number order,
 * keeping the pages of one group together at the place of the group's first page.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardPageOrderTest {

    private static Page page(String uuid, String number, String group) {
        Page.PageBuilder b = Page.newBuilder().setClientUuid(uuid).setPageNumberText(number);
        if (group != null) {
            b.setGroupId(group);
        }
        return b.build();
    }

    private static List<String> pageOrder(BoardPageList board) {
        List<String> uuids = new ArrayList<String>();
        for (int i = 0; i < board.getPageCount(); i++) {
            uuids.add(board.getPageUuid(i));
        }
        return uuids;
    }

    @Test
    public void pagesAreOrderedByNumberWithGroupsKeptTogether() {
        Board board = Board.newBuilder().setId("B1")
                .addPages(page("A", "300", null))
                .addPages(page("B", "100", "g"))
                .addPages(page("C", "200", null))
                .addPages(page("D", "400", "g"))
                .build();
        OfflineRequestQueue state = new OfflineRequestQueue();
        state.resetState(SerializableMessage.newBuilder().setBoard(board).build());

        BoardPageList model = new BoardPageList(null);
        model.onKeyQueue("B1", state);

        assertEquals(Arrays.asList("B", "D", "C", "A"), pageOrder(model));
        assertNull(model.getPageUuid(4));
    }

    @Test
    public void aToDoWithAnUnreadableScoreLeavesTheOtherToDosListed() {
        Board board = Board.newBuilder().setId("B1")
                .addTodos(Todo.newBuilder().setClientUuid("T1").setScore("high"))
                .addTodos(Todo.newBuilder().setClientUuid("T2").setScore("2"))
                .build();
        OfflineRequestQueue state = new OfflineRequestQueue();
        state.resetState(SerializableMessage.newBuilder().setBoard(board).build());

        BoardPageList model = new BoardPageList(null);
        model.onKeyQueue("B1", state);

        assertEquals(1, model.indexOfTodo("T2"));
    }

    /** A page added and deleted at once: the delete is sent once the server has the upload. */
    @Test
    public void aPageDeletedWhileItsUploadIsOutIsDeletedNext() {
        OfflineRequestQueue queue = new OfflineRequestQueue();
        queue.resetState(SerializableMessage.newBuilder().setBoard(Board.newBuilder().setId("B1")).build());
        SerializableMessage pageP = SerializableMessage.newBuilder()
                .setBoard(Board.newBuilder().setId("B1").addPages(page("P", "100", null))).build();
        OfflineRequest upload = OfflineRequest.newBuilder().setSequence("1")
                .setType(RequestType.BOARD_REQUEST_UPLOAD_PAGE).setObject(pageP).build();
        queue.enqueueRequest(upload, SerializableMessage.newBuilder());
        assertEquals("1", queue.nextRequest().getSequence());

        queue.enqueueRequest(OfflineRequest.newBuilder().setSequence("2")
                .setType(RequestType.BOARD_REQUEST_DELETE_PAGE).setObject(pageP).build(), SerializableMessage.newBuilder());
        queue.confirmRequest(upload, SerializableMessage.newBuilder());
        assertEquals("2", queue.nextRequest().getSequence());
    }
}
