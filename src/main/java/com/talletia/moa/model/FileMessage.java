package com.talletia.moa.model;

/**
 * A file sent in a chat: the ext element of ImgMessage with the sender and the uploaded file's
 * name, size and address. Clients too old to read it show the hint as the message's body.
 */
public class FileMessage extends ImgMessage {

    private final String hint;
    private String userJid;
    private String userPid;
    private String userName;
    private String fileName;
    private String fileSize;
    private String fileUrl;

    public FileMessage(String hint) {
        super();
        this.hint = hint;
    }

    @Override
    public void setBody(String body) {
        super.setBody(body == null || body.length() == 0 ? hint : body);
    }

    @Override
    public void setFile(int fileType, byte[] file, String time, String isNeedHint, String hintText) {
        super.setFile(fileType, file == null ? new byte[0] : file, time, isNeedHint, hintText);
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    public void setUserPid(String userPid) {
        this.userPid = userPid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    public String toXML() {
        return ExtXml.insert(super.toXML(), ExtXml.element("user_jid", userJid)
                + ExtXml.element("user_pid", userPid)
                + ExtXml.element("user_name", userName)
                + ExtXml.element("file_name", fileName)
                + ExtXml.element("file_size", fileSize)
                + ExtXml.element("file_url", fileUrl));
    }
}
