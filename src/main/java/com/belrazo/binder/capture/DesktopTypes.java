package com.belrazo.binder.capture;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.belrazo.binder.capture.DsProtocol.BlockMsg;
import com.belrazo.binder.capture.DsProtocol.CacheMsg;
import com.belrazo.binder.capture.DsProtocol.MonitorMsg;
import com.belrazo.binder.capture.DsProtocol.MouseMsg;
import com.belrazo.binder.capture.DsProtocol.Region2;
import com.belrazo.binder.capture.DsProtocol.SharingInfoMsg;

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
		
		public BlockInfo(BlockMsg msg){
			blockIndex = (int) msg.getBlockIndex();
			pduId = (int) msg.getPduId();
			pos = (int) msg.getPos();
			cacheIndex = (int) msg.getCacheIndex();
			flags = (int) msg.getFlags();
			type = (int) msg.getType();
			rect = toRect(msg.getRect());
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

		public MonitorInfo(MonitorMsg msg) {
			monitorId = (int) msg.getMonitorId();
			name = msg.getName();
			orientation = (int) msg.getOrientation();
			rect = toRect(msg.getRect());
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
		public CacheMsg packet;
		
		public void clear(){
			pduId = 0;
			rawData = null;
			lastUsed = 0;
		}
		
		public BlockCacheEntry(){}
		
		public BlockCacheEntry(CacheMsg msg){
			cacheIndex = (int) msg.getCacheIndex();
			pduId = (int) msg.getPduId();
			subCount = msg.getBufferCount();
			type1 = msg.getBuffer(0).getType().value();
			dataSize1 = (int) msg.getBuffer(0).getSize();
			packet = msg;
			if(subCount > 1){
				type2 = msg.getBuffer(1).getType().ordinal();
				dataSize2 = (int) msg.getBuffer(1).getSize();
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
        
		public MouseInfo(MouseMsg msg) {
			blkIndex = (int) msg.getBlockIndex();
			pduId = (int) msg.getPduId();
			cursorType = (int) msg.getCursorType();
			Region2 region2 = msg.getHotSpot();
			if (region2 != null){
				hotSpotSize = new BlockSize();
				hotSpotSize.width = (int) region2.getWidth();
				hotSpotSize.height = (int) region2.getHeight();
				hotSpot = new Point();
				hotSpot.x = (int) region2.getX();
				hotSpot.y = (int) region2.getY();
			}
			position = new Point();
			position.x = (int)msg.getPosition().getX();
			position.y = (int)msg.getPosition().getY();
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

		public void parse(SharingInfoMsg msg) {
			Region2 region2 = msg.getRegion();
			long max_x = (long) (region2.getX() + region2.getWidth());
			long max_y = (long) (region2.getY() + region2.getHeight());
			shareRect = new Rect((int)region2.getX(), (int)region2.getY(), (int)max_x, (int)max_y);
			monitors = new MonitorList();
			monitors.count = Math.min((int) msg.getMonitorCount(), monitors.monitors.length);
			for (int i = 0; i < monitors.count; i++) {
				monitors.monitors[i] = new MonitorInfo(msg.getMonitor(i));
			}
		}
	}

}
