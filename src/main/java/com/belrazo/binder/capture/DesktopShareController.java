package com.belrazo.binder.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.belrazo.binder.MainThreadPoster;
import com.belrazo.binder.capture.DesktopTypes.BlockCacheEntry;
import com.belrazo.binder.capture.DesktopTypes.BlockInfo;
import com.belrazo.binder.capture.DesktopTypes.BlockSize;
import com.belrazo.binder.capture.DesktopTypes.CursorUpdate;
import com.belrazo.binder.capture.DesktopTypes.DsConfig;
import com.belrazo.binder.capture.DesktopTypes.FrameBuffer;
import com.belrazo.binder.capture.DesktopTypes.MonitorInfo;
import com.belrazo.binder.capture.DesktopTypes.MouseInfo;
import com.belrazo.binder.capture.DesktopTypes.SharingInfo;
import com.belrazo.binder.util.ShareCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DesktopShareController implements MonitorListener, ScreenCapture.CaptureCallback {
	final static String TAG = DesktopShareController.class.getSimpleName();
	static DesktopShareController instance = null;

	public static DesktopShareController getInstance(){
		if(instance == null){
			instance = new DesktopShareController();
		}
		if(instance.releasing) {
			DesktopShareController.releaseInstance(null);
			return null;
		}
		return instance;
	}
	
	public static boolean releaseInstance(ReleaseListener releaseListener){
		if(instance == null) {
			return true;
		}
		if(instance.releasing) {
			return false;
		}
		instance.releasing = true;
		if (instance.releaseResources()) {
			instance.releasing = false;
			instance = null;
			return true;
		} else {
			instance.releaseListener = releaseListener;
			return false;
		}
	}
	
	public enum DsState {
		DS_NOT_INIT,
		DS_JOINED,
		DS_JONING,
		DS_STARTED,
		DS_STARTING,
		DS_STOPING,
		DS_PROXY_AUTH_FAILED,
	}

	DsConfig config;
	DsState state;
	DataSharingClient session;
	DsListener listener;
	ReleaseListener releaseListener;
	
	private ScreenCapture capturer;

	private int monitorCount;
	private MonitorData[] monitorSurfaces;
	private BlockCache blockCache;
	private PushBlockList blockTracker;
	private byte[] jpegBuffer;
	private int[] pixelBuffer;
	private byte[] blockBuffer;
	private SharingInfo sharingInfo;
	private MouseInfo mouseInfo;
	private CursorUpdate cursorUpdate;

	boolean releasing;
	private int requestSeq;
	
	private DesktopShareController() {
		Log.d(TAG, "DSEngineController");
		
		initFields();
	}

	private void initFields(){
		monitorCount = 0;
		monitorSurfaces = new MonitorData[16];
		
		blockCache = new BlockCache();

		blockTracker = new PushBlockList();

		jpegBuffer = new byte[16384];
		pixelBuffer = new int[16384];
		blockBuffer = new byte[65536];
		
		mouseInfo = new MouseInfo();
		cursorUpdate = null;
		releasing = false;
		requestSeq = 0;
		state = DsState.DS_NOT_INIT;
	}
	
	public void setListener(DsListener listener) {
		this.listener = listener;
	}

	private boolean releaseResources(){
		Log.w(TAG, "releaseMe start");
		if (!stopDesktopShare()) {
			Log.w(TAG, "releaseMe need wait to stop DS");
			return false;
		}
		ScreenCapture.release();
		listener = null;
		releaseSession();
		blockCache = null;
		blockTracker = null;
		monitorSurfaces = null;
		config = null;
		return true;
	}
	
	private void releaseSession(){
		if (session != null) {
			session.setListener(null);
			session.release();
			session = null;
		}
	}

	public boolean isInitialized() {
		return state != DsState.DS_NOT_INIT;
	}

	public boolean isStarted() {
		return state == DsState.DS_STARTED;
	}

	public boolean stopDesktopShare() {
		Log.w(TAG, "stopDesktopShare ");
		state = DsState.DS_NOT_INIT;
		if (config == null) {
			// Didn't init at all
			return true;
		}
		boolean stopped = false;
		if (config.isHost) {
			stopSharing();
			stopped = stopCapture();
		} else {
			stopped = leaveSession();
			
		}
		return stopped;
	}

	private void stopSharing(){
		Log.w(TAG, "stopDS mState=" + state);

		if (state != DsState.DS_STOPING) {
			if (session != null){
				session.stop();
			}
			state = DsState.DS_STOPING;
		}
	}
	
	public void syncMonitors() {
		if ((sharingInfo != null) && (monitorSurfaces != null)) {
			for (int i = 0; i < sharingInfo.monitors.count && i < monitorSurfaces.length; i++) {
				MonitorData monDataEntry = monitorSurfaces[i];
				if (monDataEntry != null && listener != null && !config.isHost) {
					listener.onMonitorBlocks(monDataEntry.screenInfo, monDataEntry.getPixels());
					listener.onCursorUpdate(cursorUpdate);
				}
			}
		}
	}

	public boolean joinSession(DsConfig dsConfig, ShareCallback callback) {
		Log.d(TAG, "JoinDS dsConfig=" + dsConfig.toString());
		config = dsConfig;
		if (session == null){
			session = new DataSharingClient();
			session.setListener(this);
		}
		if (session != null) {
			session.init(dsConfig, callback);
		}
		state = DsState.DS_JONING;
		return true;
	}

	public boolean startSharing(DsConfig dsConfig, ShareCallback callback) {
		Log.d(TAG, "StartDS dsConfig=" + dsConfig.toString());
		config = dsConfig;
		if (capturer == null) {
			capturer = ScreenCapture.getInstance(this);
		}
		if (session == null){
			session = new DataSharingClient();
			session.setListener(this);
		}
		if (session != null) {
			session.init(dsConfig, callback);
		}
		state = DsState.DS_STARTING;
		return true;
	}
	
	private boolean leaveSession() {
		Log.w(TAG, "Leave DS ");
		if (session != null) {
			return session.leave();
		}
		return true;
	}

	/***********************Client interface********************************/

	@Override
	public boolean onOpened() {
		Log.w(TAG, "OnOpened");
		if (session != null && config != null) {
			MainThreadPoster.getInstance().post(new NotifyResultTask(this));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onClosed(int errorCode) {
		Log.w(TAG, "OnClosed errCode=" + errorCode);
		MainThreadPoster.getInstance().post(new ResetStateTask(this));
		return true;
	}

	@Override
	public boolean onStarted(int errorCode) {
		Log.w(TAG, "OnDSTpStart errCode=" + errorCode);
		if (listener != null) {
			if (errorCode > 0) {
				MainThreadPoster.getInstance().post(new ResetStateAltTask(this));
			} else {
				MainThreadPoster.getInstance().post(new StartedStateTask(this));
			}
		}
		return true;
	}

	@Override
	public boolean onStopped() {
		Log.w(TAG, "OnDSTpStop");
		MainThreadPoster.getInstance().post(new ResetStateRetryTask(this));
		return true;
	}

	@Override
	public boolean onJoined(int errorCode) {
		Log.w(TAG, "OnDSTpJoin errCode=" + errorCode);
		if (listener != null) {
			MainThreadPoster.getInstance().post(new JoinResultTask(this, errorCode));
		}
		return true;
	}

	@Override
	public boolean onLeft() {
		Log.w(TAG, "OnDSTpLeave");
		MainThreadPoster.getInstance().post(new ClearStateTask(this));
		return true;
	}

	@Override
	public boolean applySession(SharingInfo info) {
		Log.w(TAG, "OnDSTpSharingInfo dsSharingInfo=" + info);
		clearMonitors();
		blockTracker.clear();
		sharingInfo = info;
		for (int i = 0; i < info.monitors.count && i < monitorSurfaces.length; i++) {
			MonitorData monitorData = monitorSurfaces[i];
			Log.e(TAG, "OnDSTpSharingInfo i=" + i + " monInfo=" + info.monitors.monitors[i].toString());
			if (monitorData == null) {
				monitorSurfaces[i] = new MonitorData(info.monitors.monitors[i]);
			} else {
				monitorSurfaces[i].setScreenInfo(info.monitors.monitors[i]);
			}

			MonitorData monitor = monitorSurfaces[monitorCount];

			if (listener != null && !config.isHost) {
				MainThreadPoster.getInstance().post(new NotifySharingEntryTask(this, monitor));
			}

			monitorCount++;
			if (monitorCount >= 16) {
				break;
			}
		}
		return true;
	}

	@Override
	public boolean pushTiles(BlockCacheEntry[] blocks, int count) {
		for (int i = 0; i < count; i++) {
			blockCache.put(blocks[i]);
		}
		return true;
	}
	
	@Override
	public boolean pushBlocks(BlockInfo[] blocks, int count) {
		BlockInfo[] missed = new BlockInfo[count];
		int missedCount = 0;
		for (int i = 0; i < count; i++) {
			BlockInfo block = blocks[i];
			blockTracker.updateBlock(block);
			if (blockCache.getBlock(block.cacheIndex, block.flags) == null) {
				boolean addNew = true;
				for (int j = 0; j < missedCount; j++) {
					BlockInfo missItem = missed[j];
					if (missItem.flags == block.flags && missItem.cacheIndex == block.cacheIndex) {
						addNew = false;
						break;
					}
				}
				if (addNew) {
					missed[missedCount] = block;
					missedCount++;
				}
			}
		}
		if (missedCount > 0 && session != null) {
			Log.w(TAG, "OnDSTpBlocks miss blocks=" + missedCount);
			if (!session.requestCaches(missed, missedCount)) {
				Log.e(TAG, "OnDSTpBlocks failed to request missed blocks");
			} 
		} else {
			refreshUpdatedRegions();
		}
		updatePendingBlocks();
		return true;
	}

	private void updatePendingBlocks() {
		if (blockTracker != null && blockCache != null) {
			for (int i = 0; i < blockTracker.size(); i++) {
				BlockInfo info = blockTracker.getBlock(i);
				blockCache.touchBlock(info.cacheIndex);
			}
		}
	}
	
	private boolean refreshUpdatedRegions() {
		Rect updateRect = new Rect(0, 0, 0, 0);
		for (int i = 0; i < blockTracker.size(); i++) {
			BlockInfo info = blockTracker.getBlock(i);
			if (info != null && blockCache.getBlock(info.cacheIndex, info.flags) == null) {
				if (info.cacheIndex != 0 || info.flags != 0) {
					Log.e(TAG, "AttendeeCheckPendingKeyframe have pending request, block=" + info.toString());
					return false;
				}
			}
		}
		for (int i = 0; i < blockTracker.size(); i++) {
			BlockInfo info = blockTracker.getBlock(i);
			if (info.type == 0 || info.flags == 0 || info.cacheIndex == 0) {
				continue;
			}
			MonitorData monitor = findMonitorById(info.type);
			if (monitor == null) {
				Log.w(TAG, "Not this monitor");
				continue;
			}

			BlockCacheEntry blockCache1 = blockCache.getBlock(info.cacheIndex, info.flags);
			if (blockCache1 != null) {
				updateMonitorPixels(blockCache1, monitor, info.rect);
			}
			
			Rect rect = new Rect(info.rect);
			monitor.offsetToScreen(rect);
			if (rect.left == 0 && rect.right == 0 && rect.top == 0 && rect.bottom == 0) {
				Log.w(TAG, "Empty update block RECT");
			}
			if (i == 0) {
				updateRect = rect;
			} else {
				updateRect.union(rect);
			}
		}
		blockTracker.reset();
		if (updateRect.right - updateRect.left == 0 || updateRect.bottom - updateRect.top == 0) {
			Log.w(TAG, "update Rect is zero");
			return true;
		}
		for (int i = 0; i < monitorCount; i++) {
			Rect rcUpdate = new Rect(updateRect);
			rcUpdate.intersect(monitorSurfaces[i].screenInfo.rect);
			monitorSurfaces[i].offsetFromScreen(rcUpdate);
			MonitorData monData = monitorSurfaces[i];

			Log.d(TAG, "AttendeeCheckPendingKeyframe ready to update UI");
			MainThreadPoster.getInstance().post(new NotifyRectUpdateTask(this, monData, rcUpdate));
		}
		return true;
	}
	
	private MonitorData findMonitorById(int monitorId) {

		for (int i = 0; i < monitorCount; i++) {
			if(monitorSurfaces[i].screenInfo.monitorId == monitorId) {
				return monitorSurfaces[i];
			}
		}

		return null;
	}

	private void clearMonitors() {
		for (int i = 0; i < monitorCount; i++) {
			MonitorData monitorData = monitorSurfaces[i];
			MonitorInfo monitorInfo = new MonitorInfo(monitorData.screenInfo);
			if (listener != null) {
				MainThreadPoster.getInstance().post(new PostBlockTask(this, monitorInfo));
			}
		}
		monitorCount = 0;
	}
	
	private boolean updateMonitorPixels(BlockCacheEntry blockCache, MonitorData monData, Rect rcUpdate) {

		int[] bmpBuf = null;

		if (blockCache.type1 != 10) {
			Log.w(TAG, "The data isn't JPEG");
		} else {
			blockCache.packet.getItems(0).getData().copyTo(jpegBuffer, 0);
			Bitmap mBitmap = BitmapFactory.decodeByteArray(jpegBuffer, 0, blockCache.dataSize1);
			bmpBuf = pixelBuffer;
			mBitmap.getPixels(bmpBuf, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mBitmap.recycle();
		}

		if ((bmpBuf != null) && (monData != null)) {
			if (!monData.copyRegion(bmpBuf, rcUpdate)) {
				Log.e(TAG, "Update Mointor Dta Failed");
			} else {
				return true;
			}
		} else {
			Log.e(TAG, "pBmpBuf is null or pMonitorData is null");
		}

		return false;
	}

	@Override
	public boolean removeBlocks(BlockInfo[] blocks, int count) {
		if (count == 1 && blocks[0].pos == 0) {
			Log.w(TAG, "Mouse cache come back");
			sendPendingMouseInfo();
		} else {
			refreshUpdatedRegions();
		}

		return true;
	}

	@Override
	public boolean handleStatus(MouseInfo cursor) {
		if (cursor.cursorType == 0 && cursor.pduId == 0) {
			if (listener != null) {
				cursorUpdate = null;
				MainThreadPoster.getInstance().post(new NotifyNullCacheTask(this));
			}
			return true;
		}

		if(mouseInfo.pduId == cursor.pduId || cursor.pduId == 0 ){
			mouseInfo = cursor;
			CursorUpdate update = new CursorUpdate();
			update.monitorId = cursor.cursorType;
			update.position = cursor.hotSpot;
			cursorUpdate = update;
			MainThreadPoster.getInstance().post(new DispatchInfoTask(this, update));
			
			return true;
		}

		mouseInfo = cursor;
		
		if(sendPendingMouseInfo())
			return true;
		
		BlockInfo[] blocks = new BlockInfo[1];
		blocks[0] = new BlockInfo();
		blocks[0].blockIndex = 0;
		blocks[0].pduId = 0;
		blocks[0].pos = 0;
		int right = (int) (cursor.hotSpot.x + cursor.hotSpotSize.width);
		int bottom = (int) (cursor.hotSpot.y + cursor.hotSpotSize.height);
		Rect blockRect = new Rect(cursor.hotSpot.x, cursor.hotSpot.y, right, bottom);
		blocks[0].rect = blockRect;
		blocks[0].flags = cursor.pduId;
		blocks[0].cacheIndex = cursor.blkIndex;
		DataSharingClient session = this.session;
		if (session != null) {
			Log.w(TAG, "OnDSTpMouseInfo reqyest cursor");
			session.requestCaches(blocks, 1);
		}
		
		return false;
	}

	boolean sendPendingMouseInfo() {
		
		BlockCacheEntry data = blockCache.getBlock(mouseInfo.blkIndex, mouseInfo.pduId);
		if (data == null) {
			Log.e(TAG, "AttendeeCheckPendingMouseInfo not found");
			return false;
		}
		
		CursorUpdate update = new CursorUpdate();
		update.monitorId = mouseInfo.cursorType;
		update.position = mouseInfo.hotSpot;
		update.shape.size = mouseInfo.hotSpotSize;
		update.shape.hotSpot = mouseInfo.position;
		update.shape.width = data.type1;
		update.shape.height = data.dataSize1;

		data.packet.getItems(0).getData().copyTo(jpegBuffer, 0);
		update.shape.imageData = jpegBuffer;
		
		if (listener != null) {
			cursorUpdate = update;
			MainThreadPoster.getInstance().post(new DispatchPayloadTask(this, update));
		}
		
		return true;
	}

	public void changeView(View sharedView){
		Log.w(TAG, "onViewChanged sharedView=" + sharedView);
		if(capturer != null){
			capturer.setSharedView(sharedView);
		}
		else {
			startCapture(sharedView);
		}
	}
	
	public boolean startCapture(View sharedView){
		Log.w(TAG, "startCapture");
		if(capturer == null) {
			return false;
		}
		return capturer.startCapture(sharedView);
	}

	public boolean stopCapture() {
		Log.w(TAG, "stopCapture");
		if(capturer != null) {
			if(capturer.stopCapture()) {
				capturer.setCallback(null);
				capturer = null;
			} else {
				return false;
			}
		}
		return true;
	}

	public void pauseCapture() {
		Log.w(TAG, "pauseCapture");
		if(capturer != null) {
			capturer.setPaused(true);
		}
	}
	
	public void resumeCapture() {
		if(capturer != null) {
			capturer.setPaused(false);
		}
	}
	
	@Override
	public void onCaptureStopped() {
		Log.w(TAG, "onDSCaptureStopped");
		MainThreadPoster.getInstance().post(new ResetSessionTask(this));
	}

	@Override
	public void onScreenUpdate(SharingInfo info) {
		Log.w(TAG, "onDSKeSharingInfo sharingInfo=" + info.toString());
		applySession(info);
		session.sendSharingInfo(info);
	}

	@Override
	public void onFrame(FrameBuffer buffer) {
		Log.w(TAG, "onDSKeScreenData");
		
		BlockCache cacheMap = blockCache;
		PushBlockList blockList = blockTracker;
		DataSharingClient session = this.session;
		if (cacheMap == null || blockList == null || session == null) {
			return;
		}
		
		MonitorData monitorData = findMonitorById(buffer.index);
		if (monitorData == null) {
			return;
		}
		
		if(!monitorData.updateScreenData(buffer)){
			Log.e(TAG, "onDSKeScreenData update screen data failed!");
			return;
		}
			
		int screenWidth = monitorData.screenInfo.rect.width();
		int screenHeight = monitorData.screenInfo.rect.height();
		
		ArrayList<BlockCacheEntry> cacheList = new ArrayList<BlockCacheEntry>();
		ArrayList<BlockInfo> blockInfos = new ArrayList<BlockInfo>();
		
		Rect rcAlign = new Rect(buffer.screenRect);
		alignRect(buffer.dirtyRect, sharingInfo.blockSize, rcAlign);

		for (int top = rcAlign.top; top < rcAlign.bottom; top +=  sharingInfo.blockSize.height) {
			for (int left = rcAlign.left; left < rcAlign.right; left +=  sharingInfo.blockSize.width) {
				if (releasing) {
					Log.w(TAG, "onDSKeScreenData engine is releasing, quit");
					return;
				}
				Rect blockRect = blockRect(screenWidth, screenHeight, top, left);
				byte[] md5 = cacheMap.digestRegion(monitorData, blockRect, blockBuffer, pixelBuffer);
				BlockCacheEntry entry = cacheMap.findByDigest(md5);
				
				if (entry == null) {
					Log.e(TAG, " onDSKeScreenData Can't find cache for MD5=" + md5 + " blockRect=" + blockRect.toString());
					return;
				}
				
				int index = computeBlockId(monitorData.screenInfo.monitorId, blockRect, sharingInfo.blockSize);
				if (entry.pduId == 0) {
					byte[] jpegData = compressBlock(monitorData, blockRect, index);
					if (jpegData != null) {
						entry.type1 = 10;
						entry.pduId = nextRequestId();
						entry.dataSize1 = jpegData.length;
						entry.jpegData = jpegData;
					}
					
					cacheList.add(entry);
				}
			
				if(!blockList.containsBlock(index, entry.pduId)){
					int requestId = nextRequestId();
					BlockInfo blockInfo = blockList.obtainBlock(monitorData.screenInfo.monitorId, requestId, index, blockRect, entry.cacheIndex, entry.pduId);
					if(blockInfo == null){
						return;
					}
					blockInfos.add(blockInfo);
				}
			}
		}
		
		if (releasing) {
			return;
		}
	
		if (cacheList.size() > 0) {
			session.createCaches(cacheList);
		}
		updatePendingBlocks();
		if (blockInfos.size() > 0) {
			session.createBlocks(blockInfos);
		}
	}
		
	private Rect blockRect(int screenWidth, int screenHeight, int top, int left) {
		Rect blockRect = new Rect();
		blockRect.left = left;
		blockRect.top = top;
		blockRect.right = blockRect.left + (int)sharingInfo.blockSize.width;
		blockRect.bottom = blockRect.top + (int)sharingInfo.blockSize.height;
		if (blockRect.right > screenWidth) {
			blockRect.right = screenWidth;
		}
		if (blockRect.bottom > screenHeight) {
			blockRect.bottom = screenHeight;
		}
		return blockRect;
	}
	
	private int nextRequestId() {
		requestSeq++;
		if (requestSeq == 0) {
			requestSeq = 1;
		}
		return requestSeq;
	}
	
	int computeBlockId(int monitorId, Rect rcBlock, BlockSize blkSize) {
		int row = rcBlock.top / ((int) blkSize.height) + 1;
		int col = rcBlock.left / ((int) blkSize.width) + 1;
		int index = row * 100 + col + monitorId * 10000;
		return index;
	}

	private byte[] compressBlock(MonitorData monData, Rect blkRect, int index) {
		byte[] jpegData = null;
		if (blkRect.width() <= 0 || blkRect.height() <= 0) {
			return jpegData;
		}
		Bitmap mBitmap = Bitmap.createBitmap(pixelBuffer, blkRect.width(), blkRect.height(), Bitmap.Config.ARGB_8888);
		if (mBitmap == null) {
			Log.e(TAG, "CompressBlockDataToJpeg fail to create Bitmap by buffer");
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream(16384);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
			mBitmap.recycle();
			jpegData = out.toByteArray();
		}
		return jpegData;
	}

	boolean alignRect(Rect rcScreen, BlockSize blkSize, Rect rcDefined) {
		if (blkSize.width > 0 && blkSize.height > 0) {
			rcDefined.left = (int) ((int) (rcDefined.left / blkSize.width) * blkSize.width);

			rcDefined.right = (int) (((int) (rcDefined.right / blkSize.width) + 1) * blkSize.width);

			rcDefined.top = (int) (((int) (rcDefined.top  / blkSize.height) * blkSize.height));

			rcDefined.bottom = (int) (((int) (rcDefined.bottom  / blkSize.height) + 1) * blkSize.height);
		}

		int width = rcScreen.width();
		int height = rcScreen.height();
		if (rcDefined.right > width) {
			rcDefined.right = width;
		}
		if (rcDefined.bottom > height) {
			rcDefined.bottom = height;
		}
		return true;
	}

	@Override
	public void onProxyAuthFailed() {
		releaseSession();
		state = DsState.DS_PROXY_AUTH_FAILED;
		if (listener != null) {
			listener.onShareStopped();
		}
	}
	
	public interface ReleaseListener{
		public void onReleased();
	}
	
	public interface DsListener {
		void onMonitorAdded(MonitorInfo monitor);
		void onMonitorBlocks(MonitorInfo monitor, int[] pixels);
		void onMonitorFrame(MonitorInfo monitor, Rect updateRect, int[] pixels);
		void onCursorUpdate(CursorUpdate update);
		void onShareStarted();
		void onShareError();
		void onShareStopped();
	}

	public void setCaptureTargets(List<String> list) {
		if(capturer != null){
			capturer.setExcludedClasses(list);
		}
	}

}
