/*
 * Multipart HTTP entity whose subclasses receive onProgress calls while the body is written out.
 * It also adds a helper that builds a named form part and can attach a Content-Length header to
 * that part before adding it.
 */
package com.belrazo.binder.net;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;

/**
 *
 * A <code>MultipartEntity</code> that writes its content through a <code>ProgressOutputStream</code>,
 * which reports the progress to this entity as a <code>ProgressListener</code>.
 *
 */
abstract class ProgressMultipartEntity2 extends MultipartEntity implements ProgressListener {

    public ProgressMultipartEntity2(final HttpMultipartMode mode) {
        super(mode);
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        super.writeTo(new ProgressOutputStream(out, this));
    }

    /**
     * The size string is written exactly as given. A null size adds no Content-Length field, and
     * md5 is not read.
     */
    public void addPart2(final String name, final ContentBody value, final String size, final String md5) {
        final FormBodyPart formPart = new FormBodyPart(name, value);
        if (size != null) {
            formPart.addField("Content-Length", size);
        }
        addPart(formPart);
    }
}
