/*
 * Wraps an output stream and, after each write, reports the running count of bytes written to a
 * ProgressListener.
 */
package com.belrazo.binder.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ProgressOutputStream extends FilterOutputStream {

	private final ProgressListener listener;
	private long transferred;

	public ProgressOutputStream(final OutputStream out,
			final ProgressListener listener) {
		super(out);
		this.listener = listener;
		this.transferred = 0;
	}

	/**
	 * Writes the whole slice to the wrapped stream in one call. FilterOutputStream's default would
	 * split it into single-byte writes and count each byte through write(int).
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		this.transferred += len;
		this.listener.onProgress(this.transferred);
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		this.transferred++;
		this.listener.onProgress(this.transferred);
	}

}
