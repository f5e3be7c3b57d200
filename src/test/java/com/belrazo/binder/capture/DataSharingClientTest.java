package com.belrazo.binder.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrazo.binder.capture.DsProto.DsCode;
import com.belrazo.binder.capture.DsProto.DsDataType;
import com.belrazo.binder.capture.DsProto.DsMessage;
import com.belrazo.binder.capture.DsProto.StatsReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Desktop sharing: frames from the sharing server reach the monitor view through the client. */
@RunWith(RobolectricTestRunner.class)
public class DataSharingClientTest {

    private final List<String> calls = new ArrayList<>();
    private DesktopTypes.BlockInfo[] lastBlocks;

    private final MonitorListener monitor = new MonitorListener() {
        public void onProxyAuthFailed() { calls.add("reset"); }
        public boolean applySession(DesktopTypes.SharingInfo info) { calls.add("session"); return true; }
        public boolean onStarted(int code) { calls.add("started " + code); return true; }
        public boolean removeBlocks(DesktopTypes.BlockInfo[] b, int n) { lastBlocks = b; calls.add("remove " + n); return true; }
        public boolean pushTiles(DesktopTypes.BlockCacheEntry[] e, int n) { calls.add("tiles " + n); return true; }
        public boolean pushBlocks(DesktopTypes.BlockInfo[] b, int n) { lastBlocks = b; calls.add("push " + n); return true; }
        public boolean onClosed(int id) { return true; }
        public boolean onJoined(int code) { calls.add("joined " + code); return true; }
        public boolean handleStatus(DesktopTypes.MouseInfo m) { calls.add("mouse"); return true; }
        public boolean onOpened() { return true; }
        public boolean onStopped() { calls.add("stopped"); return true; }
        public boolean onLeft() { calls.add("left"); return true; }
    };

    private DataSharingClient client() {
        DataSharingClient c = new DataSharingClient();
        c.setListener(monitor);
        return c;
    }

    private static byte[] frame(DsDataType type, DsCode code, StatsReport... stats) {
        DsMessage.Builder b = DsMessage.newBuilder().setDataType(type).setCode(code);
        for (StatsReport s : stats) {
            b.addStats(s);
        }
        return b.buildPartial().toByteArray();
    }

    @Test
    public void startAndJoinRepliesReportZeroOnSuccessElseTheCodeOrdinal() {
        DataSharingClient c = client();
        c.handleData(frame(DsDataType.DS_DATA_START, DsCode.DS_CODE_SUCCESS), null);
        c.handleData(frame(DsDataType.DS_DATA_JOIN, DsCode.DS_CODE_INVALID_DSID), null);
        c.handleData(frame(DsDataType.DS_DATA_STOP, DsCode.DS_CODE_SUCCESS), null);

        assertEquals("[started 0, joined 3, stopped]", calls.toString());
    }

    @Test
    public void blocksAreRemovedForGetCachesRepliesAndPushedOtherwise() {
        StatsReport block = StatsReport.newBuilder().setHits(7).setMisses(2).buildPartial();
        DataSharingClient c = client();

        c.handleData(frame(DsDataType.DS_DATA_CREATE_BLOCKS, DsCode.DS_CODE_SUCCESS, block), null);
        assertEquals(7, lastBlocks[0].blockIndex);
        assertEquals(2, lastBlocks[0].pduId);
        c.handleData(frame(DsDataType.DS_DATA_GET_CACHES, DsCode.DS_CODE_SUCCESS, block, block), null);

        assertEquals("[push 1, remove 2]", calls.toString());
    }

    @Test
    public void failedNotificationsAndBrokenFramesAreDropped() {
        StatsReport block = StatsReport.newBuilder().setHits(1).buildPartial();
        DataSharingClient c = client();

        c.handleData(frame(DsDataType.DS_DATA_CREATE_BLOCKS, DsCode.DS_CODE_ERROR, block), null);
        c.handleData(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff}, null);

        assertEquals(0, calls.size());
        assertNull(lastBlocks);
    }
}
