package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;

/**
 * Replacement for xUtils' (not served) HTTP helper over HttpURLConnection: file downloads in the
 * background with progress on the main thread (resuming a partial file when asked), and
 * synchronous requests with a body.
 */
public class HttpUtils {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final int timeout;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
		this(15 * 1000);
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/**
	 * Downloads url into target. With autoResume, a partial target is continued from its length.
	 * autoRename (naming the file from the server's reply) is not done: the file keeps target.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		final HttpHandler<File> httpHandler = new HttpHandler<File>();
		callBack.onStart();
		Runnable task = new Runnable() {
			public void run() {
				File file = new File(target);
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(timeout);
					long done = autoResume && file.isFile() ? file.length() : 0;
					if (done > 0) {
						connection.setRequestProperty("Range", "bytes=" + done + "-");
					}
					try {
						int code = connection.getResponseCode();
						if (code >= 300) {
							throw new HttpException(code, connection.getResponseMessage());
						}
						boolean append = code == HttpURLConnection.HTTP_PARTIAL;
						if (!append) {
							done = 0;
						}
						long length = connection.getContentLength();
						final long total = length < 0 ? -1 : length + done;
						if (file.getParentFile() != null) {
							file.getParentFile().mkdirs();
						}
						InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(file, append);
						try {
							byte[] buffer = new byte[8192];
							int n;
							while ((n = in.read(buffer)) != -1) {
								if (httpHandler.isCancelled()) {
									post(new Runnable() {
										public void run() {
											callBack.onCancelled();
										}
									});
									return;
								}
								out.write(buffer, 0, n);
								done += n;
								final long current = done;
								post(new Runnable() {
									public void run() {
										callBack.onLoading(total, current, false);
									}
								});
							}
						} finally {
							out.close();
							in.close();
						}
						final ResponseInfo<File> info = new ResponseInfo<File>(file, code);
						post(new Runnable() {
							public void run() {
								callBack.onSuccess(info);
							}
						});
					} finally {
						connection.disconnect();
					}
				} catch (final HttpException e) {
					post(new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				} catch (final IOException e) {
					if (httpHandler.isCancelled()) {
						return;
					}
					post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		};
		httpHandler.setFuture(executor.submit(task));
		return httpHandler;
	}

	/** Sends the request on this thread and returns the open response. */
	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setRequestMethod(method.name());
			HttpEntity entity = params != null ? params.getEntity() : null;
			if (entity != null) {
				connection.setDoOutput(true);
				if (entity.getContentType() != null) {
					connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				long length = entity.getContentLength();
				if (length >= 0) {
					connection.setFixedLengthStreamingMode(length);
				} else {
					connection.setChunkedStreamingMode(0);
				}
				OutputStream out = connection.getOutputStream();
				try {
					entity.writeTo(out);
				} finally {
					out.close();
				}
			}
			return new ResponseStream(connection);
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}

	private void post(Runnable runnable) {
		handler.post(runnable);
	}
}
