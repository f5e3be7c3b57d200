package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.localstore.LocalFileStore;
import com.belrazo.media.Messages.Comment;

import java.io.File;
import java.net.URI;

/**
 * One comment of a board, a page or a todo. Its author is looked up through the entity index,
 * its files through the resolver.
 */
public class PageItem {
    protected BinderSession session;
    private ResponseHandler resolver = null;
    private EntityLookup index = null;
    private Comment comment = null;
    private String boardId = null;
    private long pageId = 0L;
    private boolean removed = false;
    private double progress = 0.0D;
    private String localPath = null;

    public PageItem(BinderSession session) {
        this.session = session;
    }

    public void setCallbacks(ResponseHandler resolver, EntityLookup index) {
        this.resolver = resolver;
        this.index = index;
    }

    public void setHandlers(ResponseHandler resolver, EntityLookup index) {
        setCallbacks(resolver, index);
    }

    public void setPageRef(ResponseHandler resolver, EntityLookup index) {
        setCallbacks(resolver, index);
    }

    /** Binds the comment; pageId is the page (or todo) that holds it, 0 for the board. */
    public void setPage(Comment comment, String boardId, long pageId) {
        this.comment = comment;
        this.boardId = boardId;
        this.pageId = pageId;
        this.removed = false;
    }

    public void load(Comment comment, String boardId, long pageId) {
        setPage(comment, boardId, pageId);
    }

    public long getId() {
        return this.comment != null ? this.comment.getSequence() : 0L;
    }

    public long getPageId() {
        return getId();
    }

    public String getUuid() {
        return this.comment != null ? this.comment.getClientUuid() : null;
    }

    public String getPageIdText() {
        return getUuid();
    }

    /** The key a comment is kept under, as getPageIdText gives it once the comment is set. */
    public static String idTextOf(Comment comment) {
        return comment != null ? comment.getClientUuid() : null;
    }

    public String getText() {
        return this.comment != null ? this.comment.getText() : null;
    }

    public String getTitle() {
        return getText();
    }

    public String getName() {
        return getText();
    }

    public boolean isRichText() {
        return this.comment != null && this.comment.hasMessageBody();
    }

    public String getRichText() {
        return isRichText() ? this.comment.getMessageBody() : getText();
    }

    public void markRemoved() {
        this.removed = true;
    }

    public boolean isDeleted() {
        return this.removed || (this.comment != null && this.comment.isDeleted());
    }

    public boolean isHidden() {
        return isDeleted();
    }

    public long getCreatedTime() {
        return this.comment != null ? this.comment.getCreatedTime() : 0L;
    }

    /** Time of the last change, shown as "x ago". */
    public long getFileSize() {
        return this.comment != null ? this.comment.getUpdatedTime() : 0L;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    // --- author ---

    private BoardUserProfile getAuthor() {
        if (this.comment == null || !this.comment.hasCreator()) {
            return null;
        }
        BoardUserProfile p = null;
        if (this.index != null && this.comment.getCreator().hasId()) {
            p = this.index.findByName(this.comment.getCreator().getId());
        }
        if (p == null) {
            p = new BoardUserProfile(this.session);
            p.setUrlResolver(this.resolver);
            p.setBoardUserFromUser(this.comment.getCreator(), this.boardId);
        }
        return p;
    }

    public String getCreatorName() {
        BoardUserProfile p = getAuthor();
        return p != null ? p.getFullName() : null;
    }

    /** The author's name as the comment list shows it. */
    public String getImageUrl() {
        return getCreatorName();
    }

    public String getRosterId() {
        BoardUserProfile p = getAuthor();
        return p != null ? p.getUserId() : null;
    }

    public URI getShareUri() {
        BoardUserProfile p = getAuthor();
        return p != null ? p.getAvatarUri() : null;
    }

    public boolean isCurrentUser() {
        BoardUserProfile p = getAuthor();
        return p != null && p.isCurrentUser();
    }

    public boolean isOwner() {
        BoardUserProfile p = getAuthor();
        return p != null && p.getBoardAccessLevel() == BinderTypes.BoardAccessLevel.BOARD_OWNER;
    }

    // --- voice comment file ---

    private String getFileName() {
        if (this.comment == null || !this.comment.hasResource()) {
            return null;
        }
        String name = this.comment.getResource();
        return (name == null || name.length() == 0) ? getUuid() : name;
    }

    /** Duration of a voice comment in milliseconds. */
    public long getTotalBytes() {
        return this.comment != null ? this.comment.getTotalSize() : 0L;
    }

    public String getPath() {
        if (this.localPath == null && this.comment != null && this.comment.hasLocalPath()) {
            return this.comment.getLocalPath();
        }
        return this.localPath;
    }

    public boolean isAvailable() {
        return getPath() != null && new File(getPath()).exists();
    }

    public long getLocalSize() {
        return isAvailable() ? new File(getPath()).length() : 0L;
    }

    /**
     * Asks the resolver for the comment's file. Returns the local path once the file is there,
     * else null: the feed is told when the download is done.
     */
    public String loadLocalComment(FeedItem feed) {
        if (isAvailable()) {
            return getPath();
        }
        String name = getFileName();
        if (name == null || this.resolver == null) {
            return null;
        }
        String path = this.comment.hasResourcePath() ? this.comment.getResourcePath()
                : "/board/" + this.boardId + (this.pageId > 0 ? "/" + this.pageId : "") + "/comment/" + getId();
        String local = this.resolver.sendRequest(name, path, feed);
        if (local != null && LocalFileStore.isExistingFile(local)) {
            this.localPath = local;
        }
        return this.localPath;
    }
}
