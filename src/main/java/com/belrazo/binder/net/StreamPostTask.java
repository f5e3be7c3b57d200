/*
 * Uploads one local file as the raw body of a POST, with progress reported through
 * ProgressStreamEntity. If the target is a RequestTarget, its url is first set to a key derived
 * from the path. A file that cannot be opened or has length 0 yields onFailure with 400 and no
 * request is sent. The input stream is closed once executePost returns.
 */
package com.belrazo.binder.net;

import com.belrazo.binder.localstore.LocalFileStore;
import com.belrazo.binder.model.RequestTarget;
import com.belrazo.binder.util.Base64Util;
import com.belrazo.binder.util.MimeTypeUtil;

import java.io.InputStream;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;

class StreamPostTask implements Runnable {

	final HttpTransport transport;
	final Object target;
	final String path;
	final HttpCallback listener;
	final String url;
	final String cookie;

	StreamPostTask(HttpTransport transport, Object target, String path,
			HttpCallback listener, String url, String cookie) {
		this.transport = transport;
		this.target = target;
		this.path = path;
		this.listener = listener;
		this.url = url;
		this.cookie = cookie;
	}

	@Override
	public void run() {
		// bind url for the target
		if(target instanceof RequestTarget) {
			// The key is built the same way MultipartPostTask builds the keys it stores in its
			// fields map.
			String key = Base64Util.toKey(Base64Util.digest(path));
			((RequestTarget)target).setUrl(key);
		}
		
		InputStream in = LocalFileStore.openInputStream(path);
		long length = LocalFileStore.getFileSize(path);
		String mimeType = MimeTypeUtil.getMimeType(path);

		// A zero length counts as failure even if the file opened, so empty files are never
		// posted.
		if (in == null || length == 0) {
			HttpTransport.logger.error("local input stream is " + in + ", length=" + length);
			if (listener != null)
				listener.onFailure(transport, target, null,
						HttpStatus.SC_BAD_REQUEST);
		} else {
			// The same stream serves as both the base entity's stream and the one
			// ProgressStreamEntity reads, and the file size serves as both content length and
			// progress total.
			InputStreamEntity entity = new ProgressStreamEntity(this, in,
					length, length, in);
			entity.setContentType(mimeType);

			HttpTransport.logger.debug("url=" + url);
			HttpPost httppost = new HttpPost(url);

			// see if we need to add cookie to the header
			boolean needCookie = true;
			if (target instanceof RequestTarget) {
				needCookie = ((RequestTarget) target).needsCookie();
			}

			if (this.cookie != null && needCookie) {
				httppost.addHeader("cookie", this.cookie);
			}
			httppost.setEntity(entity);
			httppost.addHeader("Accept", "application/x-protobuf");
			transport.executePost(httppost, listener, target);
		}

		// Closes the stream on both paths, including when it opened but the length was 0.
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				HttpTransport.logger.error(e.getMessage());
			}
		}
	}

}
