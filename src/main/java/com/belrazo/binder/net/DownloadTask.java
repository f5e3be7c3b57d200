/*
 * Downloads one URL into a local file on an executor thread. It opens the destination through
 * LocalFileStore and lets HttpTransport.executeGetToStream copy the body and report progress,
 * completion or failure to the listener. The local stream is closed after that call returns.
 */
package com.belrazo.binder.net;

import com.belrazo.binder.localstore.LocalFileStore;

import java.io.OutputStream;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

class DownloadTask implements Runnable {
	final HttpTransport transport;
	final String url;
	final String cookie;
	final String localPath;
	final HttpCallback listener;
	final Object target;

	DownloadTask(HttpTransport transport, String url, String cookie,
			String localPath, HttpCallback listener, Object target) {
		this.transport = transport;
		this.url = url;
		this.cookie = cookie;
		this.localPath = localPath;
		this.listener = listener;
		this.target = target;
	}

	@Override
	public void run() {
		HttpTransport.logger.debug("url=" + url);
		HttpGet httpget = new HttpGet(url);
		// Both headers are added only when a cookie is supplied, so a cookieless download sends
		// neither the cookie nor the Accept header.
		if (cookie != null) {
			httpget.addHeader("cookie", cookie);
			httpget.addHeader("Accept", "application/x-protobuf");
		}
		// A null stream means the local file could not be opened, so no request is sent and the
		// listener gets onFailure with 400.
		OutputStream out = LocalFileStore.openOutputStream(localPath);
		if (out != null) {
			transport.executeGetToStream(httpget, out, listener, target);
			try {
				out.close();
			} catch (Exception e) {
				HttpTransport.logger.error(e.getMessage());
			}
		} else {
			HttpTransport.logger.error("local output stream is null");
			if (listener != null)
				listener.onFailure(transport, target, null, HttpStatus.SC_BAD_REQUEST);
		}
	}
}
