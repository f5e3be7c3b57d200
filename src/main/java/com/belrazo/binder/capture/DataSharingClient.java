/*
 * Sends desktop-sharing requests and receives replies over one socket connection to the configured
 * server. init stores the config and posts a task on the Reactor; connectSocket opens the socket
 * using that config, and every outgoing request is built as a DsMessage and posted to the Reactor
 * rather than written directly. Incoming bytes are parsed into DsMessage, routed by data type to
 * start, stop, join or leave handlers, and otherwise split into sharing info, cache batches, block
 * reports and session data for the MonitorListener. The dsId field ties requests together: start
 * and join record it, and stop, leave and requestCaches only send when it is set.
 */
package com.belrazo.binder.capture;

import android.graphics.Rect;
import android.util.Log;

import com.belrazo.binder.capture.DesktopTypes.BlockInfo;
import com.belrazo.binder.capture.DesktopTypes.BlockCacheEntry;
import com.belrazo.binder.capture.DesktopTypes.DsConfig;
import com.belrazo.binder.capture.DesktopTypes.MonitorInfo;
import com.belrazo.binder.capture.DesktopTypes.MouseInfo;
import com.belrazo.binder.capture.DesktopTypes.SharingInfo;
import com.belrazo.binder.capture.DsProto.CacheBatch;
import com.belrazo.binder.capture.DsProto.CacheItem;
import com.belrazo.binder.capture.DsProto.CacheType;
import com.belrazo.binder.capture.DsProto.DsDataType;
import com.belrazo.binder.capture.DsProto.DsMessage;
import com.belrazo.binder.capture.DsProto.Region2;
import com.belrazo.binder.capture.DsProto.SessionInfo;
import com.belrazo.binder.capture.DsProto.ShareState;
import com.belrazo.binder.capture.DsProto.StatsReport;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.binder.connection.ConnectionHandler;
import com.belrazo.binder.connection.SocketConnection;
import com.belrazo.binder.util.ShareCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class DataSharingClient extends StreamHandler {

	private static String logTag = DataSharingClient.class.getSimpleName();

	/**
	 * Set by init; connectSocket and buildHeaders read it, so init must run before either of them.
	 */
	private DsConfig config;
	/**
	 * Null until connectSocket opens a connection, and set back to null by release or by a
	 * disconnect in notifyStatus; sendRequest drops requests while it is null.
	 */
	private SocketConnection socket;

	/**
	 * Recorded by start and join only when the socket exists; stop and leave read it but do not
	 * clear it.
	 */
	private String dsId;

	private MonitorListener listener = null;

	public void setListener(MonitorListener monitorListener) {
		listener = monitorListener;
	}

	/**
	 * Drops the listener first so no callbacks reach it, detaches this handler from the socket,
	 * then forgets the socket so later sends are logged and skipped.
	 */
	public void release() {
		listener = null;
		if (socket != null) {
			socket.detachHandler();
		}
		socket = null;
	}

	/**
	 * Stores the sharing configuration and schedules the socket connection.
	 */
	public boolean init(DsConfig dsConfig, ShareCallback callback) {

		Log.w(logTag, "DSTpInit dsConfig=" + dsConfig.toString());

		this.config = dsConfig;

		// Returns true at once; the connection work runs later on the Reactor, so the socket may
		// still be null when start or join is called right after.
		Reactor.getInstance().postEvent(
			new CaptureStopTask(this, "initClientSocket"));

		return true;
	}

	/**
	 * Returns true only when id is non-null and a socket exists; a null id or missing socket
	 * leaves dsId unchanged and returns false.
	 */
	public boolean start(String id) {

		boolean result = false;

		Log.w(logTag, "DSStart dsId=" + id);

		if (id != null) {

			DsMessage.Builder builder = DsMessage.newBuilder();

			builder.setDataType(DsDataType.DS_DATA_START);
			builder.setDsid(id);
			builder.setToken(UUID.randomUUID().toString());

			DsMessage request = builder.build();

			Log.w(logTag, "DSStart request=" + request.toString());

			if (socket != null) {
				sendRequest(request);
				this.dsId = id;
				result = true;
			}
		}

		return result;
	}

	/**
	 * Returns true when there is no dsId, because there is nothing to stop, and false only when a
	 * dsId exists but the socket is null.
	 */
	public boolean stop() {

		boolean result = true;

		Log.w(logTag, "DSStop mDsId=" + dsId);

		if (dsId != null) {

			DsMessage.Builder builder = DsMessage.newBuilder();
			builder.setDataType(DsDataType.DS_DATA_STOP);
			builder.setDsid(dsId);
			builder.setToken(UUID.randomUUID().toString());
			DsMessage request = builder.build();

			Log.w(logTag, "DSStop request=" + request.toString());

			if (socket != null) {
				sendRequest(request);
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Always returns true, even when no socket exists and the request is never sent; in that case
	 * dsId is not recorded.
	 */
	public boolean join(String id) {

		Log.w(logTag, "DSTpJoin dsId=" + id);

		DsMessage.Builder builder = DsMessage.newBuilder();
		builder.setDataType(DsDataType.DS_DATA_JOIN);
		builder.setDsid(id);
		builder.setToken(UUID.randomUUID().toString());
		DsMessage request = builder.build();

		Log.w(logTag, "DSTpJoin request=" + request.toString());

		if (socket != null) {
			sendRequest(request);
			this.dsId = id;
		}

		return true;
	}

	/**
	 * Always returns true; nothing is sent when dsId is null or the socket is null.
	 */
	public boolean leave() {

		Log.w(logTag, "DSTpLeave mDsId=" + dsId);

		if (dsId != null) {

			DsMessage.Builder builder = DsMessage.newBuilder();
			builder.setDataType(DsDataType.DS_DATA_LEAVE);
			builder.setDsid(dsId);
			builder.setToken(UUID.randomUUID().toString());
			DsMessage request = builder.build();

			Log.w(logTag, "DSTpLeave request=" + request.toString());

			if (socket != null) {
				sendRequest(request);
			}
		}

		return true;
	}

	/**
	 * Reads blocks[0] through blocks[expectedCount - 1], so blocks must hold at least
	 * expectedCount entries; returns false without sending when dsId is null.
	 */
	public boolean requestCaches(BlockInfo[] blocks, int expectedCount) {

		boolean result = false;

		Log.w(logTag, "DSTpRequestCaches blkCnt=" + expectedCount + " mDsId="
				+ dsId);

		if (dsId != null) {

			// build request

			DsMessage.Builder builder = DsMessage.newBuilder();
			builder.setDataType(DsDataType.DS_DATA_GET_CACHES);
			builder.setToken(UUID.randomUUID().toString());
			builder.setDsid(dsId);

			int i = 0;

			while (i < expectedCount) {

				StatsReport.Builder reportBuilder = StatsReport.newBuilder();

				// Each block field is carried in a StatsReport field: blockIndex in hits, pduId in
				// misses, pos in bytesOut, cacheIndex in evictions, flags in errors and type in
				// bytesIn; handleBlockList decodes the same reports into BlockInfo.
				reportBuilder.setHits(blocks[i].blockIndex);
				reportBuilder.setMisses(blocks[i].pduId);
				reportBuilder.setBytesOut(blocks[i].pos);
				reportBuilder.setEvictions(blocks[i].cacheIndex);
				reportBuilder.setErrors(blocks[i].flags);
				reportBuilder.setBytesIn(blocks[i].type);

				Region2.Builder notiRect = Region2.newBuilder();
				Rect blocksRect = blocks[i].rect;

				notiRect.setX(blocksRect.left);
				notiRect.setY(blocksRect.top);
				// Width and height come from the edges, so a Rect of left 10, right 50, top 5,
				// bottom 25 is sent as x 10, y 5, width 40, height 20.
				notiRect.setWidth(blocksRect.right - blocksRect.left);
				notiRect.setHeight(blocksRect.bottom - blocksRect.top);

				reportBuilder.setRegion(notiRect);

				builder.addStats(reportBuilder.build());

				++i;
			}

			DsMessage request = builder.build();

			// send request

			sendRequest(request);

			result = true;
		}

		return result;
	}

	public boolean sendSharingInfo(SharingInfo info) {

		Log.w(logTag, "DSSendSharingInfo dsSharingInfo=" + info.toString()
				+ " mDsId=" + dsId);

		DsMessage.Builder builder = DsMessage.newBuilder();
		builder.setDataType(DsDataType.DS_DATA_CREATE_SHARINGINFO);
		builder.setToken(UUID.randomUUID().toString());
		builder.setDsid(dsId);

		ShareState.Builder shareStateBuilder = ShareState.newBuilder();

		// The session id is carried in the version field and the active flag in timestamp as 1 for
		// true and 0 for false.
		shareStateBuilder.setVersion(info.sessionId);
		shareStateBuilder.setTimestamp(info.active ? 1 : 0);
		shareStateBuilder.setRegion(toProtoRect(info.shareRect));

		// Only the first monitors.count entries of the monitors array are sent, so the array must
		// be at least that long.
		for (int i = 0; i < info.monitors.count; i++) {
			shareStateBuilder
					.addSessions(toProtoCache(info.monitors.monitors[i]));
		}

		builder.setShareState(shareStateBuilder.build());

		DsMessage request = builder.build();

		sendRequest(request);

		return true;
	}

	/**
	 * Converts one monitor into a SessionInfo: displayIndex goes into offsetY, orientation into
	 * offsetX, monitorId into sessionId and name into token.
	 */
	private SessionInfo toProtoCache(MonitorInfo info) {

		SessionInfo.Builder sessionInfoBuilder = SessionInfo.newBuilder();

		sessionInfoBuilder.setOffsetY(info.displayIndex);
		sessionInfoBuilder.setOffsetX(info.orientation);
		sessionInfoBuilder.setSessionId(info.monitorId);
		sessionInfoBuilder.setToken(info.name);
		sessionInfoBuilder.setRegion(toProtoRect(info.rect));

		return sessionInfoBuilder.build();
	}

	/**
	 * Uses Rect.width() and Rect.height(), which are right minus left and bottom minus top, the
	 * same result requestCaches computes by hand.
	 */
	private Region2 toProtoRect(Rect rect) {

		Region2.Builder noti = Region2.newBuilder();

		noti.setX(rect.left);
		noti.setY(rect.top);
		noti.setWidth(rect.width());
		noti.setHeight(rect.height());

		return noti.build();
	}

	/**
	 * Each cache entry becomes its own batch holding exactly one item, with cacheIndex as the
	 * batch start time and pduId as its end time.
	 */
	public boolean createCaches(ArrayList<BlockCacheEntry> cacheEntries) {

		DsMessage.Builder builder = DsMessage.newBuilder();
		builder.setDataType(DsDataType.DS_DATA_CREATE_CACHES);
		builder.setToken(UUID.randomUUID().toString());
		builder.setDsid(dsId);

		Iterator<BlockCacheEntry> iterator = cacheEntries.iterator();

		while (iterator.hasNext()) {

			BlockCacheEntry entry = iterator.next();

			CacheBatch.Builder batchBuilder = CacheBatch.newBuilder();

			batchBuilder.setStartTime(entry.cacheIndex);
			batchBuilder.setEndTime(entry.pduId);

			CacheItem.Builder itemBuilder = CacheItem.newBuilder();
			// forNumber returns null for a number with no CacheType constant; the item is then
			// sent with its type unset and the value is logged.
			CacheType type = CacheType.forNumber(entry.type1);

			if (type != null) {
				itemBuilder.setType(type);
			} else {
				Log.e(logTag, "DsCacheType = " + entry.type1);
			}

			itemBuilder.setSize(entry.dataSize1);

			// copyFrom copies the JPEG bytes into an immutable ByteString, so later changes to
			// entry.jpegData do not affect the built message.
			itemBuilder.setData(com.google.protobuf.ByteString.copyFrom(entry.jpegData));

			batchBuilder.addItems(itemBuilder.build());
			builder.addBatches(batchBuilder.build());
		}

		DsMessage request = builder.build();

		sendRequest(request);

		return true;
	}

	/**
	 * Uses the same field mapping as requestCaches but sends DS_DATA_CREATE_BLOCKS; an empty list
	 * still sends a message with no stats.
	 */
	public boolean createBlocks(ArrayList<BlockInfo> blockInfos) {

		DsMessage.Builder builder = DsMessage.newBuilder();
		builder.setDataType(DsDataType.DS_DATA_CREATE_BLOCKS);
		builder.setToken(UUID.randomUUID().toString());
		builder.setDsid(dsId);

		Iterator<BlockInfo> iterator = blockInfos.iterator();

		while (iterator.hasNext()) {

			BlockInfo info = iterator.next();

			StatsReport.Builder reportBuilder = StatsReport.newBuilder();
			reportBuilder.setHits(info.blockIndex);
			reportBuilder.setMisses(info.pduId);
			reportBuilder.setEvictions(info.cacheIndex);
			reportBuilder.setErrors(info.flags);
			reportBuilder.setBytesIn(info.type);
			reportBuilder.setBytesOut(info.pos);
			reportBuilder.setRegion(toProtoRect(info.rect));

			builder.addStats(reportBuilder.build());
		}

		DsMessage request = builder.build();

		sendRequest(request);

		return true;
	}

	/**
	 * Opens a connection only when none exists, so repeated calls keep the current socket; this
	 * object becomes the socket's handler and receives its events and data.
	 */
	final boolean connectSocket() {

		Log.w(logTag, "initClientSocket");

		if (socket == null) {
			socket = new SocketConnection();
			socket.open(config.serverAddr, this, buildHeaders());
		}

		return true;
	}

	/**
	 * Requests are not written here; each one is posted to the Reactor together with the current
	 * socket and sent later by CaptureCallbackTask.
	 */
	private void sendRequest(DsMessage request) {

		if (socket == null) {
			Log.e(logTag, "mDSClientSocket is null");
			return;
		}

		Reactor.getInstance().postEvent(
			new CaptureCallbackTask(this, "initClientSocket", socket, request));
	}

	/**
	 * Both the rosterId and the token come from the config stored by init.
	 */
	protected HashMap<String, String> buildHeaders() {

		HashMap<String, String> headers = new HashMap<String, String>();

		headers.put("User-Agent", "Belrazo-DS:Android");
		headers.put("Cookie", config.rosterId);
		headers.put("Authorization", config.token);

		return headers;
	}

	@Override
	public void notifyEvent(ConnectionEvent message, ConnectionHandler context) {

		Log.w(logTag, "onConnect reason=" + message);

		if (listener != null) {
			listener.onOpened();
		}

	}

	@Override
	public void notifyStatus(ConnectionEvent status, ConnectionHandler context) {

		Log.w(logTag, "onDisconnect reason=" + status);

		if (listener != null) {
			listener.onClosed(status.ordinal());
		}

		// Dropping the socket after a disconnect lets a later connectSocket call open a new
		// connection.
		socket = null;
	}

	@Override
	public void handleData(byte[] data, ConnectionHandler context) {

		try {
			// If the bytes are not a valid DsMessage, the stack trace is printed and the message
			// is dropped, with no listener callback.
			DsMessage response = DsMessage.parseFrom(data);
			handleDataResponse(response);
		} catch (com.google.protobuf.InvalidProtocolBufferException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Start, stop, join and leave replies go to their handlers whatever their code; all other
	 * types reach onNotificationResp only when the code is DS_CODE_SUCCESS.
	 */
	private void handleDataResponse(DsMessage response) {

		switch (response.getDataType()) {

		case DS_DATA_START:
			onStartedResp(response);
			break;

		case DS_DATA_STOP:
			onStopResp(response);
			break;

		case DS_DATA_JOIN:
			onJoinedResp(response);
			break;

		case DS_DATA_LEAVE:
			onLeftResp(response);
			break;

		default:

			if (response.getCode() != DsProto.DsCode.DS_CODE_SUCCESS) {
				Log.e(logTag,
					"handleDataResponse error, type=" + response.getDataType()
						+ " code=" + response.getCode());
			} else {
				onNotificationResp(response);
			}

			break;
		}
	}

	private void onStartedResp(DsMessage response) {

		Log.d(logTag, "onStartedResp code=" + response.getCode());

		// A successful start is reported as 0, any other code as its enum ordinal.
		if (response.getCode() == DsProto.DsCode.DS_CODE_SUCCESS) {
			listener.onStarted(0);
		} else {
			listener.onStarted(response.getCode().ordinal());
		}
	}

	private void onStopResp(DsMessage response) {

		Log.d(logTag, "onStopResp code=" + response.getCode());

		if (listener != null) {
			listener.onStopped();
		}
	}

	private void onJoinedResp(DsMessage response) {

		Log.w(logTag, "onJoinedResp code=" + response.getCode());

		if (response.getCode() == DsProto.DsCode.DS_CODE_SUCCESS) {
			listener.onJoined(0);
		} else {
			listener.onJoined(response.getCode().ordinal());
		}
	}

	private void onLeftResp(DsMessage response) {

		Log.w(logTag, "onLeftResp code=" + response.getCode());

		listener.onLeft();
	}

	/**
	 * One message may carry several parts, so each present part is handled in turn: sharing info,
	 * then cache batches, then block reports, then session data.
	 */
	private void onNotificationResp(DsMessage response) {

		if (response.hasShareState()) {
			handleSharingInfo(response);
		}

		if (response.getBatchesCount() > 0) {
			handleCacheList(response);
		}

		if (response.getStatsCount() > 0) {
			handleBlockList(response);
		}

		if (response.hasSession()) {
			handleMouseInfo(response);
		}
	}

	private void handleSharingInfo(DsMessage response) {

		Log.w(logTag, "onSharingInfo");

		ShareState shareState = response.getShareState();

		SharingInfo info = new SharingInfo();
		info.parse(shareState);

		if (listener != null) {
			listener.applySession(info);
		}
	}

	private void handleCacheList(DsMessage response) {

		int count = response.getBatchesCount();

		if (count <= 0 || listener == null) {
			return;
		}

		BlockCacheEntry[] entries = new BlockCacheEntry[count];

		for (int i = 0; i < count; i++) {
			entries[i] = new BlockCacheEntry(response.getBatches(i));
		}

		listener.pushTiles(entries, count);
	}

	/**
	 * Replies to a DS_DATA_GET_CACHES request go to removeBlocks, and block lists on any other
	 * message type go to pushBlocks.
	 */
	private void handleBlockList(DsMessage response) {

		int count = response.getStatsCount();

		if (count <= 0 || listener == null) {
			return;
		}

		BlockInfo[] blocks = new BlockInfo[count];

		for (int i = 0; i < count; i++) {
			blocks[i] = new BlockInfo(response.getStats(i));
		}

		if (response.getDataType() == DsDataType.DS_DATA_GET_CACHES) {
			listener.removeBlocks(blocks, count);
		} else {
			listener.pushBlocks(blocks, count);
		}
	}

	private void handleMouseInfo(DsMessage response) {

		Log.w(logTag, "onMouseInfo");

		DsProto.Session session = response.getSession();

		MouseInfo mouseInfo = new MouseInfo(session);

		if (listener != null) {
			listener.handleStatus(mouseInfo);
		}
	}

	/**
	 * A connection timeout is reported to the listener as onProxyAuthFailed.
	 */
	@Override
	public void handleTimeout(ConnectionHandler connection) {

		Log.w(logTag, "onProxyAuthFailed");

		if (listener != null) {
			listener.onProxyAuthFailed();
		}
	}
}
