/*
 * Replaces InputStreamEntity's body writing with a loop that copies the stream in 262144-byte
 * chunks. After each chunk it reports the running total against totalLength to the owning
 * StreamPostTask's listener.
 */
package com.belrazo.binder.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

class ProgressStreamEntity extends InputStreamEntity {
	final StreamPostTask owner;
	final long totalLength;
	final InputStream stream;

	ProgressStreamEntity(StreamPostTask owner, InputStream instream,
			long length, long totalLength, InputStream stream) {
		super(instream, length);
		this.owner = owner;
		this.totalLength = totalLength;
		this.stream = stream;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException(
					"Output stream cannot be null");
		}

		long current = 0;
		byte[] tmp = new byte[256 * 1024];
		int count;
		try {
			// The loop reads from the stream field, not from the base class's stream. A
			// 300000-byte file read in full chunks reports progress at 262144 and then 300000.
			while ((count = stream.read(tmp)) != -1) {
				outstream.write(tmp, 0, count);
				current += count;
				HttpTransport.logger.debug("http post on progress, " + current + " of "
						+ totalLength);
				if (owner.listener != null)
					owner.listener.onProgress(owner.transport, owner.target,
							null, current, totalLength);
			}
			outstream.flush();
		} finally {
			// The output stream is closed here even when a read or write fails.
			outstream.close();
		}
		
		
	}
}
