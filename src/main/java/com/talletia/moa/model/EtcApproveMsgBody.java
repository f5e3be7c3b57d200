/*
 * Maps an XML body with subject, msgID and content children to three fields and back. The parsing
 * constructor reads the children of root, which the MessageBody constructor sets up, and
 * toXmlString writes the same three tags. The subject element is stored as billNo.
 */
package com.talletia.moa.model;

public class EtcApproveMsgBody extends MessageBody {
    /** 序列化ID. */
    private static final long serialVersionUID = 1L;

    /** 消息内容. */
    private String content;

    /** 消息ID. */
    private String msgId;

    /** 单号. */
    private String billNo;

    /**
     * @return the billNo
     */
    public String getBillNo() {
        return billNo;
    }

    /**
     * @param mBillNo
     *            the billNo to set
     */
    public void setBillNo(String mBillNo) {
        this.billNo = mBillNo;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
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

    /**
     * protected EtcApproveMsgBody.
     */
    protected EtcApproveMsgBody() {
    }

    /**
     * protected EtcApproveMsgBody.
     * @param bodyString
     *            bodyString
     */
    protected EtcApproveMsgBody(String bodyString) {
        super(bodyString);
        // The result of each element() call is used without a null check, so all three children
        // are expected; each value is trimmed on read.
        this.billNo = root.element("subject").getTextTrim();
        this.msgId = root.element("msgID").getTextTrim();
        this.content = root.element("content").getTextTrim();
    }

    /*
     * (non-Javadoc)
     * @see com.talletia.moa.model.MessageBody#toXmlString()
     */
    @Override
    public String toXmlString() {
        StringBuilder sbXml = new StringBuilder("<body>");
        // Values are written unescaped and in the same tag order the constructor parses, and a
        // null field is appended as the text "null".
        sbXml.append("<subject>").append(billNo);
        sbXml.append("</subject><msgID>").append(msgId);
        sbXml.append("</msgID><content>").append(content)
                .append("</content></body>");
        return sbXml.toString();
    }

}
