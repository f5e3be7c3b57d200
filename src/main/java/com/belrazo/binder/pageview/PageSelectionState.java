/*
 * Holds a single page selection: a UUID, the page, its index, a position and a dirty flag. An
 * unset index or position is -1, and reset returns every field to that state. Setting the UUID
 * marks the state dirty, and only reset clears the flag. matchesPage is false when either the
 * stored UUID or the page is null.
 */
package com.belrazo.binder.pageview;

import com.belrazo.binder.board.PageAssets;

public class PageSelectionState {

    private String uuid;
    private PageAssets page;
    private int pageIndex;
    private boolean dirty;
    private int position;

    public PageSelectionState() {
        uuid = null;
        page = null;
        pageIndex = -1;
        position = -1;
    }

    public void reset() {
        uuid = null;
        page = null;
        pageIndex = -1;
        dirty = false;
        position = -1;
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public boolean matchesPage(PageAssets page) {
        return page != null && uuid != null && uuid.equals(page.getPageUid());
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
        markDirty();
    }

    public PageAssets getPage() {
        return page;
    }

    public void setPage(PageAssets page) {
        this.page = page;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
