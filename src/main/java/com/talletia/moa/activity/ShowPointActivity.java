/*
 * Shows one location, passed as a serialized MapPosition extra, on an AMap map, with custom info
 * windows for its marker. onCreate builds a LatLng and a LatLonPoint from the same coordinates.
 * Through initMap it then animates the camera to zoom 15 over 1000 ms with a MapCameraCallback.
 * addMarker places a draggable red marker titled with the position's description and opens its
 * info window, while getInfoWindow and getInfoContents both fill their layouts through render.
 * Each activity lifecycle callback is forwarded to the MapView.
 */
package com.talletia.moa.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.talletia.moa.R;
import com.talletia.moa.model.MapPosition;
import com.talletia.moa.util.LatLonConverter;

public class ShowPointActivity extends Activity implements View.OnClickListener, AMap.InfoWindowAdapter {

    /**
     * Both point fields hold the same coordinates from the MapPosition extra, in the services and
     * map model types.
     */
    private LatLonPoint latLonPoint;
    AMap aMap;
    private MapView mapView;
    private MapPosition position;
    private LatLng latLng = null;

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview);
        mapView = (MapView) findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before initMap calls getMap.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // The map layout's send button is hidden because this screen only views a point.
        findViewById(R.id.send_btn).setVisibility(View.GONE);
        Intent intent = getIntent();
        position = (MapPosition) intent.getSerializableExtra("MapPosition");
        // With no MapPosition extra, initMap never runs and aMap stays null.
        if (position != null) {
            latLng = new LatLng(position.getLatitude(), position.getLongitude());
            latLonPoint = new LatLonPoint(position.getLatitude(), position.getLongitude());
            initMap();
            Log.i("ShowPointActivity", "latitude:" + latLonPoint.getLatitude() + "  Longitude:" + latLonPoint.getLongitude());
        }

    }

    private void initMap() {
        // The guard keeps a repeat call from fetching the map again or rerunning the camera
        // animation.
        if (aMap == null) {
            aMap = mapView.getMap();
            // LatLonConverter turns the services-layer LatLonPoint into a map LatLng; the
            // animation ends with a callback to MapCameraCallback.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLonConverter.toLatLng(latLonPoint), 15), 1000, new MapCameraCallback(this));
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

    /**
     * 在地图上添加marker
     */
    public void addMarker() {
        // Needs initMap to have set aMap and needs a non-null position, since both latLng and the
        // title come from it.
        Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
                .title(position.getDescription()).icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.da_marker_red))
                .perspective(true).draggable(true));

        marker.showInfoWindow();

    }

    @Override
    public View getInfoContents(Marker marker) {
        // Inflated fresh on each call, so no view is shared between markers or calls.
        View infoContent = getLayoutInflater().inflate(
                R.layout.custom_info_contents, null);

        render(marker, infoContent);

        return infoContent;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(
                R.layout.custom_info_window, null);

        render(marker, infoWindow);

        return infoWindow;
    }

    /**
     * 自定义infowinfow窗口
     */
    public void render(Marker marker, View view) {
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        // A title gets one black span over its whole length at size 15; a null title clears the
        // text instead.
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                    titleText.length(), 0);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        // A snippet is shown in green at size 20. addMarker sets no snippet, so for its marker
        // this field ends up empty.
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetText.setSpan(new ForegroundColorSpan(Color.GREEN), 0, snippetText.length(), 0);
            snippetUi.setTextSize(20);
            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cancel button simply closes the screen; other ids are ignored.
            case R.id.btn_canncel:
                this.finish();
                break;
            default:
                break;
        }

    }
}
