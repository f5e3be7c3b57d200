/*
 * Represents an audio clip placed as an annotation, keeping its source, MIME type, volume and
 * local file path. applyPath copies these values from an AudioElement and hides that element. The
 * setters for source, type and path also write through to the attached element. Content checks and
 * SVG output prefer the attached element and fall back to the stored fields.
 */
package com.belrazo.binder.annotation;

import com.belrazo.binder.element.AudioElement;
import com.belrazo.binder.element.SvgElement;

import java.io.File;

public class AudioAnnotation extends Annotation {
    public static final String TAG = AudioAnnotation.class.getSimpleName();

    private float volume;
    private String source;
    private String mimeType;
    private String localPath;


    public AudioAnnotation() {
        volume = 1.0f;
        source = null;
        mimeType = null;
        localPath = null;
    }

    @Override
    public void applyPath(SvgElement element) {
        super.applyPath(element);

        if (element instanceof AudioElement) {
            final AudioElement audio = (AudioElement) element;
            audio.setLocalPath(audio.getLocalPath());

            setSource(audio.getHref());
            setVolume(audio.getVolume());
            setMimeType(audio.getMimeType());

            if (audio.getLocalPath() != null) {
                setLocalPath(audio.getLocalPath());
            } else {
                setLocalPath("audio/x-m4a");
            }

            // After loading, the element is hidden and the annotation starts out unmodified.
            element.setHidden(true);
            dirty = false;
        }
    }

    /**
     * Volume is kept only on the annotation; unlike the other setters, it is not passed to the
     * element.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setSource(String source) {
        this.source = source;

        // The cast requires the attached element, when there is one, to be an AudioElement.
        final AudioElement audio = (AudioElement) element;
        if (audio != null) {
            audio.setHref(source);
        }
    }

    public String getSource() {
        return source;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;

        final AudioElement audio = (AudioElement) element;
        if (audio != null) {
            audio.setType(mimeType);
        }
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;

        final AudioElement audio = (AudioElement) element;
        if (audio != null) {
            audio.setLocalPath(localPath);
        }
    }

    @Override
    public boolean hasContent() {
        // An attached element counts as content; otherwise the local file must exist on disk.
        if (element != null) {
            return true;
        }

        if (localPath != null) {
            File fileStream = new File(localPath);
            return fileStream.exists();
        }

        return false;
    }


    @Override
    public boolean isHandleAllowed(TouchHandle handle) {
        // Audio offers no touch handles, so it cannot be dragged or resized.
        return false;
    }

    @Override
    public String toSvgElement() {
        if (element != null) {
            return element.toSvg();
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<audio ");
        sb.append(String.format("type=\"%s\" ", getMimeType()));
        // Without an element, a minimal audio tag is written, with an empty href when no source is
        // set.
        sb.append(String.format("xlink:href=\"%s\" ", getSource() != null ? getSource() : ""));
        sb.append(" />");

        return sb.toString();
    }

}
