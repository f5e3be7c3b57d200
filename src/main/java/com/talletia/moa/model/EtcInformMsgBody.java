package com.talletia.moa.model;

public class EtcInformMsgBody extends MessageBody {
    /** 序列化ID. */
    private static final long serialVersionUID = 1L;
    /** is big text. */
    private boolean isBigTxt = false;
    /** 内容. */
    private String content;

    /**
     * EtcInformMsgBody.
     */
    public EtcInformMsgBody() {
    }

    /**
     * EtcInformMsgBody.
     * @param bodyString
     *            bodyString
     */
    public EtcInformMsgBody(String bodyString) {
        super(bodyString);
        // big_txt counts as true only when its trimmed text is exactly "1"; a missing element
        // throws NullPointerException.
        isBigTxt = root.element("big_txt").getTextTrim().equals("1");
        content = root.element("content").getTextTrim();
    }

    /**
     * @return the isBigTxt
     */
    public boolean isBigTxt() {
        return isBigTxt;
    }

    /**
     * @param isBigTxt
     *            the isBigTxt to set
     */
    public void setBigTxt(boolean isBigTxt) {
        this.isBigTxt = isBigTxt;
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

    /*
     * (non-Javadoc)
     * @see com.talletia.moa.model.MessageBody#toXmlString()
     */
    @Override
    public String toXmlString() {
        StringBuilder sbXml = new StringBuilder("<body>");
        // Writes the flag back as "1" or "0", the same format the constructor reads.
        sbXml.append("<big_txt>").append(isBigTxt ? "1" : "0");
        sbXml.append("</big_txt><content>").append(content)
                .append("</content></body>");
        return sbXml.toString();
    }

}
