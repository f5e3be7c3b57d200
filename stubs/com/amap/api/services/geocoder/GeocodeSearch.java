package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Replacement for the AMap search SDK's (not served) geocoder, over Android's Geocoder: a reverse
 * lookup runs off the main thread and answers on it with code 0, or 27 (network error) when the
 * platform geocoder fails or is missing.
 */
public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_NETWORK_ERROR = 27;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread(new Runnable() {
			public void run() {
				RegeocodeResult result = null;
				int code = CODE_NETWORK_ERROR;
				try {
					if (Geocoder.isPresent()) {
						List<Address> found = new Geocoder(context).getFromLocation(query.getPoint().getLatitude(),
								query.getPoint().getLongitude(), 1);
						String text = null;
						if (found != null && !found.isEmpty()) {
							Address address = found.get(0);
							StringBuilder line = new StringBuilder();
							for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
								line.append(address.getAddressLine(i));
							}
							text = line.toString();
						}
						result = new RegeocodeResult(query, new RegeocodeAddress(text));
						code = CODE_SUCCESS;
					}
				} catch (IOException e) {
					code = CODE_NETWORK_ERROR;
				}
				final RegeocodeResult answer = result;
				final int rCode = code;
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(answer, rCode);
						}
					}
				});
			}
		}).start();
	}
}
