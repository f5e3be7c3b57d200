package com.belrazo.binder.capture;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.belrazo.binder.capture.DsProto.CacheBatch;
import com.belrazo.binder.capture.DsProto.Region2;
import com.belrazo.binder.capture.DsProto.Session;
import com.belrazo.binder.capture.DsProto.SessionInfo;
import com.belrazo.binder.capture.DsProto.ShareState;
import com.belrazo.binder.capture.DsProto.StatsReport;

public class DesktopTypes {
	public static Rect toRect(Region2 region) {
		int left = (int) region.getX();
		int top = (int) region.getY();
		int right = left + (int) region.getWidth();
		int bottom = top + (int) region.getHeight();
		return new Rect(left, top, right, bottom);
	}
	
	public static class BlockInfo {
		public int blockIndex;
		public int pduId;
		public int pos;
		public int cacheIndex;
		public int flags;
		public int type;

		public Rect rect;

		public BlockInfo(){
			pduId = 0;
		}
		
		public BlockInfo(StatsReport msg){
			blockIndex = (int) msg.getHits();
			pduId = (int) msg.getMisses();
			pos = (int) msg.getBytesIn();
			cacheIndex = (int) msg.getBytesOut();
			flags = (int) msg.getEvictions();
			type = (int) msg.getErrors();
			rect = toRect(msg.getRegion());
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			sb.append("blkIndex=").append(blockIndex);
			sb.append(" blockPduId=").append(pduId);
			sb.append(" pos=").append(pos);
			sb.append(" cacheIndex=").append(cacheIndex);
			sb.append(" rcBlock=").append(rect.toString());
			sb.append("]");

			return sb.toString();
		}
	}

	public static class MonitorInfo {
		public int monitorId;
		public Rect rect;
		public int orientation;
		public String name;
		public String deviceName;
		public int displayIndex;
		public int flags;

		public MonitorInfo() {
			rect = new Rect();
		}

		public MonitorInfo(SessionInfo msg) {
			monitorId = (int) msg.getSessionId();
			name = msg.getToken();
			orientation = (int) msg.getOffsetX();
			rect = toRect(msg.getRegion());
		}
		
		public MonitorInfo(MonitorInfo info){
			this.monitorId = info.monitorId;
			this.name = info.name;
			this.orientation = info.orientation;
			this.rect = new Rect(info.rect);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			sb.append("MonitorId=").append(monitorId);
			sb.append(" rcMonitor=").append(rect.toString());
			sb.append("]");

			return sb.toString();
		}
	}

	public static class MonitorList {
		int count;
		MonitorInfo[] monitors = new MonitorInfo[17];
	}

	public static class FrameBuffer {
		int index;
		Bitmap bitmap;
		Rect dirtyRect = new Rect();
		Rect screenRect = new Rect();
		int width;
        int height;
	}

	public static class DsConfig {
		public String serverAddr;
		public String token;
		public String rosterId;
		public String dsId;
		public boolean isHost;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("ServerAddr=").append(serverAddr);
			sb.append(" Token=").append(token);
			sb.append(" RosterId=").append(rosterId);
			sb.append(" DSId=").append(dsId);
			return sb.toString();
		}
	}
	
	public static class BlockSize {
		public long width;
		public long height;
		public BlockSize(){}
		public BlockSize(long w, long h){
			width = w;
			height = h;
		}
		@Override
		public String toString() {
			return "[" + width + ":" + height + "]";
		}
	}

	public static class BlockCacheEntry {
		public int cacheIndex;
		public int pduId;
		public byte[] rawData;
		public long lastUsed;
		public int subCount;

		public int type1;
		public int dataSize1;

		public int type2;
		public int dataSize2;
		public byte[] jpegData;
		public CacheBatch packet;
		
		public void clear(){
			pduId = 0;
			rawData = null;
			lastUsed = 0;
		}
		
		public BlockCacheEntry(){}
		
		public BlockCacheEntry(CacheBatch msg){
			cacheIndex = (int) msg.getStartTime();
			pduId = (int) msg.getEndTime();
			subCount = msg.getItemsCount();
			type1 = msg.getItems(0).getType().getNumber();
			dataSize1 = (int) msg.getItems(0).getSize();
			packet = msg;
			if(subCount > 1){
				type2 = msg.getItems(1).getType().ordinal();
				dataSize2 = (int) msg.getItems(1).getSize();
			}
			
			lastUsed = System.currentTimeMillis();
		}
		
		public void touch() {
			this.lastUsed = System.currentTimeMillis();
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("cache Index=").append(cacheIndex);
			sb.append(" pduId=").append(pduId);
			sb.append(" dataSize1=").append(dataSize1);
			sb.append(" type1=").append(type1);
			return sb.toString();
		}
	}

	public static class MouseInfo{
		public int blkIndex;
		public int pduId;
		public int cursorType;
		public BlockSize hotSpotSize; //HotSpot width-height
		public Point hotSpot; // hotspot position
        public Point position;
        
        public MouseInfo(){}
        
		public MouseInfo(Session msg) {
			blkIndex = (int) msg.getId();
			pduId = (int) msg.getWidth();
			cursorType = (int) msg.getHeight();
			Region2 region2 = msg.getRegion();
			if (region2 != null){
				hotSpotSize = new BlockSize();
				hotSpotSize.width = (int) region2.getWidth();
				hotSpotSize.height = (int) region2.getHeight();
				hotSpot = new Point();
				hotSpot.x = (int) region2.getX();
				hotSpot.y = (int) region2.getY();
			}
			position = new Point();
			position.x = (int)msg.getTimeRange().getStart();
			position.y = (int)msg.getTimeRange().getEnd();
		}
	}
	
	public static class CursorShape{
		public BlockSize size = new BlockSize();
		public Point hotSpot = new Point();
		public byte[] imageData;
		public int width;
		public int height;
	}	

	public static class CursorUpdate{
		public int monitorId;
		public CursorShape shape = new CursorShape();
		public Point position;
	}
	

	public static class SharingInfo {

		public boolean active;
		public int sessionId;
		public MonitorList monitors;
		public Rect shareRect;
		public BlockSize blockSize;
		
		public SharingInfo() {
			monitors = new MonitorList();
			shareRect = new Rect();
			blockSize = new BlockSize();
		}

		public void parse(ShareState msg) {
			Region2 region2 = msg.getRegion();
			long max_x = region2.getX() + region2.getWidth();
			long max_y = region2.getY() + region2.getHeight();
			shareRect = new Rect((int)region2.getX(), (int)region2.getY(), (int)max_x, (int)max_y);
			monitors = new MonitorList();
			monitors.count = Math.min(msg.getSessionsCount(), monitors.monitors.length);
			for (int i = 0; i < monitors.count; i++) {
				monitors.monitors[i] = new MonitorInfo(msg.getSessions(i));
			}
		}
	}

}
