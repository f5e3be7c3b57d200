/*
 * Forwards each progress count to the owning task's listener, using the entity's content length as
 * the total.
 */
package com.belrazo.binder.net;

import org.apache.http.entity.mime.HttpMultipartMode;

class ProgressMultipartEntity extends ProgressMultipartEntity2 {

	final MultipartPostTask owner;

	ProgressMultipartEntity(MultipartPostTask owner, HttpMultipartMode mode) {
		super(mode);
		this.owner = owner;
	}

	@Override
	public void onProgress(long progress) {
		long max = getContentLength();
		HttpTransport.logger.debug("http post multipart on progress, " + progress + " of "
				+ max);
		if (owner.listener != null)
			owner.listener.onProgress(owner.transport, owner.target, null,
					progress, max);
	}

}
