package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageGroup;
import com.belrazo.media.Messages.TodoAttachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageIdHolder
{
    private ResponseHandler listener;
    private TodoAttachment resource = null;
    private BinderSession context = null;

    public PageIdHolder(BinderSession context) {
        this.context = context;
    }

    public void setListener(ResponseHandler listener) {
        this.listener = listener;
    }

    public void setResource(TodoAttachment resource) {
        this.resource = resource;
    }

    public long getResourceId() {
        // The attachment's sequence serves as its id; 0 without a resource.
        return this.resource != null?this.resource.getSequence():0L;
    }

    /**
     * Reads the attachment's deleted flag.
     */
    public boolean isDeleted() {
        return this.resource != null?this.resource.getIsDeleted():false;
    }

    public String getClientUuid() {
        return this.resource != null?this.resource.getClientUuid():null;
    }

    // Ids of the non-deleted pages and page groups of the attached board.
    public Map<String, List<Long>> getPageIds() {
        // Stays null when there is no attachment or it carries no board; otherwise both keys are
        // present, even with empty lists.
        HashMap result = null;
        if(this.resource != null && this.resource.hasBoard()) {
            ArrayList pageIds = new ArrayList();
            Iterator iterator = this.resource.getBoard().getPagesList().iterator();

            while(iterator.hasNext()) {
                Page page = (Page)iterator.next();
                // Deleted pages are left out and board order is kept. For pages 1 (live) and 2
                // (deleted) and live group 5, the result maps pages to [1] and pagegroups to [5].
                if(!page.getIsDeleted()) {
                    pageIds.add(Long.valueOf(page.getSequence()));
                }
            }

            ArrayList groupIds = new ArrayList();
            iterator = this.resource.getBoard().getPageGroupsList().iterator();

            while(iterator.hasNext()) {
                PageGroup group = (PageGroup)iterator.next();
                if(!group.getIsDeleted()) {
                    groupIds.add(Long.valueOf(group.getSequence()));
                }
            }

            result = new HashMap();
            result.put("pages", pageIds);
            result.put("pagegroups", groupIds);
        }

        return result;
    }
}
