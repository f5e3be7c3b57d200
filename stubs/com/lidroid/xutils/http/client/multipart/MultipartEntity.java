package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.callback.RequestCallBackHandler;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Replacement for xUtils' multipart body, over httpmime's: while it is written, the callback
 * handler hears the progress and may stop the upload by returning false.
 */
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
	private RequestCallBackHandler callBackHandler;

	public void setCallBackHandler(RequestCallBackHandler callBackHandler) {
		this.callBackHandler = callBackHandler;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		if (callBackHandler == null) {
			super.writeTo(out);
			return;
		}
		final long total = getContentLength();
		super.writeTo(new FilterOutputStream(out) {
			long current;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				progress(len);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				progress(1);
			}

			private void progress(int count) throws IOException {
				current += count;
				if (!callBackHandler.updateProgress(total, current, current == total)) {
					throw new InterruptedIOException("upload stopped");
				}
			}
		});
	}
}
