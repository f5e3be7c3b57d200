/*
 * Sends a GET with caller-supplied headers and hands the result to HttpTransport.executeGet.
 * Redirect handling is turned off, so a 302 reaches the listener's onRedirect with its Location
 * instead of being followed.
 */
package com.belrazo.binder.net;

import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

class HeaderGetTask implements Runnable {
	final HttpTransport transport;
	final String url;
	final Map headers;
	final HttpCallback listener;
	final Object target;

	HeaderGetTask(HttpTransport transport, String url, Map headers, HttpCallback listener, Object target) {
		this.transport = transport;
		this.url = url;
		this.headers = headers;
		this.listener = listener;
		this.target = target;
	}

	@Override
	public void run() {
		HttpTransport.logger.debug("url=" + url);
		HttpGet httpget = new HttpGet(url);
		// Entries are read as String pairs, so the map must hold only String keys and values.
		if(headers != null) {
			Set<Map.Entry<String, String>> entrys = headers.entrySet();
			for(Map.Entry<String, String> entry : entrys) {
				httpget.addHeader(entry.getKey(), entry.getValue());
			}
		}
		
		// Added after the caller's headers, so it always appears even if the map also sets Accept.
		httpget.addHeader("Accept", "application/x-protobuf");
		
		HttpParams httpParams = new BasicHttpParams();
		// With redirects not followed, executeGet sees the 302 status and reports the Location
		// header through onRedirect.
		httpParams.setParameter("http.protocol.handle-redirects", false);
		httpget.setParams(httpParams);
		
		transport.executeGet(httpget, listener, target);
		
	}
}
