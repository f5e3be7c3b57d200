/*
 * Serializes an XMPP message that can carry a file as Base64 inside an extra <ext> element,
 * together with its original URL, time and optional sender. toXML writes, in order, the message
 * attributes, the default subject and bodies, the ext element, the thread, the error and the
 * extensions. setOriginalUrl and setExtfrom store values that ext reads, so they must be called
 * before toXML for those values to appear.
 */
package com.talletia.moa.model;

import java.util.Iterator;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.Base64;
import org.jivesoftware.smack.util.StringUtils;

public class ImgMessage extends Message {

    /**
     * Written only inside <ext>, so it is dropped when the message has no file.
     */
    private String originalurl;

    /**
     * 构造方法.
     * 
     */
    public ImgMessage() {
        super();
    }

    /**
     * 构造方法.
     * 
     * @param to
     *            to
     */
    public ImgMessage(String to) {
        super();
        setTo(to);
    }

    /**
     * 构造方法.
     * 
     * @param to
     *            to
     * @param type
     *            type
     */
    public ImgMessage(String to, Type type) {
        super();
        setTo(to);
        this.type = type;
    }

    @Override
    public void setOriginalUrl(String orgUrl) {
        this.originalurl = orgUrl;
    }

    @Override
    public void setExtfrom(String extfrom) {
        this.extfrom = extfrom;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<message");
        if (getXmlns() != null) {
            buf.append(" xmlns=\"").append(getXmlns()).append("\"");
        }
        if (language != null) {
            buf.append(" xml:lang=\"").append(getLanguage()).append("\"");
        }
        if (getPacketID() != null) {
            buf.append(" id=\"").append(getPacketID()).append("\"");
        }
        if (getTo() != null) {
            buf.append(" to=\"").append(StringUtils.escapeForXML(getTo()))
                    .append("\"");
        }
        if (getFrom() != null) {
            buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom()))
                    .append("\"");
        }
        if (type != Type.normal) {
            buf.append(" type=\"").append(type).append("\"");
        }
        buf.append(">");
        // Add the subject in the default language.
        Subject defaultSubject = getMessageSubject(null);
        if (defaultSubject != null) {
            buf.append("<subject>")
                    .append(StringUtils.escapeForXML(defaultSubject.subject))
                    .append("</subject>");
        }
        // Add the message in the default language.
        Body defaultBody = getMessageBody(null);
        if (defaultBody != null) {
            buf.append("<body>")
                    .append(StringUtils.escapeForXML(defaultBody.message))
                    .append("</body>");
        }
        // Add the message in all other languages.
        for (Iterator<Body> i = getBodies().iterator(); i.hasNext();) {
            Body body = i.next();
            if (!body.equals(defaultBody)) {
                buf.append("<body xml:lang=\"").append(body.getLanguage())
                        .append("\">");
                buf.append(StringUtils.escapeForXML(body.getMessage()));
                buf.append("</body>");
            }
        }
        // The <ext> block is written only when a default-language file is attached.
        File file = getMessageFile(null);
        if (file != null) {
            buf.append("<ext");
            buf.append(" type=\"").append(file.fileType).append("\"");
            buf.append(" old_version_need_hint=\"").append(file.isNeedHint)
            .append("\"");
            // hintText is written unescaped; hintText and originalurl become "null" when null.
            buf.append(" hint_text=\"").append(file.hintText).append("\"");
            // The file bytes are inlined as Base64 at four characters for every three bytes, so a
            // 3000-byte image adds about 4000 characters to the stanza.
            buf.append("><body>").append(Base64.encodeBytes(file.file));
            buf.append("</body>");
            buf.append("<original_url>").append(StringUtils.escapeForXML(originalurl))
                    .append("</original_url>");
            // The filename element is always written empty.
            buf.append("<filename>").append("</filename>");
            buf.append("<time>").append(file.time).append("</time>");
            // extfrom is appended without escaping, and only when it is set.
            if (extfrom != null) {
                buf.append("<from>").append(extfrom).append("</from>");
            }
            buf.append("</ext>");
        }
        if (thread != null) {
            buf.append("<thread>").append(thread).append("</thread>");
        }

        // Append the error sub-packet, if there is one.
        if (type == Type.error) {
            XMPPError error = getError();
            if (error != null) {
                buf.append(error.toXML());
            }
        }
        // Extensions come last, just before the closing tag.
        buf.append(getExtensionsXML());
        buf.append("</message>");
        return buf.toString();
    }
}
