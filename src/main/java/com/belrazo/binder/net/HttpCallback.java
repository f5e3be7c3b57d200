package com.belrazo.binder.net;

import org.apache.http.HttpResponse;

public interface HttpCallback {

	/**
	 * Called if any HTTP response are returned
	 * 
	 * @param target
	 *            - httpcallback registered target
	 * @param httpStatusCode
	 *            - HTTP response code
	 * @param respBody
	 *            - HTTP response body as byte array
	 */
	void onSuccess(HttpTransport transport, Object target, String cookie, int httpStatusCode, String mimeType, byte respBody[]);

	/**
	 * Called with code -1 when the request threw an I/O error, or with the HTTP code when no body
	 * came back or a local file could not be opened.
	 */
	void onFailure(HttpTransport transport, Object target, String cookie, int httpStatusCode);
	
	void onProgress(HttpTransport transport, Object target, String cookie, long current, long max);
	
	void onRedirect(HttpTransport transport, Object target, String url, HttpResponse resp);
	
	/**
	 * Fired only by streamed downloads, after every byte has been written and the output flushed,
	 * in place of onSuccess.
	 */
	void onComplete(HttpTransport transport, Object target, String url, int httpStatusCode);
}
