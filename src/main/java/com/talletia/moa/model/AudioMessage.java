package com.talletia.moa.model;

/**
 * A voice message: the ext element of ImgMessage, with the voice's duration.
 */
public class AudioMessage extends ImgMessage {

    private String duration;

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public String toXML() {
        return ExtXml.insert(super.toXML(), ExtXml.element("duration", duration));
    }
}
