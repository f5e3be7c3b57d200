package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.media.Messages.TodoReminder;

public class PageRef
{
    private TodoReminder page = null;
    protected EntityLookup index = null;
    protected EntityLookup folderIndex = null;
    private BinderSession context = null;

    public PageRef(BinderSession context) {
        this.context = context;
    }

    public void setFolderIndex(EntityLookup folderIndex) {
        this.folderIndex = folderIndex;
    }

    public void setPage(TodoReminder page) {
        this.page = page;
    }

    public long getSequence() {
        return this.page != null?this.page.getSequence():0L;
    }

    /**
     * ResourceItem.isCurrentPage compares this owner id with the current user's board user id.
     */
    public long getOwnerId() {
        return this.page != null?this.page.getOwnerId():0L;
    }

    public long getRemindTime() {
        return this.page != null?this.page.getRemindTime():0L;
    }

    public String getClientUuid() {
        return this.page != null?this.page.getClientUuid():null;
    }
}
