/*
 * Builds one multipart POST from an OfflineRequest and sends it through HttpTransport.executePost
 * on the worker thread. The body always holds a "hello" text part and the serialized request. It
 * then attaches each local file the message refers to, checking the first board comment, the first
 * page's files, the first comment and resources of that page, and the user's three picture sizes,
 * each only if it exists on disk. For every attached file, the path and a key derived from it are
 * written into the caller's fields map. Upload progress reaches the listener through
 * ProgressMultipartEntity.
 */
package com.belrazo.binder.net;

import com.belrazo.binder.localstore.LocalFileStore;
import com.belrazo.binder.model.RequestTarget;
import com.belrazo.binder.util.Base64Util;
import com.belrazo.binder.util.MimeTypeUtil;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserInfo2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

class MultipartPostTask implements Runnable {

	final HttpTransport transport;
	final HttpCallback listener;
	final Object target;
	final OfflineRequest request;
	/**
	 * The same map object the caller passed to postMultipart; run adds path-to-key entries to it.
	 */
	final Map fields;
	final String url;
	final String cookie;

	MultipartPostTask(HttpTransport transport, HttpCallback listener,
			Object target, OfflineRequest request, Map fields, String url,
			String cookie) {
		this.transport = transport;
		this.listener = listener;
		this.target = target;
		this.request = request;
		this.fields = fields;
		this.url = url;
		this.cookie = cookie;
	}

	@Override
	public void run() {

		// Using ProgressMultipartEntity routes upload progress to this task's listener.
		ProgressMultipartEntity2 mpentity = new ProgressMultipartEntity(this,
				HttpMultipartMode.STRICT);

		// add a "hello" string part first
		try {
			// If the text part cannot be built, the error is logged and the upload goes on without
			// it.
			mpentity.addPart("hello", new StringBody("Hello"));
		} catch (UnsupportedEncodingException e) {
			HttpTransport.logger.errorWithThrowable(e.getMessage(), e);
		}

		// add the request object
		byte[] buffer = request.toByteArray();
		// The serialized size is passed as decimal text, so a 1200-byte request sends "1200".
		mpentity.addPart2("request", new ByteArrayBody(buffer,
				"application/x-protobuf", null), String.valueOf(buffer.length),
				null);

		HttpTransport.logger.debug("request=" + request);

		SerializableMessage msg = request.getObject();
		// Only comment 0 of the board is checked; later board comments are never attached.
		if (msg != null && msg.hasBoard() && msg.getBoard().getCommentsCount() > 0) {
			Comment cmt = request.getObject().getBoard().getComments(0);
			if (cmt.hasResourcePath() && LocalFileStore.isExistingFile(cmt.getResourcePath())) {
				String path = cmt.getResourcePath();

				// The key goes into fields and the hash goes with the part; both come from
				// Base64Util applied to the path string. Every file part below follows this same
				// pattern.
				byte[] data = Base64Util.digest(path);
				String key = Base64Util.toKey(data);
				String hash = Base64Util.toHash(data);
				fields.put(path, key);

				File f = new File(path);
				FileBody fbody = new FileBody(f, MimeTypeUtil.getMimeType(f.getName()));
				mpentity.addPart2("resource", fbody, String.valueOf(f.length()),
						hash);
			}
		}

		// add the content for page
		if (msg != null && msg.hasBoard() && msg.getBoard().getPagesCount() > 0) {
			// Only page 0 is examined; files on later pages are not sent.
			Page page = request.getObject().getBoard().getPages(0);
			if (page.hasVectorPath() && LocalFileStore.isExistingFile(page.getVectorPath())) {
				String path = page.getVectorPath();

				byte[] data = Base64Util.digest(path);
				String key = Base64Util.toKey(data);
				String hash = Base64Util.toHash(data);
				fields.put(path, key);

				File f = new File(path);
				FileBody fbody = new FileBody(f, MimeTypeUtil.getMimeType(f.getName()));
				mpentity.addPart2("vector", fbody, String.valueOf(f.length()),
						hash);
			}

			if (page.hasBackgroundPath() && LocalFileStore.isExistingFile(page.getBackgroundPath())) {
				String path = page.getBackgroundPath();

				byte[] data = Base64Util.digest(path);
				String key = Base64Util.toKey(data);
				String hash = Base64Util.toHash(data);
				fields.put(path, key);

				File f = new File(path);
				FileBody fbody = new FileBody(f, MimeTypeUtil.getMimeType(f.getName()));
				mpentity.addPart2("background", fbody,
						String.valueOf(f.length()), hash);
			}

			// add page thumbnail
			if (page.hasThumbnailPath() && LocalFileStore.isExistingFile(page.getThumbnailPath())) {
				String path = page.getThumbnailPath();

				byte[] data = Base64Util.digest(path);
				String key = Base64Util.toKey(data);
				String hash = Base64Util.toHash(data);
				fields.put(path, key);

				File f = new File(path);
				FileBody fbody = new FileBody(f, MimeTypeUtil.getMimeType(f.getName()));
				mpentity.addPart2("thumbnail", fbody,
						String.valueOf(f.length()), hash);
			}

			// add the content for the first comment
			if (page.getCommentsCount() > 0) {

				// Uses the same part name "resource" as the board comment, so the body can carry
				// two parts with that name.
				Comment cmt = page.getComments(0);
				if (cmt.hasResourcePath() && LocalFileStore.isExistingFile(cmt.getResourcePath())) {
					String path = cmt.getResourcePath();

					byte[] data = Base64Util.digest(path);
					String key = Base64Util.toKey(data);
					String hash = Base64Util.toHash(data);
					fields.put(path, key);

					File f = new File(path);
					FileBody fbody = new FileBody(f, MimeTypeUtil.getMimeType(f.getName()));
					mpentity.addPart2("resource", fbody,
							String.valueOf(f.length()), hash);
				}
			}

			// Each resource whose local path is set and exists becomes its own part; the rest are
			// skipped.
			if (page.getResourcesCount() > 0) {
				for (int i = 0; i < page.getResourcesCount(); i++) {
					BoardResource br = page.getResources(i);

					String path = br.getLocalPath();
					if (!br.hasLocalPath() || !LocalFileStore.isExistingFile(path)) {
						continue;
					}

					byte[] data = Base64Util.digest(path);
					String key = Base64Util.toKey(data);
					String hash = Base64Util.toHash(data);
					fields.put(path, key);

					File f = new File(path);
					FileBody fbody = new FileBody(f, MimeTypeUtil.getMimeType(f.getName()));
					String pname = br.getName();
					// A missing or empty resource name falls back to the URL-encoded file name, so
					// "my photo.png" becomes "my+photo.png". If encoding throws, the null or empty
					// name is kept.
					if (pname == null || pname.length() == 0) {
						String old = pname;
						try {
							old = URLEncoder.encode(f.getName(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							HttpTransport.logger.errorWithThrowable(e.getMessage(), e);
						}

						pname = old;

					}
					mpentity.addPart2(pname, fbody,
							String.valueOf(f.length()), hash);

				}
			}
		}

		// The user's three picture sizes are sent as "picture", "picture2x" and "picture4x", each
		// only if its file exists.
		if (msg != null && msg.hasUser()) {
			UserInfo2 info = msg.getUser();
			if (info.hasPicturePath() && LocalFileStore.isExistingFile(info.getPicturePath())) {
				String path = info.getPicturePath();

				byte[] data = Base64Util.digest(path);
				String key = Base64Util.toKey(data);
				String hash = Base64Util.toHash(data);
				fields.put(path, key);

				File f = new File(path);
				FileBody fbody = new FileBody(f, MimeTypeUtil.getMimeType(f.getName()));
				mpentity.addPart2("picture", fbody,
						String.valueOf(f.length()), hash);
			}

			if (info.hasPicture2xPath() && LocalFileStore.isExistingFile(info.getPicture2xPath())) {
				String path = info.getPicture2xPath();

				byte[] data = Base64Util.digest(path);
				String key = Base64Util.toKey(data);
				String hash = Base64Util.toHash(data);
				fields.put(path, key);

				File f = new File(path);
				FileBody fbody = new FileBody(f, MimeTypeUtil.getMimeType(f.getName()));
				mpentity.addPart2("picture2x", fbody,
						String.valueOf(f.length()), hash);
			}

			if (info.hasPicture4xPath() && LocalFileStore.isExistingFile(info.getPicture4xPath())) {
				String path = info.getPicture4xPath();

				byte[] data = Base64Util.digest(path);
				String key = Base64Util.toKey(data);
				String hash = Base64Util.toHash(data);
				fields.put(path, key);

				File f = new File(path);
				FileBody fbody = new FileBody(f, MimeTypeUtil.getMimeType(f.getName()));
				mpentity.addPart2("picture4x", fbody,
						String.valueOf(f.length()), hash);
			}

		}

		HttpTransport.logger.debug("url=" + url);
		HttpPost httppost = new HttpPost(url);

		// see if we need to add cookie to the header
		boolean needCookie = true;
		// The cookie is sent by default; a RequestTarget can opt out through needsCookie.
		if (target instanceof RequestTarget) {
			needCookie = ((RequestTarget) target).needsCookie();
		}

		if (this.cookie != null && needCookie) {
			httppost.addHeader("cookie", this.cookie);
		}

		httppost.addHeader("Accept", "application/x-protobuf");
		httppost.setEntity(mpentity);

		// Blocks this worker thread until the response is read; the outcome reaches the listener
		// from inside executePost.
		transport.executePost(httppost, listener, target);
	}
}
