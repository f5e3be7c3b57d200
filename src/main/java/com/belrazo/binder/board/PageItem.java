package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.media.Messages.Comment;

/**
 * One comment of a board, a page or a todo, as board models and screens use it: the comment
 * helper BlockFriendsAdapter, with the members its callers ask for under these names.
 */
public class PageItem extends BlockFriendsAdapter {
    private boolean removed = false;

    public PageItem(BinderSession session) {
        super(session);
    }

    public void setHandlers(ResponseHandler listener, EntityLookup store) {
        setCallbacks(listener, store);
    }

    public void setPageRef(ResponseHandler listener, EntityLookup store) {
        setCallbacks(listener, store);
    }

    public void load(Comment comment, String boardId, long pageNumber) {
        setPage(comment, boardId, pageNumber);
        this.removed = false;
    }

    public long getId() {
        return getPageId();
    }

    public String getUuid() {
        return page != null ? page.getClientUuid() : null;
    }

    /** Length of a voice comment in milliseconds, 0 for others. */
    public long getDuration() {
        return page != null ? page.getDuration() : 0L;
    }

    public String getText() {
        return page != null ? page.getText() : null;
    }

    /** The comment's text: what the first commit's callers read under this name. */
    @Override
    public String getTitle() {
        return getText();
    }

    public String getName() {
        return getTitle();
    }

    public boolean isRichText() {
        return page != null && page.hasRichText();
    }

    public String getRichText() {
        return isRichText() ? page.getRichText() : getText();
    }

    /** User id of the comment's author. */
    public String getRosterId() {
        return (page != null && page.hasMessageBody() && page.getMessageBody().hasUserId())
                ? page.getMessageBody().getUserId() : null;
    }

    public void markRemoved() {
        this.removed = true;
    }

    public boolean isDeleted() {
        return this.removed || (page != null && page.getIsDeleted());
    }
}
