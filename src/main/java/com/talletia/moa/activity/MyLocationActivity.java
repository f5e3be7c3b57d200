/*
 * Shows the device's current position on an AMap map and returns it to the caller as a MapPosition
 * holding the address and a map screenshot. onCreate sets up the map, marker, geocoder and
 * progress dialog, requests location updates and posts a 12-second timeout. The first location fix
 * creates mapPosition and currentPoint and starts a reverse geocode. onRegeocodeSearched then
 * fills in the description, moves the camera and marker, and reveals the send button. A non-cancel
 * click takes a screenshot, which is saved as a JPEG and returned through setResult.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talletia.moa.R;
import com.talletia.moa.model.MapPosition;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.LatLonConverter;
import com.talletia.moa.util.ToastUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * view my Location
 */
public class MyLocationActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnMapScreenShotListener,
		GeocodeSearch.OnGeocodeSearchListener,Runnable {
	
	//Map object，interact with the map
	private AMap aMap;
	
	/**
	 * 地址转换
	 */
	private GeocodeSearch geocodeSearch;

	//Display a map
	private MapView mapView;

	//Address
	private LatLonPoint currentPoint ;

	//Location Service
	private LocationManagerProxy locationManager = null;

//	self location point
	private Marker marker; 
	
//	Current location related information
	private AMapLocation lastLocation;
	
// Timeout handling
	private Handler timeoutHandler = new LocationFailHandler(this);
	
	//获取地址时显示的进度框
	private ProgressDialog progressDialog = null;
	
	//Location information
	private MapPosition mapPosition = null;

	//When onCreate，initialize the button and the map
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState); 
		// The send button stays hidden until a reverse geocode succeeds.
		findViewById(R.id.send_btn).setVisibility(View.INVISIBLE);
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setInfoWindowAdapter(this);
			
			// One draggable marker is created here and only repositioned later.
			marker = aMap.addMarker(new MarkerOptions()
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.da_marker_red))
			.perspective(true)
			.draggable(true));
		}

		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		
		progressDialog = new ProgressDialog(this);
		// The dialog stays up until one of the geocode callbacks dismisses it.
		showProgress();
//		Initialization of location services
		locationManager = LocationManagerProxy.getInstance(this);
//		Set the location and refresh period
		locationManager.requestLocationUpdates("lbs", 2000, 10, this);
//		Set the timeout time，and notice
		timeoutHandler.postDelayed(this, 12000);  
	}
	
	public void showProgress(){
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	      progressDialog.setIndeterminate(false);
	      progressDialog.setCancelable(true);
	      progressDialog.setMessage("正在获取地址");
	      progressDialog.show();
	}
	
	/**
	 * 隐藏进度框
	 */
	@Override
	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		
		// Updates stop whenever the activity pauses, and onResume does not request them again.
		stopLocating();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

	}

	/**停止定位*/
	private void stopLocating(){  
		// Nulling the field afterwards makes repeated calls from onPause and run() harmless.
		if(locationManager != null){  
			locationManager .removeUpdates(this);  
			locationManager .destory();  
		}  
		locationManager = null;  
	}
	/**
	 * These Android LocationListener callbacks are left empty; positions arrive through the
	 * AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// Every fix updates lastLocation, which is what keeps the timeout from firing.
			this.lastLocation = location;

			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			// Only the first fix creates mapPosition and starts geocoding, because currentPoint is
			// never reset.
			if(currentPoint == null){
				mapPosition = new MapPosition();
				mapPosition.setLongitude(geoLng);
				mapPosition.setLatitude(geoLat);
				currentPoint = new LatLonPoint(geoLat, geoLng);
				searchAddress(currentPoint);
			}
		}
	}
	
	/**
	 * 根据坐标查询地址
	 */
	public void searchAddress(LatLonPoint currentPoint) {
		// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		RegeocodeQuery query = new RegeocodeQuery(currentPoint, 200,
				GeocodeSearch.AMAP);
		// The lookup uses a 200 m radius in AMap coordinates and is asynchronous; its result
		// arrives in onRegeocodeSearched.
		geocodeSearch.getFromLocationAsyn(query);
	}

	/**
	 * 地理编码结果回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
		// Code 0 means success, 27 and 32 map to the network and key error toasts, and any other
		// code is appended to the generic error text.
		dismissDialog();
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLonConverter.toLatLng(address.getLatLonPoint()), 16));
				marker.setPosition(LatLonConverter.toLatLng(address.getLatLonPoint()));
			} else {
				ToastUtils.showToastRes(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtils.showToastRes(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtils.showToastRes(this, R.string.error_key);
		} else {
			ToastUtils.showToast(this, getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// mapPosition is non-null here because it is created before the search starts. On success
		// its description becomes the formatted address, and the marker shows that address as its
		// title.
		dismissDialog();
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String address = result.getRegeocodeAddress().getFormatAddress();
				mapPosition.setDescription(address);
				LatLng latlng = LatLonConverter.toLatLng(currentPoint);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
				marker.setTitle(address);
				marker.setPosition(latlng);
				marker.showInfoWindow();
				ToastUtils.showToast(this, address);
				findViewById(R.id.send_btn).setVisibility(View.VISIBLE);
			} else {
				ToastUtils.showToastRes(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtils.showToastRes(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtils.showToastRes(this, R.string.error_key);
		} else {
			ToastUtils.showToast(this, getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * Handling time exceptions
	 */
	@Override
	public void run() {
		// Without any fix after 12 seconds, updates stop and an empty message goes to
		// LocationFailHandler; if a fix arrived, nothing happens.
		if (lastLocation == null) {
			stopLocating();
			timeoutHandler.sendMessage(new Message());
		} 
	}

	@Override
	//This method is for a particular Marker default information,such as longitude latitude
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		fillInfoView(marker,infoContent);
		return infoContent;
	}
	
	//The return is not empty，
	//Marker, click Marker Then on top of the screen display view
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		fillInfoView(marker,infoWindow);
		return infoWindow;
	}
	public void fillInfoView(Marker marker ,View view){
		// The title is drawn black at size 15 and the snippet green at size 20; a null value sets
		// empty text.
		String title = marker.getTitle();
		TextView titleText = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText1 = new SpannableString(title);
			titleText1.setSpan(new ForegroundColorSpan(Color.BLACK), 0,titleText1.length(), 0);
			titleText.setTextSize(15);
			titleText.setText(titleText1);

		} else {
			titleText.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			SpannableString infoText = new SpannableString(snippet);
			infoText.setSpan(new ForegroundColorSpan(Color.GREEN), 0,infoText.length(), 0);
			snippetUi.setTextSize(20);
			snippetUi.setText(infoText);
		} else {
			snippetUi.setText("");
		}
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		saveScreenshot(bitmap);
	}
	
	/**
	 * 保存当前屏幕的截图的小图
	 * @param bitmap
	 */
	private void saveScreenshot(Bitmap bitmap) {
		// The file is named by the current millisecond count, so a count of 123456 gives imgDir
		// plus "123456.jpg".
		String picturePath = BaseUtil.imgDir + System.currentTimeMillis()
				+ ".jpg";
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(picturePath);
			// Flush and close each have their own try blocks, so a failed flush still lets close
			// run.
			boolean flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			try {
				fos.flush();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			
			// The returned time is read again here, so it can differ slightly from the file name.
			// A missing file path is only printed, and the activity stays open.
			if (flag) {
				mapPosition.setImgpath(picturePath);
				mapPosition.setTime(String.valueOf(System.currentTimeMillis()));
				Intent intent = new Intent();
				intent.putExtra("MapPosition", mapPosition);
				setResult(RESULT_OK, intent);
				finish();
				
			} else {
				ToastUtils.showToastRes(this,R.string.sreen_fail);
			}
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_canncel:
			finish();
			break;
		default:
			// Any button other than cancel triggers the screenshot, but only after the first fix
			// has created mapPosition.
			if(mapPosition == null){
				ToastUtils.showToast(this,"正在获取中...");
			}else{
				aMap.getMapScreenShot(this); 
			}
		}
	}

}
