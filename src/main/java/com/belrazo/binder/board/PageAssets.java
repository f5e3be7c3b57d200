/*
 * Wraps one Page message with its board id and resolves the page's files and metadata for display.
 * The vector, background and thumbnail getters share one path. A resource id of 0 means the page
 * holds a temporary local path. Any other id is looked up in the page's resources, and its file
 * key is resolved from the content manager's cache when no loader is set, or through the loader's
 * sendRequest when one is. A null answer from the loader sets that asset's loading flag, and later
 * calls then return null until resetLoading clears it.
 */
package com.belrazo.binder.board;

import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.Page;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.util.TagLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

/**
 * A helper class to retrieve MxProto Page.
 */
public class PageAssets {
    
    private static final TagLogger logger = TagLogger.forClass(PageAssets.class);
    
    /**
     * Load progress in the range 0 to 1; only setLoadingProgress writes it, and only while the
     * vector is loading.
     */
    private double progress;

    protected BinderSession session = null;

    private Object lock = null;

    protected ResponseHandler loader = null;

    protected String boardId = null;

    Page page = null;

    /**
     * Temp copy used by getDisplayUri for media and web pages; it is created once and overwritten
     * on later calls.
     */
    String cachedUrl = null;

    /**
     * Set while a vector request is pending; getVectorUrl returns null while it is set, and
     * resetLoading clears it.
     */
    boolean vectorLoading = false;

    /**
     * Plays the same role as vectorLoading, for getBackgroundUrl.
     */
    boolean backgroundLoading = false;

    /**
     * Plays the same role as vectorLoading, shared by getThumbnailUrl and loadThumbnail.
     */
    boolean thumbnailLoading = false;

    public PageAssets(BinderSession session) {
        this.session = session;
    }

    /**
     * With a loader set, the asset getters request files through it instead of reading only the
     * local content cache.
     */
    public void setLoader(ResponseHandler loader) {
        this.loader = loader;
    }

    public void clearLoader() {
        this.loader = null;
    }

    /**
     * Does not clear the loading flags or cachedUrl. Call resetLoading when the page changes, so
     * that flags left from the previous page do not block the new one.
     */
    public void setPage(Page page, String boardId) {
        this.boardId = boardId;
        this.page = page;
    }

    public Page getPage() {
        return page;
    }

    public String getBoardId() {
        return boardId;
    }

    public long getPageNumber() {
        return (page != null) ? page.getPageNumber() : 0;
    }

    public String getPageUid() {
        return (page != null) ? page.getClientUuid() : null;
    }

    public String getPageName() {
        // Returns the page's owner id.
        return (page != null) ? page.getOwnerId() : null;
    }

    public BinderTypes.PageType getPageType() {
        // Maps the message's page type to BinderTypes.PageType by constant name; Enum.valueOf
        // throws IllegalArgumentException if no constant has that name. Returns null when no page
        // is set.
        return (page != null) ? BinderTypes.PageType.valueOf(page.getPageType().name()) : null;
    }

    public long getWidth() {
        return (page != null) ? page.getWidth() : 0;       
    }

    public long getHeight() {
        return (page != null) ? page.getHeight() : 0;      
    }

    public long getVectorId() {
        return (page != null) ? page.getVectorId() : 0;   
    }

    public String getImageSource() {
        return (page != null) ? page.getImageSource() : null;   
    }

    /**
     * Plain pages report unsupported; BoardPageAssets overrides this to return true.
     */
    public boolean isSupported() {
        return false;
    }

    public String getCoverUrl() {
        return (page != null && page.hasCoverUrl()) ? page.getCoverUrl() : null;
    }

    public boolean hasVectorContent() {
        boolean hasContent = false;
        if (page != null) {
            // With no vector resource, content exists only if a temporary vector path is set.
            // Otherwise the resource id must match one of the page's resources.
            if (page.getVectorResourceId() == 0) {
                hasContent = page.hasTmpVectorPath();
            } else {
                BoardResource vResource = SyncMerger.findByLongKey(page.getResources(), page.getVectorResourceId());
                hasContent = (vResource != null);
            }
        }
        return hasContent;
    }

    public String getVectorUrl() {
        String url = null;
        if (page != null && session != null) {
            // A pending request short-circuits to null so that the loader is not asked twice.
            if (this.vectorLoading) {
                logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", vector=loading");
            } else if (page.getVectorResourceId() == 0) {
                if (page.hasTmpVectorPath()) {
                    logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", vector=tmp "
                            + page.getTmpVectorPath());
                    url = page.getTmpVectorPath();
                } else {
                    logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", vector=null");
                }
            } else {
                BoardResource vResource = SyncMerger.findByLongKey(page.getResources(), page.getVectorResourceId());
                if (vResource != null) {
                    // A resource without a file key yields null and leaves the loading flag
                    // untouched.
                    if (vResource.hasFileKey() && vResource.getFileKey().length() != 0) {
                        // Without a loader, only an already cached file can be returned. A cache
                        // miss is logged but not marked as loading, so the next call checks the
                        // cache again.
                        if (loader == null) {
                            url = session.getContentManager().getCachedPath(vResource.getFileKey());
                        } else {
                            // The request path is
                            // "/board/<boardId>/<pageNumber>/<resourceSequence>"; for example,
                            // board "b1", page 3 and sequence 17 give "/board/b1/3/17".
                            String relativeUrl = new StringBuilder().append("/board/").append(boardId)
                                    .append('/').append(page.getPageNumber()).append('/')
                                    .append(vResource.getSequence()).toString();
                            url = loader.sendRequest(vResource.getFileKey(), relativeUrl, this);
                        }
                        if (url == null) {
                            if (loader == null) {
                                logger.debug("board=" + boardId + ", page=" + page.getPageNumber()
                                        + ", vector=not local cache");
                            } else {
                                logger.debug("board=" + boardId + ", page=" + page.getPageNumber()
                                        + ", vector=loading");
                                // Later calls return null until resetLoading is called.
                                this.vectorLoading = true;
                            }
                            url = null;
                        } else {
                            logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", vector=" + url);
                        }
                    }
                } else {
                    logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", vector=not found");
                }
            }
        }
        return url;
    }

    public URI getVectorUri() {
        URI uri = null;
        // Unlike getPageUri, this requires the vector resource id field to be present.
        if (page != null && session != null && page.hasVectorResourceId()) {
            // Builds an absolute URL with the session user id and login token as query parameters.
            // For example, board "b1", page 3 and vector resource 9 give BOARD_DOMAIN_URL followed
            // by "/board/b1/3/9?c_user=<user>&token=<token>".
            String url = new StringBuilder()
                    .append(SDKConstant.BOARD_DOMAIN_URL)
                    .append("/board/")
                    .append(boardId)
                    .append('/')
                    .append(page.getPageNumber())
                    .append('/')
                    .append(page.getVectorResourceId())
                    .append("?c_user=")
                    .append(this.session.getClientInfo().getUserId())
                    .append("&token=")
                    .append(this.session.getClientInfo().getLoginToken()).toString();
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                logger.errorWithThrowable(e.getMessage(), e);
            }
        }
        return uri;
    }

    public URI getPageUri() {
        URI uri = null;
        if (page != null && session != null) {
            // Builds the same URL as getVectorUri, but without checking that a vector resource id
            // is set; it uses whatever getVectorResourceId returns.
            String url = new StringBuilder()
                    .append(SDKConstant.BOARD_DOMAIN_URL)
                    .append("/board/")
                    .append(boardId)
                    .append('/')
                    .append(page.getPageNumber())
                    .append('/')
                    .append(page.getVectorResourceId())
                    .append("?c_user=")
                    .append(this.session.getClientInfo().getUserId())
                    .append("&token=")
                    .append(this.session.getClientInfo().getLoginToken()).toString();
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                logger.errorWithThrowable(e.getMessage(), e);
            }
        }
        return uri;
    }

    public URI getDisplayUri() {
        URI uri = null;
        if (page != null && session != null) {
            // Resolves the vector without the loader or the loading flags, giving a temporary
            // path, a cached file, or an absolute server URL with credentials.
            if (page.getVectorResourceId() == 0) {
                if (page.hasTmpVectorPath()) {
                    try {
                        uri = new URI(page.getTmpVectorPath());
                    } catch (URISyntaxException e) {
                        logger.errorWithThrowable(e.getMessage(), e);
                    }
                }
            } else {
                BoardResource vResource = SyncMerger.findByLongKey(page.getResources(), page.getVectorResourceId());
                if (vResource != null) {
                    String url = session.getContentManager().getCachedPath(vResource.getFileKey());
                    // For video, note, audio and web pages, the cached file is copied into this
                    // object's own temp path and that path is returned. Other page types get the
                    // cache path itself.
                    if (url != null && (getPageType() == BinderTypes.PageType.PAGE_TYPE_VIDEO
                            || getPageType() == BinderTypes.PageType.PAGE_TYPE_NOTE
                            || getPageType() == BinderTypes.PageType.PAGE_TYPE_AUDIO || getPageType() == BinderTypes.PageType.PAGE_TYPE_WEB)) {
                        if (cachedUrl == null) {
                            cachedUrl = session.getFileStorage().newTempPathWithExtension(
                                    vResource.getName(), session.getClientInfo().getUserId());
                        }
                        session.getFileStorage().copyFile(url, cachedUrl);
                        logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", vector="
                                + cachedUrl);
                        try {
                            uri = new URI(cachedUrl);
                        } catch (URISyntaxException e) {
                            logger.errorWithThrowable(e.getMessage(), e);
                        }
                    } else if (url != null) {
                        try {
                            uri = new URI(url);
                        } catch (URISyntaxException e) {
                            logger.errorWithThrowable(e.getMessage(), e);
                        }
                    } else {
                        // When nothing is cached, the server URL uses the resource sequence rather
                        // than the vector resource id, with the user id and token as query
                        // parameters.
                        String relativeUrl = new StringBuilder().append(SDKConstant.BOARD_DOMAIN_URL)
                                .append("/board/").append(boardId)
                                .append('/').append(page.getPageNumber()).append('/')
                                .append(vResource.getSequence()).append("?c_user=")
                                .append(this.session.getClientInfo().getUserId()).append("&token=")
                                .append(this.session.getClientInfo().getLoginToken()).toString();

                        try {
                            uri = new URI(relativeUrl);
                        } catch (URISyntaxException e) {
                            logger.errorWithThrowable(e.getMessage(), e);
                        }
                    }
                }
            }
        }
        return uri;
    }

    public String getBackgroundUrl() {
        // Follows the same steps as getVectorUrl, using the background resource id, the temporary
        // background path and the backgroundLoading flag.
        String url = null;
        if (page != null && session != null) {
            if (this.backgroundLoading) {
                logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", background=loading");
            } else if (page.getBackgroundResourceId() == 0) {
                if (page.hasTmpBackgroundPath()) {
                    logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", background=tmp "
                            + page.getTmpBackgroundPath());
                    url = page.getTmpBackgroundPath();
                } else {
                    logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", background=null");
                }
            } else {
                BoardResource vResource = SyncMerger.findByLongKey(page.getResources(), page.getBackgroundResourceId());
                if (vResource != null) {
                    if (vResource.hasFileKey() && vResource.getFileKey().length() != 0) {
                        if (loader == null) {
                            url = session.getContentManager().getCachedPath(vResource.getFileKey());
                        } else {
                            String relativeUrl = new StringBuilder().append("/board/").append(boardId)
                                    .append('/').append(page.getPageNumber()).append('/')
                                    .append(vResource.getSequence()).toString();
                            url = loader.sendRequest(vResource.getFileKey(), relativeUrl, this);
                        }
                        if (url == null) {
                            if (loader == null) {
                                logger.debug("board=" + boardId + ", page=" + page.getPageNumber()
                                        + ", background=not local cache");
                            } else {
                                logger.debug("board=" + boardId + ", page=" + page.getPageNumber()
                                        + ", background=loading");
                                // Blocks further background requests until resetLoading is called.
                                this.backgroundLoading = true;
                            }
                            url = null;
                        } else {
                            logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", background="
                                    + url);
                        }
                    }
                } else {
                    logger.debug("board=" + boardId + ", page=" + page.getPageNumber()
                            + ", background=not found");
                }
            }
        }
        return url;
    }

    public String getThumbnailUrl() {
        // Follows the same steps as getVectorUrl, using the thumbnail resource id, the temporary
        // thumbnail path and the thumbnailLoading flag.
        String url = null;
        if (page != null && session != null) {
            if (this.thumbnailLoading) {
                logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", thumbnail=loading");
            } else if (page.getThumbnailResourceId() == 0) {
                if (page.hasTmpThumbnailPath()) {
                    logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", thumbnail=tmp "
                            + page.getTmpThumbnailPath());
                    url = page.getTmpThumbnailPath();
                } else {
                    logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", thumbnail=null");
                }
            } else {
                BoardResource vResource = SyncMerger.findByLongKey(page.getResources(), page.getThumbnailResourceId());
                if (vResource != null) {
                    if (vResource.hasFileKey() && vResource.getFileKey().length() != 0) {
                        if (loader == null) {
                            url = session.getContentManager().getCachedPath(vResource.getFileKey());
                        } else {
                            String relativeUrl = new StringBuilder().append("/board/").append(boardId)
                                    .append('/').append(page.getPageNumber()).append('/')
                                    .append(vResource.getSequence()).toString();
                            url = loader.sendRequest(vResource.getFileKey(), relativeUrl, this);
                        }
                        if (url == null) {
                            if (loader == null) {
                                logger.debug("board=" + boardId + ", page=" + page.getPageNumber()
                                        + ", thumbnail=not local cache");
                            } else {
                                logger.debug("board=" + boardId + ", page=" + page.getPageNumber()
                                        + ", thumbnail=loading");
                                this.thumbnailLoading = true;
                            }
                            url = null;
                        } else {
                            logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", thumbnail="
                                    + url);
                        }
                    }
                } else {
                    logger.debug("board=" + boardId + ", page=" + page.getPageNumber()
                            + ", thumbnail=not found");
                }
            }
        }
        return url;
    }

    public String loadThumbnail(FeedItem item) {
        // Follows the same steps as getThumbnailUrl, except that the caller's feed item, not this
        // object, is passed to the loader as request context. The shared thumbnailLoading flag
        // means a pending request from either method blocks both.
        String url = null;
        if (page != null && session != null) {
            if (this.thumbnailLoading) {
                logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", thumbnail=loading");
            } else if (page.getThumbnailResourceId() == 0) {
                if (page.hasTmpThumbnailPath()) {
                    logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", thumbnail=tmp "
                            + page.getTmpThumbnailPath());
                    url = page.getTmpThumbnailPath();
                } else {
                    logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", thumbnail=null");
                }
            } else {
                BoardResource vResource = SyncMerger.findByLongKey(page.getResources(), page.getThumbnailResourceId());
                if (vResource != null) {
                    if (vResource.hasFileKey() && vResource.getFileKey().length() != 0) {
                        if (loader == null) {
                            url = session.getContentManager().getCachedPath(vResource.getFileKey());
                        } else {
                            String relativeUrl = new StringBuilder().append("/board/").append(boardId)
                                    .append('/').append(page.getPageNumber()).append('/')
                                    .append(vResource.getSequence()).toString();
                            url = loader.sendRequest(vResource.getFileKey(), relativeUrl, item);
                        }
                        if (url == null) {
                            if (loader == null) {
                                logger.debug("board=" + boardId + ", page=" + page.getPageNumber()
                                        + ", thumbnail=not local cache");
                            } else {
                                logger.debug("board=" + boardId + ", page=" + page.getPageNumber()
                                        + ", thumbnail=loading");
                                this.thumbnailLoading = true;
                            }
                        } else {
                            logger.debug("board=" + boardId + ", page=" + page.getPageNumber() + ", thumbnail="
                                    + url);
                        }
                    }
                } else {
                    logger.debug("board=" + boardId + ", page=" + page.getPageNumber()
                            + ", thumbnail=not found");
                }
            }
        }
        return url;
    }

    /**
     * Counts the comments that are not deleted.
     */
    public int countUndeletedComments() {
        int count = 0;
        // Deleted comments are skipped; with no page or no comments the count is 0.
        if (page != null && page.getCommentCount() != 0) {
            Comment element = null;
            Iterator<Comment> iterator = page.getComments().iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }

                element = iterator.next();
                if (!element.isDeleted()) {
                    count++;
                }

            } while (true);
            
        }
        return count;
    }

    public long getRevision() {
        return (page != null) ? page.getRevision() : 0L;
    }

    public void resetLoading() {
        // Clears all three loading flags so that the next getter call checks the cache or asks the
        // loader again.
        this.vectorLoading = false;
        this.backgroundLoading = false;
        this.thumbnailLoading = false;

    }

    public boolean isSamePage(PageAssets page) {
        boolean same = false;
        if (page != null) {
            // Page numbers decide when both are positive: 4 and 4 match, while 4 and 5 do not. If
            // either number is 0, the client uuids are compared instead, and a null own uuid gives
            // false.
            if (getPageNumber() > 0 && page.getPageNumber() > 0) {
                same = (getPageNumber() == page.getPageNumber() ? true : false);
            } else if (getPageUid() != null) {
                same = getPageUid().equals(page.getPageUid());
            }
        }
        return same;
    }

    public boolean isMediaPage() {
        boolean isMedia = false;
        // Audio, video and note count as media, while web pages do not. A page must be set, since
        // getPageType returns null without one.
        switch (getPageType()) {
            case PAGE_TYPE_AUDIO:
            case PAGE_TYPE_VIDEO:
            case PAGE_TYPE_NOTE:
                isMedia = true;
            default:
                break;
        }
        return isMedia;
    }

    public boolean hasDocument() {
        return (page == null) ? false : page.hasDocumentId();
    }

    public long getDocumentId() {
        return (page != null && page.hasDocumentId()) ? page.getDocumentId() : 0;
    }

    public String getDocumentPath() {
        return (page != null && page.hasDocumentPath()) ? page.getDocumentPath() : null;
    }

    public void setLoadingProgress(double progress) {
        // Progress is recorded only while the vector is loading, clamped to 0..1: 1.4 becomes 1
        // and -0.3 becomes 0.
        if (vectorLoading) {
            if (progress > 1) {
                this.progress = 1;
            } else if (progress < 0) {
                this.progress = 0;
            } else {
                this.progress = progress;
            }
        }
    }

    public boolean isLocked() {
        // With no page set, the page counts as locked.
        return (null == page) ? true : page.isLocked();
    }

    public boolean isDeleted() {
        // With no page set, the page is not counted as deleted.
        return page != null && page.getIsDeleted();
    }

    public long getSequence() {
        return (page != null) ? page.getSequence() : 0L;
    }

    public String getPageGroupUuid() {
        return (page != null) ? page.getPageGroupUuid() : null;
    }

    /** A page group (an attachment shown as one item) rather than a single page. */
    public boolean isPageGroup() {
        // BoardPageAssets overrides this to return true.
        return false;
    }

    /** Name of the board reference (attachment) the page was made from, if any. */
    public String getReferenceName() {
        // Reads the same file name field as getOriginalFileName.
        return (page != null && page.hasFileName()) ? page.getFileName() : null;
    }

    public boolean isResourcePage() {
        // A positive resource sequence marks a page made from a board resource.
        return page != null && page.getResourceSequence() > 0;
    }

    public String getResourceKey() {
        return (page != null) ? page.getPageKey() : null;
    }

    /** The page's id as text, its client uuid. */
    public String getPageId() {
        return getPageUid();
    }

    public String getDescription() {
        return (page != null && page.hasDescription()) ? page.getDescription() : null;
    }

    public long getRotation() {
        return (page != null) ? page.getRotation() : 0L;
    }

    public String getUrl() {
        return (page != null && page.hasUrl()) ? page.getUrl() : null;
    }

    public String getOriginalFileName() {
        return (page != null && page.hasFileName()) ? page.getFileName() : null;
    }

    public String getBackgroundImagePath() {
        // Delegates to getBackgroundUrl, so it can start a loader request and set
        // backgroundLoading.
        return getBackgroundUrl();
    }
}
