package com.talletia.moa.model;

public class ChatMsgBody extends MessageBody {
    /** 序列化ID. */
    private static final long serialVersionUID = 1L;

    /** 消息内容. */
    private String content;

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

    /**
     * ChatMsgBody.
     */
    public ChatMsgBody() {
    }

    /**
     * ChatMsgBody.
     * @param bodyString
     *            bodyString
     */
    public ChatMsgBody(String bodyString) {
        super(bodyString);
        // Takes the whole trimmed text of the root as content and ignores any child elements.
        this.content = root.getTextTrim();
    }

    /*
     * (non-Javadoc)
     * @see com.talletia.moa.model.MessageBody#toXmlString()
     */
    @Override
    public String toXmlString() {
        StringBuilder sbXml = new StringBuilder("<body>");
        // Content is appended with XML special characters escaped, and a null content becomes the text "null".
        sbXml.append(escapeXml(content)).append("</body>");
        return sbXml.toString();
    }

    /**
     * Escapes XML special characters in text content.
     * @param text
     *            text
     * @return escaped text, or null when text is null
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
