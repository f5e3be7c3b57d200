/*
 * When the timeout fires, calls the owner's listener with a synthetic location; location updates
 * keep running.
 */
package com.talletia.moa.util;

import com.amap.api.location.AMapLocation;

class LocationTimeoutTask implements Runnable{
	final LocationHelper owner;
	
	LocationTimeoutTask(LocationHelper owner) {
		this.owner = owner;
	}
	
	// 超时后回调一个经纬度均为0的位置
	public void run() {
		AMapLocation location = new AMapLocation("");
		location.setLatitude(0);   
		location.setLongitude(0);
		owner.listener.onLocationChanged(location);
	}
}
