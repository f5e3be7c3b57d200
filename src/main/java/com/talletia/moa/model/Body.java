package com.talletia.moa.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Both elements are optional, so either field may be null after deserialization.
 */
@Root
public class Body {
    /** bit_text. */
    @Element(name = "bit_text", required = false)
    private String bit_text;
    /** content. */
    @Element(name = "content", required = false)
    private String content;

    /**
     * @return the bit_text
     */
    public String getBit_text() {
        return bit_text;
    }

    /**
     * @param bit_text
     *            the bit_text to set
     */
    public void setBit_text(String bit_text) {
        this.bit_text = bit_text;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

}
