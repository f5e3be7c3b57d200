/*
 * Wraps one Comment message with its board id and page number, and answers display queries about
 * it: title, author, sizes, availability and where its file lives. Callers set the comment with
 * setPage, and the handler and lookup with setCallbacks, before using any method that reaches
 * them. Author and share lookups go through the EntityLookup. Resource lookups go through the
 * ResponseHandler, using getBoardByGuid when the page number is positive and getBoardById
 * otherwise. A successful loadLocalComment copies the file into a temp path that this adapter
 * keeps and deletes in finalize. A failed request sets a loading flag that blocks retries until
 * clearCommentLoading.
 */
package com.belrazo.binder.board;

import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.MediaStream;
import com.belrazo.media.Messages.MessageBody;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.localstore.LocalFileStore;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A helper class to retrieve MxProto Comment.
 */
public class BlockFriendsAdapter {
    
    private static final TagLogger logger = TagLogger.forClass(BlockFriendsAdapter.class);
    
    protected BinderSession session = null;

    protected ResponseHandler listener = null;

    protected EntityLookup store = null;

    protected Comment page = null;
    
    /**
     * Temp copy made by loadLocalComment. It is created on the first successful load, reused by
     * later loads, and deleted when the object is finalized.
     */
    private String localPath;

    /**
     * Set when a file request returned no path while a handler was present. While true,
     * loadLocalComment returns null without asking again.
     */
    private boolean commentLoading;

    /**
     * Download progress in the range 0 to 1, written only by setProgress.
     */
    private double progress;

    private Object tag = null;

    protected String boardId = null;
    
    /**
     * A positive value selects getBoardByGuid and adds the page number to request paths; zero or
     * less selects getBoardById.
     */
    private long pageNumber;


    public BlockFriendsAdapter(BinderSession session) {
        this.session = session;
    }

    @Override
    public void finalize() {
        // Removes the temp copy when the garbage collector finalizes the adapter; a blank path
        // means nothing was ever copied.
        if (!StringUtils2.isBlank(localPath)) {
            session.getFileStorage().deleteFile(localPath);
        }
    }

 
    public void setCallbacks(ResponseHandler listener, EntityLookup store) {
        this.listener = listener;
        this.store = store;
        // Resets progress so that a new handler starts from zero.
        this.progress = 0;
    }

    public void setPage(Comment page, String boardId, long pageNumber) {
        this.page = page;
        this.boardId = boardId;
        this.pageNumber = pageNumber;
    }

    public long getPageId() {
        // Falls back to 0 when no comment is set or the comment carries no sequence.
        return (page != null && page.hasSequence()) ? page.getSequence() : 0L;
    }

    public String getPageIdText() {
        return idTextOf(page);
    }

    public static String idTextOf(Comment page) {
        // Prefers the client uuid, so a comment without a sequence still has an id; otherwise the
        // sequence is used as decimal text, e.g. 42 gives "42". The page must not be null.
        return !StringUtils2.isBlank(page.getClientUuid()) ? page.getClientUuid() : String.valueOf(page.getSequence());
    }

    public String getTitle() {
        return (page != null && page.hasTitle()) ? page.getTitle() : null;
    }

    public String getSubtitle() {
        return (page != null && page.hasSubtitle()) ? page.getSubtitle() : null;
    }

    public boolean hasSubtitle() {
        return (page != null && page.hasSubtitle() && page.hasSubtitle() && StringUtils2.isNotBlank(page.getSubtitle()));
       
    }

    /**
     * Returns the author's display name: the full name from the lookup when known, otherwise the
     * name carried in the message body.
     */
    public String getAuthorName() {
        String e = null;
  
        if (page != null && page.hasMessageBody()) {
            MessageBody msg = page.getMessageBody();
            if (msg.hasUserId()) {
                BoardUserProfile profile = store.findByName(msg.getUserId());
                // Without a lookup entry this falls back to the name carried in the body. With no
                // user id in the body, the result stays null.
                e = (profile != null) ? profile.getFullName() : msg.getUserName();
            } 
        }
        return e;
    
    }

    public URI getShareUri() {
        URI uri = null;
        if ((this.page != null) && (this.page.hasMessageBody())) {
            MessageBody msgBody = this.page.getMessageBody();
            if (msgBody.hasUserId()) {
                BoardUserProfile e = this.store.findByName(msgBody.getUserId());
                if (e == null) return null;

                BoardUser p = e.getBoardUser();
                UserInfo2 pi = p.getUser();
                // Use the first picture id that is set, largest first
                long photoId = pi.getLargePictureId();
                if (photoId == 0L) {
                    photoId = pi.getMediumPictureId();
                }

                // When both the large and medium ids are 0, the small id is used. For example,
                // large 0 and medium 7 gives 7, while large 0, medium 0 and small 3 gives 3.
                long midPhotoId = photoId;
                if (photoId == 0L) {
                    midPhotoId = pi.getSmallPictureId();
                }
                // The chosen id is matched against the user's resources; with no match the method
                // returns no URI.
                MediaStream media = SyncMerger.findByLongKey(pi.getResources(), midPhotoId);
                if (media != null) {
                    String name = media.getName();
                    String desc = name;
                    if (name == null || name.length() == 0) {
                        // A media entry with no name gets a description built from the user id and
                        // the media sequence, which becomes the request key.
                        desc = pi.getId() + '_' + media.getSequence();
                    }

                    String relativeUrl = new StringBuilder().append("/board/").append(this.boardId).append("/user/")
                            .append(e.getBoardUserId()).append('/').append(media.getSequence()).toString();

                    // The handler turns the key and the path
                    // "/board/<boardId>/user/<boardUserId>/<sequence>" into a download URL. A null
                    // or empty answer yields null, and a malformed URL is logged and also yields
                    // null.
                    String downloadUrl = this.listener.sendRequest(desc, relativeUrl, this);

                    if (downloadUrl != null && downloadUrl.length() > 0) {
                        try {
                            uri = new URI(downloadUrl);
                        } catch (URISyntaxException ex) {
                            logger.errorWithThrowable(ex.getMessage(), ex);
                        }
                    }
                }
            }
        }
        return uri;
    }

    public long getFileSize() {
        long size = 0;
        if (page != null && page.hasFileSize()) {
            size = page.getFileSize();
        }
        return size;
    }

    public boolean isOwner() {
        // True only when the body's user id equals the session user's id; this gives the same
        // result as isCurrentUser.
        return (page != null && page.hasMessageBody() && page.getMessageBody().hasUserId() && this.session.getClientInfo().getUserId()
                .equals(page.getMessageBody().getUserId()));        
    }

    public boolean isCurrentUser() {
     
        return page != null && page.hasMessageBody() && page.getMessageBody().hasUserId()
                && this.session.getClientInfo().getUserId()
                        .equals(page.getMessageBody().getUserId());
    
    }

    public boolean isAvailable() {
        boolean isAvailable = true;
        if (page != null) {
            long resourceId = page.getResourceId();
            // A comment with no resource counts as available only if it has a local path.
            if (resourceId == 0) {
                if (!page.hasLocalPath()) {
                    isAvailable = false;
                }
            } else {
                BoardResource resource = pageNumber > 0 ? listener.getBoardByGuid(resourceId) : listener.getBoardById(resourceId);
                // A resource counts only when it is found and has a non-blank file key.
                if (resource == null || !resource.hasFileKey() || StringUtils2.isBlank(resource.getFileKey())) {
                    isAvailable = false;
                }
            }
        } else {
            isAvailable = false;
        }
        return isAvailable;
    }

    public long getTotalBytes() {
        long total = 0;
        if (page != null) {
            // The comment's own total size wins when positive. Otherwise the resource's total size
            // is used, and the result is 0 when neither is known.
            if (page.getTotalSize() > 0) {
                total = page.getTotalSize();
            } else if (page.hasResourceId()) {
                long resourceId = page.getResourceId();
                if (resourceId > 0) {
                    BoardResource resource = pageNumber > 0 ? listener.getBoardByGuid(resourceId) : listener.getBoardById(resourceId);
                    if (resource != null) {
                        total = resource.getTotalSize();
                    }
                }
            }
        }
        return total;
    }

    public long getLocalSize() {
        long size = 0;
        if (page != null) {
            // Returns 0 unless the comment carries a resource id field. An id of 0 means a local
            // file whose size is read from disk; any other id uses the resource's recorded local
            // size.
            if (page.hasResourceId()) {
                long resourceId = page.getResourceId();
                if (resourceId == 0) {
                    if (page.hasLocalPath()) {
                        size = LocalFileStore.getFileSize(page.getLocalPath());
                    }
                } else {
                    BoardResource resource = pageNumber > 0 ? listener.getBoardByGuid(resourceId) : listener.getBoardById(resourceId);
                    if (resource != null) {
                        size = resource.getLocalSize();
                    }
                }
            }
        }
        return size;
    }

    public String getPath() {
        String path = null;
        if (page != null) {
            if (page.hasLocalPath()) {
                path = page.getLocalPath();
            }
        }
        return path;
    }

    public String loadLocalComment(FeedItem item) {
        String path = null;
        // While a previous request is pending, this returns null without asking the handler again.
        if (!commentLoading && page != null) {
            long resourceId = page.getResourceId();
            if (resourceId == 0) {
                if (page.hasLocalPath()) {
                    path = page.getLocalPath();
                }
            } else {
                BoardResource resource = pageNumber > 0 ? listener.getBoardByGuid(resourceId) : listener.getBoardById(resourceId);
                if (resource != null && !StringUtils2.isBlank(resource.getFileKey())) {
                    // The path includes the page number only when it is positive. For board "b1"
                    // and resource 42, page 3 gives "/board/b1/3/42" and page 0 gives
                    // "/board/b1/42".
                    String relativeUrl = pageNumber > 0 ? new StringBuilder().append("/board/").append(boardId).append('/')
                            .append(pageNumber).append('/').append(resourceId).toString() : new StringBuilder()
                            .append("/board/").append(boardId).append('/').append(resourceId).toString();
                    path = this.listener.sendRequest(resource.getFileKey(), relativeUrl, item);
                    if (!StringUtils2.isBlank(path)) {
                        if (StringUtils2.isBlank(localPath)) {
                            // The temp file is named from the resource name and the current user
                            // id. It is created once, so repeated loads overwrite the same file.
                            localPath = session.getFileStorage().newTempPathWithExtension(
                                    resource.getName(), session.getClientInfo().getUserId());
                        }
                        session.getFileStorage().copyFile(path, localPath);
                        // Returns the adapter's own copy rather than the handler's path, so the
                        // file lives as long as this adapter.
                        path = localPath;
                    } else {
                        if (listener == null) {
                            logger.debug("board=" + boardId + ", page=" + pageNumber + ",comment=no local cache");                           
                        } else {
                            // Marks the load as pending, so no further request is made until
                            // clearCommentLoading is called.
                            commentLoading = true;
                            logger.debug("board=" + boardId + ", page=" + pageNumber + ",comment=loading");                           
                        }
                        path = null;
                    }
                }
            }
        }
        return path;
    }

    public void clearCommentLoading() {
        commentLoading = false;
    }

    public void setProgress(double progress) {
        // Progress is recorded only while a load is pending, clamped to 0..1: 1.5 becomes 1 and
        // -0.2 becomes 0.
        if (commentLoading) {
            if (progress > 1) {
                this.progress = 1;
            } else if (progress < 0) {
                this.progress = 0;
            } else {
                this.progress = progress;
            }
        }
    }

    public String getCreatorName() {
        return (page != null && page.hasCreator()) ? page.getCreator().getName() : null;
        
    }
    
    public long getCreatedTime() {
        // The created time is reported only when a creator is set; otherwise the result is 0.
        return (page != null && page.hasCreator()) ? page.getCreatedTime() : 0;
        
    }

    public boolean isHidden() {
        // With no comment set, the item counts as hidden.
        return (page != null) ? page.isDeleted() : true;
    }

}
