package com.talletia.moa.model;

/**
 * A shared link: the ext element of ImgMessage (the page's html is the file's bytes), with the
 * link's address and its cover.
 */
public class LinkShareMessage extends ImgMessage {

    private String linkUrl;
    private String coverPath;

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    @Override
    public String toXML() {
        return ExtXml.insert(super.toXML(), ExtXml.element("link_url", linkUrl)
                + ExtXml.element("cover_path", coverPath));
    }
}
