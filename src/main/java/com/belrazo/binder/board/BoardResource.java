/*
 * Wraps one board resource message and its board id, and turns them into a local file path or a
 * URI. getLocalPath uses a temp path when the resource has no hash. Otherwise it asks the
 * resolver, or the content manager cache when no resolver is set. A null answer from the resolver
 * marks the resource as loading until resetLoading is called, and setProgress records values only
 * during that time. Session recordings are copied to one per-user path that getLocalPath and
 * getPreviewUri share. Until setResource is called, every getter returns null or 0.
 */
package com.belrazo.binder.board;

import com.belrazo.media.Messages;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;

import java.net.URI;
import java.net.URISyntaxException;

public class BoardResource
{
    private static final TagLogger log = TagLogger.forClass(BoardResource.class);
    protected BinderSession context = null;
    protected String boardId = null;
    Messages.BoardResource resource = null;
    /**
     * Set by getLocalPath when the resolver gives no path yet; while true, getLocalPath returns
     * null without asking again and setProgress records values. Only resetLoading clears it.
     */
    boolean loading = false;
    double progress = 0.0D;
    /**
     * Per-user copy location for session recordings, computed the first time it is needed and then
     * shared by getLocalPath and getPreviewUri.
     */
    private String localPath = null;
    /**
     * When null, paths come only from the content manager cache, and a missing file never turns on
     * loading.
     */
    protected ResponseHandler resolver = null;

    public BoardResource(BinderSession context) {
        this.context = context;
    }

    public void setResolver(ResponseHandler resolver) {
        this.resolver = resolver;
    }

    public void setResource(Messages.BoardResource resource, String boardId) {
        this.boardId = boardId;
        this.resource = resource;
    }

    public Messages.BoardResource getResource() {
        return this.resource;
    }

    public long getResourceId() {
        return this.resource != null?this.resource.getSequence():0L;
    }

    public String getName() {
        return this.resource != null?this.resource.getName():null;
    }

    public BinderTypes.BoardResourceType getResourceType() {
        // Maps the message's type to BinderTypes by constant name; valueOf throws
        // IllegalArgumentException if no constant of that name exists.
        return this.resource != null?BinderTypes.BoardResourceType.valueOf(this.resource.getType().name()):null;
    }

    public void resetLoading() {
        this.loading = false;
    }

    // Only tracked while a download is pending; clamped to [0, 1].
    public void setProgress(double progress) {
        if(this.loading) {
            // For example, 1.3 is stored as 1.0, -0.2 as 0.0 and 0.4 as is; when loading is false
            // the value is dropped.
            if(progress > 1.0D) {
                this.progress = 1.0D;
            } else if(progress < 0.0D) {
                this.progress = 0.0D;
            } else {
                this.progress = progress;
            }
        }

    }

    public String getLocalPath() {
        String path = null;
        if(this.resource != null && this.context != null) {
            if(this.loading) {
                log.debug("board=" + this.boardId + ", resource=" + this.resource.getSequence() + ", still loading");
            } else if(StringUtils2.isBlank(this.resource.getHash())) {
                if(this.resource.hasTempPath()) {
                    log.debug("board=" + this.boardId + ", resource=" + this.resource.getSequence() + ", tmp " + this.resource.getTempPath());
                    path = this.resource.getTempPath();
                } else {
                    log.debug("board=" + this.boardId + ", resource=" + this.resource.getSequence() + ", path=null");
                }
            } else {
                if(this.resolver == null) {
                    path = this.context.getContentManager().getCachedPath(this.resource.getHash());
                } else {
                    // For board b1 and sequence 7 the request path is /board/b1/7; the resolver
                    // also receives this resource as the requester.
                    String requestPath = "/board/" + this.boardId + "/" + this.resource.getSequence();
                    path = this.resolver.sendRequest(this.resource.getHash(), requestPath, this);
                }

                // Session recordings are copied to a per-user video path.
                if(!StringUtils2.isBlank(path) && this.getResourceType() != null && this.getResourceType() == BinderTypes.BoardResourceType.BOARD_RESOURCE_SESSION_AS_VIDEO) {
                    if(this.localPath == null) {
                        this.localPath = this.context.getFileStorage().getResourcePath(this.resource.getName(), this.context.getClientInfo().getUserId());
                    }

                    // The copy runs on every call, not only the first, so the per-user file is
                    // refreshed from the cached one each time.
                    this.context.getFileStorage().copyFile(path, this.localPath);
                    path = this.localPath;
                } else if(path == null) {
                    if(this.resolver == null) {
                        log.debug("board=" + this.boardId + ", resource=" + this.resource.getSequence() + ",no local cache");
                    } else {
                        // Later calls now return null early until resetLoading is called.
                        this.loading = true;
                        log.debug("board=" + this.boardId + ", page=" + this.resource.getSequence() + ",loading");
                    }
                }
            }
        }

        return path;
    }

    public URI getWebUri() {
        URI uri = null;
        if(this.resource != null && this.context != null) {
            String url = SDKConstant.BOARD_DOMAIN_URL + "/board/" + this.boardId + "/" + this.resource.getSequence() + "?c_user=" + this.context.getClientInfo().getUserId() + "&token=" + this.context.getClientInfo().getLoginToken();

            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                log.errorWithThrowable(e.getMessage(), e);
            }
        }

        return uri;
    }

    /**
     * Chooses, in order, the temp path when the hash is blank, the cached path (copied first for
     * session recordings), or the web URL built as in getWebUri. Unlike getLocalPath, it never
     * calls the resolver and never sets loading; a URI syntax error is logged and gives null.
     */
    public URI getPreviewUri() {
        URI uri = null;
        if(this.resource != null && this.context != null) {
            if(StringUtils2.isBlank(this.resource.getHash())) {
                if(this.resource.hasTempPath()) {
                    try {
                        uri = new URI(this.resource.getTempPath());
                    } catch (URISyntaxException e) {
                        log.errorWithThrowable(e.getMessage(), e);
                    }
                }
            } else {
                String cachedPath = this.context.getContentManager().getCachedPath(this.resource.getHash());
                if(!StringUtils2.isBlank(cachedPath) && this.getResourceType() != null && this.getResourceType() == BinderTypes.BoardResourceType.BOARD_RESOURCE_SESSION_AS_VIDEO) {
                    if(this.localPath == null) {
                        this.localPath = this.context.getFileStorage().getResourcePath(this.resource.getName(), this.context.getClientInfo().getUserId());
                    }

                    this.context.getFileStorage().copyFile(cachedPath, this.localPath);
                    log.debug("board=" + this.boardId + ", resource=" + this.resource.getSequence() + ", path=" + this.localPath);

                    try {
                        uri = new URI(this.localPath);
                    } catch (URISyntaxException e) {
                        log.errorWithThrowable(e.getMessage(), e);
                    }
                } else if(!StringUtils2.isBlank(cachedPath)) {
                    try {
                        uri = new URI(cachedPath);
                    } catch (URISyntaxException e) {
                        log.errorWithThrowable(e.getMessage(), e);
                    }
                } else {
                    String url = SDKConstant.BOARD_DOMAIN_URL + "/board/" + this.boardId + "/" + this.resource.getSequence() + "?c_user=" + this.context.getClientInfo().getUserId() + "&token=" + this.context.getClientInfo().getLoginToken();

                    try {
                        uri = new URI(url);
                    } catch (URISyntaxException e) {
                        log.errorWithThrowable(e.getMessage(), e);
                    }
                }
            }
        }

        return uri;
    }
}
