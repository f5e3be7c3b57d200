/*
 * Wraps AMap location updates with an optional thirty-second timeout. startLocatingWithTimeout
 * starts updates and posts a LocationTimeoutTask on the handler. cancelTimeout removes that task
 * and stops updates; the timeout task does not stop them itself, so cancelTimeout is still needed
 * after it fires.
 */
package com.talletia.moa.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class LocationHelper {
	Context context;
	AMapLocationListener listener;
	LocationManager locationManager;
	private LocationManagerProxy locationProxy;
	/**
	 * Created with the instance, so the timeout runs on the Looper of the constructing thread.
	 */
	Handler handler = new Handler();
	Runnable timeoutRunnable = new LocationTimeoutTask(this);
	
	public LocationHelper(AMapLocationListener listener,Context context) {
		this.context = context;
		this.listener = listener;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}
	
	//直接开始定位功能
	public void startLocating() {
		 locationProxy = LocationManagerProxy.getInstance(context);
		 locationProxy.requestLocationUpdates("lbs", -1, 15, listener); 
		//同时启用GPS定位
		locationProxy.setGpsEnable(true);
	}
	
	public void stopLocating(){
		if (locationProxy != null) {
            locationProxy.removeUpdates(listener);
            locationProxy.destory();
        }
		// Clearing the proxy makes repeated stop calls do nothing.
		locationProxy = null;
	}
	
	//取消超时监听并停止定位
	public void cancelTimeout(){
		handler.removeCallbacks(timeoutRunnable);
		stopLocating();
	}
	
	//开始定位，30秒后触发超时处理
	public void startLocatingWithTimeout(){
		startLocating();
		handler.postDelayed(timeoutRunnable, 30 * 1000);
	}
}
