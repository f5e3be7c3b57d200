/*
 * Wraps an HttpEntity so that writing it goes through a counting filter stream, which reports the
 * percentage sent to a callback after each write.
 */
package com.talletia.moa.service;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * 包装HttpEntity，写出数据时回调上传进度
 */
class ProgressHttpEntityWrapper extends HttpEntityWrapper {

	private final ProgressCallback progressCallback;

	public ProgressHttpEntityWrapper(final HttpEntity entity,
			final ProgressCallback callback) {
		super(entity);
		this.progressCallback = callback;
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {

		OutputStream progressOut = out;
		// A stream that already counts is used as is, so progress is not reported twice.
		if (!(out instanceof ProgressFilterOutputStream)) {
			progressOut = new ProgressFilterOutputStream(out,
					this.progressCallback, getContentLength());
		}

		wrappedEntity.writeTo(progressOut);
	}

	public interface ProgressCallback {
		public void progress(float progress);
	}

	static class ProgressFilterOutputStream extends FilterOutputStream {

		private final ProgressCallback progressCallback;
		private long transferred;
		private long totalBytes;

		ProgressFilterOutputStream(final OutputStream out,
				final ProgressCallback progressCallback, long totalBytes) {
			super(out);
			this.progressCallback = progressCallback;
			this.transferred = 0;
			this.totalBytes = totalBytes;
		}

		/**
		 * Overriding the array write sends each chunk in one call and reports once per chunk,
		 * instead of FilterOutputStream's byte-by-byte default.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			this.progressCallback.progress(getCurrentProgress());
		}

		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.progressCallback.progress(getCurrentProgress());
		}

		private float getCurrentProgress() {
			// The total is the entity's content length: 512 of 2048 bytes gives 25.0.
			return ((float) this.transferred / this.totalBytes) * 100;
		}

	}

}
