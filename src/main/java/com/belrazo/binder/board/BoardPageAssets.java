package com.belrazo.binder.board;

import com.belrazo.media.Messages.PageGroup;
import com.belrazo.binder.BinderSession;

/**
 * A helper class to retrieve MxApi PageGroup.
 */
public class BoardPageAssets extends PageAssets {

    private PageGroup page2 = null;

    public BoardPageAssets(BinderSession session) {
        super(session);
    }

    @Override
    public void setLoader(ResponseHandler loader) {
        super.setLoader(loader);
    }

    @Override
    public void clearLoader() {
        super.clearLoader();
    }

    public void setPageRef(PageGroup page) {
        this.page2 = page;
    }

    public long getVersion() {
        return (page2 != null) ? page2.getVersion() : 0;
    }

    public String getSourceId() {
        return (page2 != null) ? page2.getSourceId() : null;
    }

    public String getSourceUrl() {
        return (page2 != null) ? page2.getSourceUrl() : null;
    }

    /**
     * Matches only another BoardPageAssets. Versions are compared when both are positive;
     * otherwise source ids are compared, and the result is false when this object has no source
     * id.
     */
    public boolean isSamePageAs(PageAssets in) {
        boolean same = false;
        if (in != null && in instanceof BoardPageAssets) {
            BoardPageAssets page = (BoardPageAssets) in;
            if (getVersion() > 0 && page.getVersion() > 0) {
                same = (getVersion() == page.getVersion() ? true : false);
            } else if (getSourceId() != null) {
                same = getSourceId().equals(page.getSourceId());
            }
        }
        return same;
    }

    /** A group is the same page as the same group alone, never as a page (its cover among them). */
    @Override
    public boolean isSamePage(PageAssets in) {
        return isSamePageAs(in);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /** What the board's cache holds it under, which its pages name: a page group's client uuid. */
    public String getName() {
        return (page2 != null) ? page2.getClientUuid() : null;
    }

    public String getGroupName() {
        return (page2 != null) ? page2.getGroupName() : null;
    }

    public String getGroupUuid() {
        return (page2 != null) ? page2.getClientUuid() : null;
    }

    /** The group's own client uuid, by which a Delete names it. */
    @Override
    public String getPageGroupUuid() {
        return getGroupUuid();
    }

    @Override
    public boolean isPageGroup() {
        return true;
    }

    /** The group's cover is its first page. */
    public boolean isFirstPage(PageAssets page) {
        return getPage() != null && super.isSamePage(page);
    }
}
