package com.belrazo.binder.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The meet list and meet screens decide from a meet board's session whether it is upcoming,
 * running or over (BinderHelper, MeetManager, MeetInfoFragment read these on a BoardItem).
 */
@RunWith(RobolectricTestRunner.class)
public class BoardItemMeetTest {
    private static final long HOUR = 3600000L;

    private static BoardItem meet(BoardSession session) {
        Board board = Board.newBuilder().setId("B1").setIsLive(true).addSessions(session).build();
        BoardItem item = new BoardItem(null);
        item.setBoardEntity(board);
        return item;
    }

    @Test
    public void meetGoesFromUpcomingToRunningToOver() {
        long start = System.currentTimeMillis() + HOUR;
        BoardSession.BoardSessionBuilder s = BoardSession.newBuilder()
                .setScheduledStartTime(start).setScheduledEndTime(start + HOUR);

        BoardItem scheduled = meet(s.build());
        assertTrue(scheduled.isTrialBoard());
        assertTrue(scheduled.isUpcoming());
        assertFalse(scheduled.isMeetStarted());
        assertEquals(start, scheduled.getStartTime());

        long began = System.currentTimeMillis();
        BoardItem running = meet(s.setStartTime(began).build());
        assertFalse(running.isUpcoming());
        assertTrue(running.isMeetStarted());
        assertEquals(began, running.getStartTime());

        long ended = began + 10L;
        BoardItem over = meet(s.setEndTime(ended).build());
        assertTrue(over.isEnded());
        assertFalse(over.isMeetStarted());
        assertEquals(ended, over.getEndTime());
    }

    @Test
    public void anEndedMeetShowsTheTimeItActuallyStarted() {
        long began = System.currentTimeMillis();
        BoardItem over = meet(BoardSession.newBuilder().setScheduledStartTime(began - HOUR)
                .setStartTime(began).setEndTime(began + HOUR).build());
        assertEquals(began, over.getStartTime());
    }

    @Test
    public void boardWithoutSessionIsNotAMeetInProgressAndNeedsSyncOnlyAsAMeet() {
        BoardItem meetWithoutSession = new BoardItem(null);
        meetWithoutSession.setBoardEntity(Board.newBuilder().setId("B2").setIsLive(true).build());
        assertTrue(meetWithoutSession.needsSync());
        assertFalse(meetWithoutSession.isUpcoming());

        BoardItem binder = new BoardItem(null);
        binder.setBoardEntity(Board.newBuilder().setId("B3").build());
        assertFalse(binder.needsSync());
        assertTrue(binder.isTeamBinder());
    }
}
