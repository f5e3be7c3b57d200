/*
 * Keeps a per-user cache of resource files keyed by hash, and runs HTTP uploads and downloads for
 * those files through two queues. loadUser must run first: it clears both queues and rebuilds
 * resourceMap and resourceOrderQueue from the stored ResourceSet and the files found on disk,
 * while putResource and removeResource keep cacheSize equal to the sum of entry sizes. The public
 * fetch and upload methods wrap requests in TransferItems, queue them and call
 * processDownloadQueue or processUploadQueue, which start at most two downloads and one upload
 * while ready is true. HttpTransport then reports back through onComplete, onSuccess or onFailure
 * with the item as its tag; these move or copy files into the cache, post listener events through
 * Reactor, release the transfer slot and pull the next queued item. tick, called from outside,
 * saves the index every eleventh call when it is dirty, and evicts at most one entry per call when
 * the cache is over its limit.
 */
package com.belrazo.binder.resource;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.binder.localstore.LocalFileStore;
import com.belrazo.binder.net.HttpCallback;
import com.belrazo.binder.net.HttpTransport;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.binder.util.callback.Tickable;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.CachedResource;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.ResourceRequest;
import com.belrazo.media.Messages.ResourceRequestType;
import com.belrazo.media.Messages.ResourceSet;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.Todo;
import com.belrazo.media.Messages.UserInfo2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;

/**
 * Implementing HttpCallback lets every HttpTransport started here report back to this object with
 * the TransferItem as its tag. Implementing Tickable lets the periodic tick drive index saving and
 * eviction.
 */
public class ResourceManager implements HttpCallback, Tickable {
    private final static TagLogger logger = TagLogger.forClass(ResourceManager.class);

    /**
     * Supplies the file storage, the cookie header for every request, network reachability, the
     * cache limit and proxy-auth failure handling.
     */
    private BinderSession binder = null;
    /**
     * Set by loadUser and null before that. Every storage path and save call passes it, so cache
     * files and the saved index are kept separately for each user.
     */
    private String userId = null;

    /**
     * FIFO: items are appended at the end and taken from index 0. Access goes through synchronized
     * blocks on the list itself.
     */
    private List<TransferItem> uploadQueue;
    /**
     * Used as a stack by fetchResource, which inserts at index 0, so the newest fetch is served
     * first. Access goes through synchronized blocks on the list itself.
     */
    private List<TransferItem> downloadQueue;
    /**
     * Maps each cached hash to an entry holding its access time, and mirrors resourceMap one to
     * one. putResource and removeResource log an error when the two sizes differ. tick sorts these
     * entries to choose an eviction candidate.
     */
    private ConcurrentHashMap<String, ResourceOrderEntry> resourceOrderQueue;
    /**
     * Running total of the sizes of all entries in resourceMap. Only putResource and
     * removeResource change it, and tick compares it with the session's maximum cache size.
     */
    private long cacheSize;

    /**
     * While a hash is listed here, fetchResource and processDownloadQueue answer with the local
     * path instead of downloading. onSuccess removes the entry once an upload of that hash
     * succeeds.
     */
    private ConcurrentHashMap<String, String> pendingPaths; // hash=>path
    /**
     * Index of cached resources by hash. CachedResource values are rebuilt through a builder and
     * replaced, never changed in place.
     */
    private ConcurrentHashMap<String, CachedResource> resourceMap;
    /**
     * Set when resourceMap changes in a way that should reach the saved ResourceSet.
     * flushResources writes the index and clears the flag.
     */
    private boolean dirty;

    /**
     * Number of transfers in flight. The counts are raised in startUpload and startDownload and
     * lowered in the completion callbacks; canUpload and canDownload read them to cap concurrency.
     */
    private int uploadingCount;
    private int downloadingCount;
    /**
     * Gate for starting transfers. While it is false, items stay queued until setReady(true)
     * restarts both queues.
     */
    private boolean ready;

    /**
     * Non-null while an immediate upload is in flight, which makes uploadImmediately answer 409.
     * It is cleared when onSuccess or onFailure sees a RESOURCE_UPLOAD_IMMEDIATELY item.
     */
    private HttpTransport immediateUploader;

    /**
     * Number of tick calls since the last flush attempt.
     */
    private int tickCount;

    /**
     * Starts with empty queues and an empty index, not ready and with no user. Until loadUser
     * runs, the null userId is what gets passed to storage calls.
     */
    public ResourceManager(BinderSession binder) {
        this.binder = binder;

        // Initialize variables
        this.uploadQueue = new ArrayList<TransferItem>();
        this.downloadQueue = new ArrayList<TransferItem>();
        this.resourceOrderQueue = new ConcurrentHashMap<String, ResourceOrderEntry>();
        this.cacheSize = 0;
        this.pendingPaths = new ConcurrentHashMap<String, String>();
        this.resourceMap = new ConcurrentHashMap<String, CachedResource>();
        this.dirty = false;

        this.uploadingCount = 0;
        this.downloadingCount = 0;
        this.ready = false;

        this.immediateUploader = null;

        this.tickCount = 0;
    }

    /**
     * Load cached resources before the content is ready.
     */
    public void loadUser(String userId) {
        // Switching users drops all queued transfers and the whole in-memory index. Transfers
        // already in flight are not cancelled, and uploadingCount and downloadingCount keep their
        // values.
        this.userId = userId;

        // Clear old content
        synchronized (this.uploadQueue) {
            this.uploadQueue.clear();
        }
        synchronized (this.downloadQueue) {
            this.downloadQueue.clear();
        }
        this.pendingPaths.clear();
        this.resourceMap.clear();
        this.resourceOrderQueue.clear();

        //加载resourcemap之前先获取pending中的数据路径
        Map<String, File> pendingResMap = this.binder.getFileStorage()
                .listResources(this.userId);
        // Load resources from files
        ResourceSet resources = this.binder.getFileStorage().loadResources(this.userId);
        // Only stored entries that still have a file on disk are kept. mergeFrom keeps their
        // times, but the size is re-read from the file. For example, a stored size of 500 with an
        // 800-byte file is cached as 800. Stored entries without a file are dropped, and this
        // alone does not set dirty.
        if (resources != null) {
            for (CachedResource resource : resources.getResourcesList()) {
                String hash = resource.getHash();
                File file = pendingResMap.get(hash);
                long filesize = 0;
                if (file != null) {
                    filesize = file.length();
                }
                if (pendingResMap.get(hash) != null) {
                    CachedResource.CachedResourceBuilder builder = CachedResource.newBuilder();
                    builder.mergeFrom(resource);
                    builder.setSize(filesize);
                    this.putResource(builder.build());
                    pendingResMap.remove(hash);
                }
            }
        }
        // Files that have no stored entry are registered under their file name as the hash, with
        // both times set to now, so eviction sees them as freshly used. dirty is set so that the
        // next flush records them.
        if (pendingResMap != null) {
            //	Load other pending data,can not reparsed as CacheResource
            Iterator<Entry<String, File>> pendingIterator = pendingResMap.entrySet().iterator();
            while (pendingIterator.hasNext()) {
                Entry<String, File> entry = pendingIterator.next();
                File file = entry.getValue();
                String hash = file.getName();
                long filesize = 0;
                if (file != null) {
                    filesize = file.length();
                }
                CachedResource.CachedResourceBuilder builder = CachedResource.newBuilder();
                builder.setHash(hash);
                long current = System.currentTimeMillis();
                builder.setCreateTime(current);
                builder.setAccessTime(current);
                builder.setSize(filesize);
                this.putResource(builder.build());
                this.dirty = true;
            }
        }
        logger.debug("user_id=" + this.userId + ", resources_count=" + this.resourceMap.size());

        // Takes the current reachability as the starting state. Later changes arrive through
        // setReady.
        this.ready = this.binder.isNetworkReachable();
    }

    /**
     * Get the path of the resource that matches the specific hash.
     */
    public String getCachedPath(String hash) {
        // ConcurrentHashMap.get throws on a null key, so a null hash is answered with null before
        // any lookup.
        if (hash == null) {
            return null;
        }
        String result = null;
        // A hit counts as an access: the entry is replaced with a new access time through
        // putResource, which also refreshes its resourceOrderQueue entry and so postpones its
        // eviction. dirty is set so the new time is saved. The returned path is built by storage
        // from the hash and is not checked for an existing file.
        CachedResource resource = this.resourceMap.get(hash);
        if (resource != null) {
            CachedResource.CachedResourceBuilder builder = CachedResource.newBuilder();
            builder.mergeFrom(resource);
            builder.setAccessTime(System.currentTimeMillis());
            this.putResource(builder.build());
            this.dirty = true;

            result = this.binder.getFileStorage().getResourcePath(hash, this.userId);
        }
        return result;
    }

    /**
     * Download resources from server.
     *
     * @param hash     The hash value.
     * @param url      the url to fetch the resource from the server.
     * @param listener The http listener to receive the first request's response.
     * @param tag      An extra object, which will be dispatched to http listener.
     * @return The path of cached resources. Null means no cache found.
     */
    public String fetchResource(String hash, String url, BinderListener listener, Object tag) {
        // There are three outcomes: a cached path is returned at once and the listener is not
        // called; a path still being uploaded is returned at once; otherwise null is returned, a
        // download is queued, and the result reaches the listener later as an event.
        String path = this.getCachedPath(hash);
        if (path == null) {
            // No cached resources, fetch from the server
            String originalPath = null;

            if (hash != null) {
                // pending the uploaded item
                originalPath = this.pendingPaths.get(hash);
                if (originalPath != null) {
                    // return the uploaded resources
                    logger.debug("uploading item, hash=" + hash + ", path=" + originalPath);
                    return originalPath;
                }
            }
            // The url is relative and gets the board domain in front. The download lands in a temp
            // path, and onComplete moves it to the resource path once it succeeds.
            String fullUrl = this.buildUrl(url);
            originalPath = this.binder.getFileStorage().newTempPath(hash, this.userId);
            TransferItem item = new TransferItem(fullUrl, originalPath, hash,
                    MarkupHelper.RESOURCE_DOWNLOAD, listener, tag);
            synchronized (this.downloadQueue) {
                logger.debug("no cached item, hash=" + hash + ", url=" + url + ", dqueue_count="
                        + this.downloadQueue.size());
                // Inserting at the front makes the newest request run first. For example, if A and
                // then B are fetched while both download slots are busy, B starts before A.
                this.downloadQueue.add(0, item);
            }

            // Starts the item now if the network is ready and a slot is free. Otherwise the item
            // waits for setReady or for another download to finish.
            this.processDownloadQueue();
        }
        return path;
    }

    /**
     * Upload a file to the server.
     *
     * @param path     The local path of the file, which will be uploaded.
     * @param url      The url to upload the specific resource.
     * @param listener The http listener to receive the first request's response.
     * @param tag      An extra object, which will be dispatched to http listener.
     * @return 10001 if the item was queued, 404 if the file is missing.
     */
    public int uploadFile(String path, String url, BinderListener listener, Object tag) {
        // Queues with cache set to true and initialize set to false. The checks and return codes
        // are those of queueUpload.
        return this.queueUpload(path, url, true, false, listener, tag);
    }

    /**
     * Queue an upload item.
     *
     * @param path       The local path of the file, which will be uploaded.
     * @param url        The url to upload the specific resource.
     * @param cache      Whether cache the uploaded resource.
     * @param initialize The initialize flag of the queued item.
     * @param listener   The http listener to receive the response.
     * @param tag        An extra object, which will be dispatched to http listener.
     * @return 10001 if the item was queued, 404 if the file is missing.
     */
    public int queueUpload(String path, String url, boolean cache, boolean initialize,
                    BinderListener listener, Object tag) {
        // The file is checked before queuing, so a missing path or a directory is rejected with
        // 404 at once. Nothing is queued in that case and the listener is never called.
        File file = new File(path);
        boolean exist = file.exists();
        boolean isFile = file.isFile();
        if (!exist || !isFile) {
            logger.error("path=" + path + ", exist=" + exist + ", isFile=" + isFile);
            return 404;
        }
        // Make sure the url is absolute path.
        url = this.buildUrl(url);

        // Plain uploads carry no hash. The cache and initialize flags ride on the item.
        TransferItem item = new TransferItem(url, path, null, MarkupHelper.RESOURCE_UPLOAD,
                listener, tag);
        item.setInitialize(initialize);
        item.setCache(cache);
        synchronized (this.uploadQueue) {
            this.uploadQueue.add(item);
        }

        this.processUploadQueue();

        // 10001 only means queued. The outcome reaches the listener later through onSuccess or
        // onFailure events.
        return 10001;
    }

    /**
     * Upload a file to the server immediately.
     *
     * @param path     The local path of the file, which will be uploaded.
     * @param url      The url to upload the specific resource.
     * @param listener The http listener to receive the return code.
     * @param tag      An extra object, which will be dispatched to http listener.
     * @return 10001 if the upload started, otherwise an error code.
     */
    public int uploadImmediately(String path, String url, BinderListener listener, Object tag) {
        // Bypasses uploadQueue and the single upload slot and does not touch uploadingCount. The
        // checks run in this order: missing file gives 404, network not ready gives 10201, another
        // immediate upload in flight gives 409, and an empty file gives 404.
        File file = new File(path);
        boolean exist = file.exists();
        boolean isFile = file.isFile();
        if (!exist || !isFile) {
            logger.error("path=" + path + ", exist=" + exist + ", isFile=" + isFile);
            return 404;
        }

        if (!this.ready) {
            // The network is not reachable.
            return 10201;
        } else if (this.immediateUploader != null) {
            // Cannot upload more than one files immediately.
            return 409;
        }

        // Make sure the url is absolute path.
        url = this.buildUrl(url);

        TransferItem item = new TransferItem(url, path, null,
                MarkupHelper.RESOURCE_UPLOAD_IMMEDIATELY, listener, tag);

        // An empty file is rejected after the item is built but before any request starts, so
        // immediateUploader is still null and a later call can go ahead.
        if (LocalFileStore.getFileSize(path) == 0) {
            return 404;
        }

        // Create a new HTTP connection for immediate uploading.
        this.immediateUploader = new HttpTransport();
        int result = this.immediateUploader.postStream(url, path,
                this.binder.getClientInfo().getCookieHeader(), this, item);
        if (result == 0) {
            result = 10001;
        }

        return result;
    }

    /**
     * Return if a new upload task can start.<br>
     *
     * @return true if it's ok to upload.
     */
    private boolean canUpload() {
        // Only one queued upload, whether plain or multipart, runs at a time. Immediate uploads
        // are not counted here.
        return this.uploadingCount < 1;
    }

    /**
     * Return if a new download task can start.<br>
     *
     * @return true if it's ok to download.
     */
    private boolean canDownload() {
        // Up to two downloads may run at the same time.
        return this.downloadingCount < 2;
    }

    /**
     * Process the upload queue to get the next item. This method should be called after each
     * successful or failed upload request.
     */
    public void processUploadQueue() {
        // Starts at most one item per call. The next item is started when a completion callback
        // releases the slot and calls this method again.
        if (!this.ready) {
            // The network is not reachable, don't send out any request.
            return;
        }

        if (this.canUpload()) {
            synchronized (this.uploadQueue) {
                if (this.uploadQueue.size() > 0) {
                    // Start to upload the next resource.
                    TransferItem item = this.uploadQueue.remove(0);
                    this.startUpload(item);
                }
            }
        }
    }

    /**
     * Process the download queue to get the next item. This method should be called after each
     * successful or failed download request.
     */
    public void processDownloadQueue() {
        // The loop answers, without any network request, the items whose hash is already cached or
        // is still being uploaded, and it stops after starting one real download. For example,
        // with queue [cached X, uncached Y, uncached Z] and no download in flight, X completes
        // from the cache, Y starts and the loop ends. Z waits for the next call even though a
        // second slot is free.
        if (!this.ready) {
            // The network is not reachable, don't send out any request.
            return;
        }

        if (this.canDownload()) {
            synchronized (this.downloadQueue) {
                while (this.downloadQueue.size() > 0) {
                    TransferItem item = this.downloadQueue.remove(0);
                    if (item.getHash() != null && item.getHash().length() > 0) {
                        // Check if there's cached resources.
                        CachedResource resource = this.resourceMap.get(item.getHash());
                        if (resource == null) {
                            String pendingPath = null;
                            pendingPath = this.pendingPaths.get(item.getHash());
                            // A hash that is still being uploaded is answered with a completion
                            // event that carries the item's own path. No download starts for it.
                            if (pendingPath != null) {
                                logger.debug("uploading item path=" + pendingPath + ", hash="
                                        + item.getHash());
                                notifyHttpCompleted(item, item.getTag(), item.getUrl(), item.getPath(), null, null);
                                continue;
                            } else {
                                startDownload(item);
                                break;
                            }
                        }
                        // Cache hit: a completion is posted and the loop moves on to the next
                        // item. The entry's access time is not refreshed here, unlike in
                        // getCachedPath.
                        logger.debug("cached url=" + item.getUrl() + ", hash=" + item.getHash()
                                + ", dqueue_count=" + this.downloadQueue.size());
                        String path = null;
                        String hash = item.getHash();
                        path = item.getPath();
                        // The hash is non-empty at this point. If it is all whitespace, isBlank is
                        // true and the item's queued path is reported instead of a storage path.
                        if (!StringUtils2.isBlank(hash))
                            path = this.binder.getFileStorage().getResourcePath(hash, this.userId);

                        this.notifyHttpCompleted(item, item.getTag(), item.getUrl(), path, null, null);

                    } else {
                        // Items without a hash cannot be matched against the cache, so they are
                        // always downloaded.
                        startDownload(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Start to upload a file to the specific url.
     */
    private void startUpload(TransferItem item) {
        logger.info("upload queue item, url=" + item.getUrl() + ", path=" + item.getPath() +
                ", hash=" + item.getHash() + ", type=" + item.getType());

        // Create a new HTTP connection for the new request.
        HttpTransport request = new HttpTransport();

        // The slot is taken before the request is sent, so a processUploadQueue call made
        // meanwhile sees no free slot.
        ++this.uploadingCount;
        if (item.getType() == MarkupHelper.RESOURCE_UPLOAD) {
            // The return value is not used. The outcome comes back through the callbacks, which
            // tell items apart by their type.
            request.postStream(item.getUrl(), item.getPath(), this.binder.getClientInfo().getCookieHeader(), this, item);
        } else if (item.getType() == MarkupHelper.RESOURCE_UPLOAD_MULTIPART) {
            // The cast relies on every item of this type being a MultipartTransferItem, as the
            // upload*Resource methods create them.
            MultipartTransferItem multipartItem = (MultipartTransferItem) item;
            request.postMultipart(multipartItem.getUrl(), multipartItem.getRequest(), multipartItem.getFiles(),
                    this.binder.getClientInfo().getCookieHeader(), this, multipartItem);
        } else {
            logger.error("not support, type=" + item.getType() + ", path=" + item.getPath());
        }
    }

    /**
     * Start to download a file from the specific url.
     */
    private void startDownload(TransferItem item) {
        String path = item.getPath();

        logger.info("download queue item, url=" + item.getUrl() + ", tmp path=" + item.getPath() +
                ", hash=" + item.getHash() + ", type=" + item.getType());

        // Create a new HTTP connection for the new request.
        HttpTransport request = new HttpTransport();

        // The slot is taken before the request starts. The response body is streamed into the
        // item's temp path, which onComplete later moves into the cache.
        ++this.downloadingCount;
        request.getToStream(item.getUrl(), path, this.binder.getClientInfo().getCookieHeader(), this, item);
    }

    /**
     * Set the status of the networking.
     *
     * @param isReady If the network is accessible.
     */
    public void setReady(boolean isReady) {
        // Only a real change does any work. Becoming ready restarts both queues, downloads first.
        // Becoming unready stops new transfers but leaves the running ones alone.
        if (this.ready != isReady) {
            this.ready = isReady;

            if (this.ready) {
                this.processDownloadQueue();
                this.processUploadQueue();
            }
        }
    }

    // The implementations of HttpCallback.
    @Override
    public void onProgress(HttpTransport request, Object tag, String mime, long bytesRead,
                           long bytesTotal) {
        // Progress goes to the listener directly on the callback's thread, unlike completion and
        // error events, which go through Reactor. A null tag or a missing listener is ignored.
        TransferItem item = (TransferItem) tag;
        if (item != null && item.getListener() != null) {
            item.getListener().onProgress(item.getTag(), item.getUrl(), bytesRead,
                    bytesTotal);
        }
    }

    @Override
    public void onFailure(HttpTransport request, Object tag, String mime, int code) {
        // A 407 (proxy authentication required) is reported to the session first. The failure is
        // then handled like any other.
        if (code == 407 && this.binder != null) {
            logger.error("BinderResourceMgr, onHttpError=408");
            this.binder.onProxyAuthFailed();
        }

        // Without a TransferItem there is nothing to notify and no slot to release.
        TransferItem item = (TransferItem) tag;
        if (item == null) {
            return;
        }

        logger.error("type=" + item.getType() + ", failed, error=" + code +
                ", url=" + item.getUrl() + ", path=" + item.getPath());

        // notify to the client
        if (item.getListener() != null) {
            OfflineRequest offReq = null;
            ClientResponse response = null;
            if (item.getType() == MarkupHelper.RESOURCE_UPLOAD_MULTIPART) {
                offReq = ((MultipartTransferItem) item).getRequest();
            }

            // Upload items get a ClientResponse whose code is the HTTP code mapped onto
            // ResponseCode. A code with no matching constant becomes RESPONSE_ERROR_FAILED.
            // Download failures carry no response.
            if (item.getType() != MarkupHelper.RESOURCE_DOWNLOAD) {
                ClientResponse.ClientResponseBuilder builder = ClientResponse.newBuilder();
                ResponseCode retCode = ResponseCode.valueOf(code);
                if (retCode == null) {
                    retCode = ResponseCode.RESPONSE_ERROR_FAILED;
                }
                builder.setCode(retCode);
                response = builder.build();
            }

            this.notifyHttpError(item, item.getTag(), item.getUrl(), code, response, offReq);
        }

        // Process the queue items
        switch (item.getType()) {
            case RESOURCE_DOWNLOAD:
                --this.downloadingCount;
                this.processDownloadQueue();
                break;

            case RESOURCE_UPLOAD:
            case RESOURCE_UPLOAD_MULTIPART:
                --this.uploadingCount;
                this.processUploadQueue();
                break;

            case RESOURCE_UPLOAD_IMMEDIATELY:
                // Clear the immediate uploading to permit new one.
                this.immediateUploader = null;
                break;

            default:
                break;
        }
    }

    @Override
    public void onComplete(HttpTransport request, Object tag, String mime, int code) {
        // Handles download completions. The same 407 reporting as in onFailure happens before the
        // code is checked.
        if (code == 407 && this.binder != null) {
            logger.error("BinderResourceMgr, onHttpCompleted=408");
            this.binder.onProxyAuthFailed();
        }

        TransferItem item = (TransferItem) tag;
        if (item == null) {
            return;
        }

        // Any code from 200 to 299 counts as success.
        if (code >= 200 && code <= 299) {
            logger.info("download ok, url=" + item.getUrl() + ", tmp path=" + item.getPath() +
                    ", hash=" + item.getHash() + ", type=" + item.getType());

            // Without a hash the file cannot be cached, so it stays at its temp path and that path
            // is reported.
            if (item.getHash() == null || item.getHash().length() == 0) {
                this.notifyHttpCompleted(item, item.getTag(), item.getUrl(), item.getPath(), null, null);
            } else {
                // With a hash, the temp file is moved to the per-user resource path. On success it
                // is registered in the cache with the current times and its size read from disk.
                // If the move fails, the listener still gets a completion, but with the temp path,
                // and nothing is cached.
                String path = this.binder.getFileStorage().getResourcePath(item.getHash(), this.userId);
                boolean opok = this.binder.getFileStorage().moveFile(item.getPath(), path);
                logger.info("downloaded, url=" + item.getUrl() + ", path=" + item.getPath() +
                        ", hash=" + item.getHash() + ", move=" + opok);

                // Cache the downloaded resources.
                if (opok) {
                    long size = (new File(path)).length();
                    long current = System.currentTimeMillis();
                    CachedResource.CachedResourceBuilder builder = CachedResource.newBuilder();
                    builder.setHash(item.getHash());
                    builder.setCreateTime(current);
                    builder.setAccessTime(current);
                    builder.setSize(size);
                    this.putResource(builder.build());
                    this.dirty = true;
                }

                String finalpath = path;
                if (!opok) {
                    finalpath = item.getPath();
                }
                this.notifyHttpCompleted(item, item.getTag(), item.getUrl(), finalpath, null, null);
            }
        } else {
            // On a non-2xx code the partial temp file is deleted and an error event is posted.
            logger.error("download failed, error=" + code + ", url=" + item.getUrl() +
                    ", tmp path=" + item.getPath() + ", hash=" + item.getHash() + ", type=" + item.getType());

            // Delete the temp files
            this.binder.getFileStorage().deleteFile(item.getPath());

            this.notifyHttpError(item, item.getTag(), null, code, null, null);
        }

        // The download slot is released only after the result event has been posted, and then the
        // next queued item is pulled.
        if (item.getType() == MarkupHelper.RESOURCE_DOWNLOAD) {
            --this.downloadingCount;
            this.processDownloadQueue();
        }
    }

    @Override
    public void onSuccess(HttpTransport request, Object tag, String mime, int code, String contentType, byte[] body) {
        // Handles upload responses that carry a body. The same 407 reporting happens first.
        if (code == 407 && this.binder != null) {
            logger.error("BinderResourceMgr, onHttpCompleted=408");
            this.binder.onProxyAuthFailed();
        }
        ClientResponse response = null;

        TransferItem item = (TransferItem) tag;
        // The body is parsed only when the content type is exactly "application/x-protobuf". A
        // parse failure is logged and treated like a missing response.
        if ("application/x-protobuf".equals(contentType)) {
            try {
                // Parse the protobuf response
                response = ClientResponse.parseFrom(body);
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                logger.errorWithThrowable(e.getMessage(), e);
            }
        } else if (item != null) {
            logger.error("upload response not supported, mime=" + contentType + ", url="
                    + item.getUrl() + ", path=" + item.getPath());
        }

        if (item == null) {
            return;
        }

        // A missing response is replaced with a failure response whose message is "No response.".
        // Listeners therefore always get a non-null ClientResponse, even when the HTTP code is
        // 2xx.
        if (response == null) {
            ClientResponse.ClientResponseBuilder builder = ClientResponse.newBuilder();
            builder.setCode(ResponseCode.RESPONSE_ERROR_FAILED);
            builder.setMessage("No response.");
            response = builder.build();
        }

        if (code >= 200 && code <= 299) {
            logger.info("upload ok, url=" + item.getUrl() + ", path=" + item.getPath() +
                    ", hash=" + item.getHash() + ", type=" + item.getType());
            String path = this.binder.getFileStorage().getResourcePath(item.getHash(), this.userId);
            if (item.getType() == MarkupHelper.RESOURCE_UPLOAD) {
                // The uploaded file already sits at its cache path, so there is nothing to copy
                // and only the pending entry is cleared.
                if (item.getPath().equals(path)) {
                    logger.warn("");
                    this.pendingPaths.remove(item.getHash());
                } else {
                    if (item.getHash() == null || item.getHash().length() == 0) {
                        logger.error("uploaded resource, url=" + item.getUrl() + ", path="
                                + item.getPath() + ", empty hash");
                    } else {
                        // A temporary source is deleted instead of cached. Otherwise the file is
                        // copied into the cache, leaving the original in place, and registered
                        // with the current times and its size on disk.
                        if (item.isTemporary() && item.getPath() != null) {
                            this.binder.getFileStorage().deleteFile(item.getPath());
                        } else {
                            path = this.binder.getFileStorage().getResourcePath(item.getHash(), this.userId);
                            boolean opok = this.binder.getFileStorage().copyFile(item.getPath(), path);
                            logger.info("uploaded resource, url=" + item.getUrl() + ", path="
                                    + item.getPath() + ", hash=" + item.getHash() + ", copy=" + opok);

                            // Cache the uploaded resources
                            if (opok) {
                                long size = (new File(path)).length();
                                long current = System.currentTimeMillis();
                                CachedResource.CachedResourceBuilder recBu = CachedResource.newBuilder();
                                recBu.setHash(item.getHash());
                                recBu.setCreateTime(current);
                                recBu.setAccessTime(current);
                                recBu.setSize(size);
                                this.putResource(recBu.build());
                                this.dirty = true;
                            }
                        }

                        // The pending entry is removed whether or not the copy worked, so later
                        // fetches of this hash go to the cache or the network.
                        this.pendingPaths.remove(item.getHash());
                    }
                }
            } else if (item.getType() == MarkupHelper.RESOURCE_UPLOAD_MULTIPART) {
                MultipartTransferItem multipartItem = (MultipartTransferItem) item;
                // getFiles maps each local path to its hash. An entry with an empty hash is logged
                // and skipped, and its file is neither cached nor deleted.
                Iterator<String> iterator = multipartItem.getFiles().keySet().iterator();
                while (iterator.hasNext()) {
                    String fileEntry = iterator.next();
                    String hash = multipartItem.getFiles().get(fileEntry);
                    if (hash == null || hash.length() == 0) {
                        logger.error("uploaded multipart resource, url=" + item.getUrl()
                                + ", path=" + fileEntry + ", empty hash");
                    } else {
                        if (item.isTemporary() && item.getPath() != null) {
                            this.binder.getFileStorage().deleteFile(item.getPath());
                        } else if (!path.equals(fileEntry)) {
                            path = this.binder.getFileStorage().getResourcePath(hash, this.userId);
                            boolean opok = this.binder.getFileStorage().copyFile(fileEntry, path);
                            logger.info("uploaded multipart resource, url=" + item.getUrl() +
                                    ", path=" + fileEntry + ", hash=" + hash + ", copy=" + opok);
                            // Delete the uploaded temporary file.
                            this.binder.getFileStorage().deleteFile(fileEntry);

                            // Cache the uploaded resources
                            if (opok) {
                                long size = (new File(path)).length();
                                long current = System.currentTimeMillis();
                                CachedResource.CachedResourceBuilder infoBu = CachedResource.newBuilder();
                                infoBu.setHash(hash);
                                infoBu.setCreateTime(current);
                                infoBu.setAccessTime(current);
                                infoBu.setSize(size);
                                this.putResource(infoBu.build());
                                this.dirty = true;
                            }
                        }

                        // Remove the uploaded resource from pending list.
                        this.pendingPaths.remove(hash);
                    }
                }
            }

            // Multipart items report the request they were built with. Other items report whatever
            // was attached through setOfflineRequest, as uploadBoardResource does, which may be
            // null.
            OfflineRequest request2 = null;
            request2 = item.getOfflineRequest();
            OfflineRequest offReq = null;
            if (item.getType() == MarkupHelper.RESOURCE_UPLOAD_MULTIPART) {
                offReq = ((MultipartTransferItem) item).getRequest();
            } else {
                offReq = request2;
            }

            // The success event carries the response, the item's local path and the offline
            // request.
            this.notifyHttpResponse(item, item.getTag(), item.getUrl(), item.getPath(), response, offReq);

        } else {
            logger.error("upload failed, error=" + code + ", url=" + item.getUrl() +
                    ", path=" + item.getPath());

            // On a non-2xx code the listener gets an error event along with the response;
            // multipart items also pass their offline request.
            if (item.getListener() != null) {
                OfflineRequest offReq = null;
                if (item.getType() == MarkupHelper.RESOURCE_UPLOAD_MULTIPART) {
                    offReq = ((MultipartTransferItem) item).getRequest();
                }
                this.notifyHttpError(item, item.getTag(), null, code, response, offReq);
            }
        }

        // Runs for success and failure alike: queued uploads release their slot and pull the next
        // item, and an immediate upload frees the way for the next one.
        if (item.getType() == MarkupHelper.RESOURCE_UPLOAD || item.getType() == MarkupHelper.RESOURCE_UPLOAD_MULTIPART) {
            --this.uploadingCount;
            this.processUploadQueue();
        } else if (item.getType() == MarkupHelper.RESOURCE_UPLOAD_IMMEDIATELY) {
            //Clear the immediate uploading to permit new one.
            this.immediateUploader = null;
        }
    }

    /**
     * Redirect notices are ignored. Queues and counters are left unchanged.
     */
    @Override
    public void onRedirect(HttpTransport request, Object tag, String location, HttpResponse response) {
    }

    // The implementations of Tickable.
    @Override
    public void tick() {
        // Saves the index once every eleven calls. For example, calls 1 to 10 only check for
        // eviction; call 11 flushes if dirty and resets the count.
        ++this.tickCount;
        if (this.tickCount > 10) {
            this.flushResources();
            this.tickCount = 0;
        }

        if (this.binder != null) {
            // Eviction runs only when a positive limit from getMaxCacheSize() exists and cacheSize is
            // above it. At most one resource is removed per tick, which lets a large overshoot
            // shrink gradually.
            if (this.binder.getMaxCacheSize() > 0 && this.cacheSize > this.binder.getMaxCacheSize()) {
                // Each eviction pass copies all entries, sorts them with AgeComparator and takes
                // the first one as the candidate.
                if (this.resourceOrderQueue.size() > 0) {
                    long current = System.currentTimeMillis();

                    // Sort the cached items by age.
                    List<ResourceOrderEntry> cacheIndexList = new ArrayList<ResourceOrderEntry>();
                    cacheIndexList.addAll(this.resourceOrderQueue.values());
                    Collections.sort(cacheIndexList, new ResourceOrderEntry.AgeComparator());
                    ResourceOrderEntry entry = cacheIndexList.get(0);

                    // The candidate is removed only if its recorded time is more than 86,400,000
                    // ms (one day) old. The time is the access time given to putResource. If the
                    // first entry is younger, nothing is evicted on this tick, even while over the
                    // limit.
                    if ((current - entry.getTime()) > (24 * 60 * 60 * 1000)) {
                        // Delete the oldest cached resources.
                        String path = this.binder.getFileStorage().getResourcePath(entry.getHash(),
                                this.userId);
                        // removeResource lowers cacheSize, so the over-limit check on the next
                        // tick sees the reduction. The file is deleted after the index entry is
                        // removed.
                        this.removeResource(entry.getHash());
                        this.binder.getFileStorage().deleteFile(path);
                    }
                }
            }
        }
    }

    /**
     * Flush resource datastore to cache file
     */
    private void flushResources() {
        // Writes the whole index, not just the changes. Iterating a ConcurrentHashMap is weakly
        // consistent, so get can return null for a key removed after it was seen; such entries are
        // skipped.
        if (this.dirty) {
            ResourceSet.ResourceSetBuilder builder = ResourceSet.newBuilder();
            for (String key : this.resourceMap.keySet()) {
                if (key != null) {
                    CachedResource res = this.resourceMap.get(key);
                    if (res != null) {
                        builder.addResources(res);
                    }
                }
            }
            ResourceSet resourceSet = builder.build();
            this.binder.getFileStorage().saveResources(resourceSet, this.userId);
            // The flag is cleared only after saveResources returns.
            this.dirty = false;
        }
    }

    /**
     * Generate url with preset domain
     *
     * @param url relative url
     * @return absolute url
     */
    private String buildUrl(String url) {
        // No separator is added, so a relative url such as "/board/x" simply follows the domain.
        return SDKConstant.BOARD_DOMAIN_URL + url;
    }

    /**
     * Generate board related url with preset domain
     *
     * @return absolute url
     */
    private String boardUrl() {
        // Target of all board-related multipart uploads.
        return SDKConstant.BOARD_DOMAIN_URL + "/board";
    }

    /**
     * Generate user related url with preset domain
     *
     * @return absolute url
     */
    private String userUrl() {
        // Target of user picture uploads.
        return SDKConstant.BOARD_DOMAIN_URL + "/user";
    }

    // APIs to upload different types of resources.

    /**
     * Upload page resources (audio file, video file, image) to server.
     *
     * @return 10001 if queued, 404 if a file is missing, 400 for an invalid request.
     */
    public int uploadPageResources(OfflineRequest aRequest, BinderListener listener, Object tag) {
        // Requires exactly one page, otherwise the answer is 400. Each of the three optional paths
        // (vector, background, thumbnail) must point to an existing file, otherwise the answer is
        // 404 and nothing is queued. A page with none of them is still queued, with an empty file
        // map.
        if (aRequest != null && aRequest.hasObject() && aRequest.getObject().hasBoard() &&
                aRequest.getObject().getBoard().getPagesCount() == 1) {
            Page page = aRequest.getObject().getBoard().getPages(0);
            HashMap<String, String> files = new HashMap<String, String>();

            // Check vector resource (audio file, video file)
            if (page.getVectorPath() != null && page.getVectorPath().length() != 0) {
                String vector = page.getVectorPath();
                File file = new File(vector);
                boolean exist = file.exists();
                boolean isFile = file.isFile();
                if (!exist || !isFile) {
                    logger.error("vector, path=" + vector + ", exist=" + exist + ", isFile="
                            + isFile);
                    return 404;
                }
                // The value stored for each file is an empty string.
                files.put(vector, "");
            }

            // Check page background
            if (page.getBackgroundPath() != null && page.getBackgroundPath().length() != 0) {
                String background = page.getBackgroundPath();
                File file = new File(background);
                boolean exist = file.exists();
                boolean isFile = file.isFile();
                if (!exist || !isFile) {
                    logger.error("background, path=" + background + ", exist=" + exist
                            + ", isFile=" + isFile);
                    return 404;
                }
                files.put(background, "");
            }

            // Check page thumbnail
            if (page.getThumbnailPath() != null && page.getThumbnailPath().length() != 0) {
                String thumbnail = page.getThumbnailPath();
                File file = new File(thumbnail);
                boolean exist = file.exists();
                boolean isFile = file.isFile();
                if (!exist || !isFile) {
                    logger.error("thumbnail, path=" + thumbnail + ", exist=" + exist
                            + ", isFile=" + isFile);
                    return 404;
                }
                files.put(thumbnail, "");
            }

            // Request
            String url = this.boardUrl();
            MultipartTransferItem item = new MultipartTransferItem(url, aRequest,
                    files, listener, tag);
            synchronized (this.uploadQueue) {
                this.uploadQueue.add(item);
            }

            this.processUploadQueue();

            return 10001;
        }
        return 400;
    }

    /**
     * Upload comment related resources (audio file) to server.
     *
     * @return 10001 if queued, 404 if a file is missing, 400 for an invalid request.
     */
    public int uploadCommentResource(OfflineRequest aRequest, BinderListener listener, Object tag) {
        if (aRequest != null && aRequest.hasObject() && aRequest.getObject().hasBoard() &&
                aRequest.getObject().getBoard().getPagesCount() == 1) {
            Page page = aRequest.getObject().getBoard().getPages(0);

            // Also needs exactly one comment on that single page. A comment without a resource
            // path is still queued, with no files.
            if (page.getCommentsCount() == 1) {
                Comment comment = page.getComments(0);
                HashMap<String, String> files = new HashMap<String, String>();

                // Find all files
                if (comment.getResourcePath() != null && comment.getResourcePath().length() != 0) {
                    String finalpath = comment.getResourcePath();
                    File file = new File(finalpath);
                    boolean exist = file.exists();
                    boolean isFile = file.isFile();
                    if (!exist || !isFile) {
                        logger.error("comment, path=" + finalpath + ", exist=" + exist +
                                ", isFile=" + isFile);
                        return 404;
                    }

                    files.put(finalpath, "");
                }

                // Request
                String url = this.boardUrl();
                MultipartTransferItem item = new MultipartTransferItem(url, aRequest,
                        files, listener, tag);
                synchronized (this.uploadQueue) {
                    this.uploadQueue.add(item);
                }

                this.processUploadQueue();

                return 10001;
            }
        }
        return 400;
    }

    /**
     * Upload page resources (image elements) to server.
     *
     * @return 10001 if queued, 404 if a file is missing, 400 for an invalid request.
     */
    public int uploadElementResources(OfflineRequest aRequest, BinderListener listener, Object tag) {
        if (aRequest != null && aRequest.hasObject() && aRequest.getObject().hasBoard() &&
                aRequest.getObject().getBoard().getPagesCount() == 1) {
            Page page = aRequest.getObject().getBoard().getPages(0);

            // Only a page with resources is handled. Every resource must have an existing file,
            // because the path is not checked for being blank first.
            if (page.getResourcesCount() > 0) {
                HashMap<String, String> files = new HashMap<String, String>();

                // Find all files
                for (int i = 0; i < page.getResourcesCount(); i++) {
                    String finalpath = page.getResources(i).getLocalPath();
                    File file = new File(finalpath);
                    boolean exist = file.exists();
                    boolean isFile = file.isFile();
                    if (!exist || !isFile) {
                        logger.error("element resource, path=" + finalpath + ", exist=" + exist
                                + ", isFile=" + isFile);
                        return 404;
                    }
                    files.put(finalpath, "");
                }

                // Request
                String url = this.boardUrl();
                MultipartTransferItem item = new MultipartTransferItem(url, aRequest,
                        files, listener, tag);
                synchronized (this.uploadQueue) {
                    this.uploadQueue.add(item);
                }

                this.processUploadQueue();

                return 10001;
            }
        }
        // 400 also covers a single page that has no resources.
        return 400;
    }

    /**
     * Upload user related images to server.
     */
    public int uploadUserPictures(OfflineRequest aRequest, BinderListener listener, Object tag) {
        // Needs only a user object, with no page check, and posts to the user URL. The three
        // picture paths are optional, and a path used in two fields is uploaded once because map
        // keys are unique.
        if (aRequest != null && aRequest.hasObject() && aRequest.getObject().hasUser()) {
            UserInfo2 userInfo = aRequest.getObject().getUser();
            HashMap<String, String> map = new HashMap<String, String>();
            // Check picture resource
            if (userInfo.getPicturePath() != null && userInfo.getPicturePath().length() != 0) {
                String picture = userInfo.getPicturePath();
                File file = new File(picture);
                boolean exist = file.exists();
                boolean isFile = file.isFile();
                if (!exist || !isFile) {
                    logger.error("picture, path=" + picture + ", exist=" + exist + ", isFile="
                            + isFile);
                    return 404;
                }
                map.put(picture, "");
            }
            // Check picture2x resource
            if (userInfo.getPicture2xPath() != null && userInfo.getPicture2xPath().length() != 0) {
                String picture = userInfo.getPicture2xPath();
                File file = new File(picture);
                boolean exist = file.exists();
                boolean isFile = file.isFile();
                if (!exist || !isFile) {
                    logger.error("picture2x, path=" + picture + ", exist=" + exist + ", isFile="
                            + isFile);
                    return 404;
                }
                map.put(picture, "");
            }
            // Check picture4x resource
            if (userInfo.getPicture4xPath() != null && userInfo.getPicture4xPath().length() != 0) {
                String picture = userInfo.getPicture4xPath();
                File file = new File(picture);
                boolean exist = file.exists();
                boolean isFile = file.isFile();
                if (!exist || !isFile) {
                    logger.error("picture4x, path=" + picture + ", exist=" + exist + ", isFile="
                            + isFile);
                    return 404;
                }
                map.put(picture, "");
            }

            // Request
            String url = this.userUrl();
            MultipartTransferItem item = new MultipartTransferItem(url, aRequest,
                    map, listener, tag);

            synchronized (this.uploadQueue) {
                this.uploadQueue.add(item);
            }

            this.processUploadQueue();

            return 10001;
        }
        return 400;
    }

    /**
     * Handles a comment attached to the board itself rather than to a page. It needs exactly one
     * board comment, and the same 404 and 400 rules apply as for page comments.
     */
    public int uploadBoardCommentResource(OfflineRequest aRequest, BinderListener listener, Object tag) {
        if (aRequest != null && aRequest.hasObject() && aRequest.getObject().hasBoard()) {

            Board board = aRequest.getObject().getBoard();
            if (board.getCommentsCount() == 1) {
                Comment comment = board.getComments(0);
                HashMap<String, String> files = new HashMap<String, String>();

                // Find all files
                if (comment.getResourcePath() != null && comment.getResourcePath().length() != 0) {
                    String finalpath = comment.getResourcePath();
                    File file = new File(finalpath);
                    boolean exist = file.exists();
                    boolean isFile = file.isFile();
                    if (!exist || !isFile) {
                        logger.error("picture, path=" + finalpath + ", exist=" + exist +
                                ", isFile=" + isFile);
                        return 404;
                    }

                    files.put(finalpath, "");
                }

                // Request
                String url = this.boardUrl();
                MultipartTransferItem item = new MultipartTransferItem(url, aRequest,
                        files, listener, tag);
                synchronized (this.uploadQueue) {
                    this.uploadQueue.add(item);
                }

                this.processUploadQueue();

                return 10001;
            }
        }
        return 400;
    }

    public int uploadBoardResource(OfflineRequest aRequest, BinderListener listener, Object tag) {
        // Sends one file as a plain upload, not a multipart one, to a URL built from the board and
        // the resource. The OfflineRequest is attached so that onSuccess can hand it back to the
        // listener.
        if (aRequest == null || !aRequest.hasObject() || !aRequest.getObject().hasBoard()) {
            return 400;
        }
        Board board = aRequest.getObject().getBoard();
        if (board.getResourcesCount() == 1) {
            BoardResource resource = board.getResources(0);

            String resourceType = null;
            // The first resource-type request wins, and any later ones are ignored.
            for (ResourceRequest req : aRequest.getResourceRequestsList()) {
                if (req.getType() == ResourceRequestType.RESOURCE_REQUEST_RESOURCE_TYPE) {
                    resourceType = req.getStringValue();
                    break;
                }
            }

            String path = null;
            try {
                if (board.getTodosCount() <= 0) {
                    //A board cover
                    if (!StringUtils2.isBlank(resourceType) && resourceType.equals("cover")) {
                        // Only the name is URL-encoded, not the board id. For example, id b1 and
                        // name "a b.png" give "/board/upload?id=b1&name=a+b.png&type=cover".
                        path = "/board/upload?id=" +
                                board.getId() +
                                "&name=" +
                                URLEncoder.encode(resource.getName(), "utf-8") + "&type=cover";
                    } else {
                        //A binder resource
                        path = "/board/" +
                                board.getId() +
                                "/" +
                                URLEncoder.encode(resource.getName(), "utf-8") +
                                "?type=original" +
                                "&client_uuid=" +
                                URLEncoder.encode(resource.getClientUuid(), "utf-8") +
                                "&name=" +
                                URLEncoder.encode(resource.getName(), "utf-8");
                    }
                } else {
                    //A todo attachment
                    Todo todo = board.getTodos(0);
                    String todoId = null;
                    if (todo != null) {
                        String refId = todo.getCommentsCount() > 0
                                ? todo.getComments(0).getReferenceId() : null;
                        todoId = todo.getId();
                        if (todo.getSequence() > 0)
                            todoId = String.valueOf(todo.getSequence());
                        // The ref parameter is added only when a non-blank reference id exists.
                        if (!StringUtils2.isBlank(refId)) {
                            path = "/board/" +
                                    board.getId() +
                                    "/todo/" +
                                    todoId +
                                    "/" +
                                    URLEncoder.encode(resource.getName(), "utf-8") +
                                    "?type=original" +
                                    "&client_uuid=" +
                                    URLEncoder.encode(resource.getClientUuid(), "utf-8") +
                                    "&ref=" +
                                    URLEncoder.encode(refId, "utf-8");
                        } else {
                            path = "/board/" +
                                    board.getId() +
                                    "/todo/" +
                                    todoId +
                                    "/" +
                                    URLEncoder.encode(resource.getName(), "utf-8") +
                                    "?type=original" +
                                    "&client_uuid=" +
                                    URLEncoder.encode(resource.getClientUuid(), "utf-8");
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                logger.error(e.getMessage());
                path = null;
            }
            // Upload resource
            String url = SDKConstant.BOARD_DOMAIN_URL + path;
            // Uploads the resource's local path under the chosen URL, with no hash. The outcome is
            // handled by onSuccess as a RESOURCE_UPLOAD.
            TransferItem item = new TransferItem(url, resource.getPath(), null,
                    MarkupHelper.RESOURCE_UPLOAD, listener, tag);
            item.setOfflineRequest(aRequest);
            synchronized (this.uploadQueue) {
                this.uploadQueue.add(item);
            }

            this.processUploadQueue();
            return 10001;
        }
        // Reached when the board does not have exactly one resource.
        return 400;
    }

    /**
     * Cancel all the download queue for the specific listener.
     *
     * @param listener The specified listener.
     * @return Always null.
     */
    public Object cancelForListener(BinderListener listener) {
        synchronized (this.downloadQueue) {
            // Walks backwards so that each removal does not shift the indexes still to be visited.
            // Listeners are compared by reference. Only queued downloads are dropped, and no event
            // is posted for them; transfers in flight and queued uploads are left alone.
            for (int i = this.downloadQueue.size() - 1; i >= 0; --i) {
                TransferItem item = this.downloadQueue.get(i);
                if (item.listener == listener) {
                    this.downloadQueue.remove(item);
                }
            }
        }

        return null;
    }

    /**
     * Add an item into resource management queue.
     */
    private void putResource(CachedResource resource) {
        // Replacing an entry first subtracts its old size, so cacheSize stays equal to the sum.
        // For example, with a total of 1000 and an old size of 300 replaced by 500, the total goes
        // to 700 and then to 1200. Callers set dirty themselves.
        CachedResource oldOne = this.resourceMap.get(resource.getHash());
        if (oldOne != null) {
            this.cacheSize -= oldOne.getSize();
            this.resourceOrderQueue.remove(resource.getHash());
        }
        this.resourceMap.put(resource.getHash(), resource);
        this.cacheSize += resource.getSize();

        // The order entry is rebuilt from the new access time, so eviction always judges by the
        // most recent access.
        ResourceOrderEntry orderEntry = new ResourceOrderEntry(resource.getAccessTime(),
                resource.getHash());
        this.resourceOrderQueue.put(orderEntry.getHash(), orderEntry);

        if (this.resourceOrderQueue.size() != this.resourceMap.size()) {
            logger.error("hash = " + resource.getHash() + ", " + "m_resourceOrderQueue = "
                    + resourceOrderQueue.size() + "," + "m_resourceMap = "
                    + resourceMap.size());
        }
    }

    /**
     * Remove an item from resource management queue.
     */
    public void removeResource(String hash) {
        // An unknown hash is logged and leaves everything unchanged. This method neither deletes
        // the file nor sets dirty; tick deletes the file after calling it.
        CachedResource entry = this.resourceMap.get(hash);
        if (entry == null) {
            logger.error("resource not found, hash=" + hash);
            return;
        }
        this.resourceMap.remove(entry.getHash());
        this.cacheSize -= entry.getSize();
        this.resourceOrderQueue.remove(entry.getHash());

        if (this.resourceOrderQueue.size() != this.resourceMap.size()) {
            logger.error("hash = " + entry.getHash() + ", " + "m_resourceOrderQueue = "
                    + resourceOrderQueue.size() + "," + "m_resourceMap = "
                    + resourceMap.size());
        }
    }

    /**
     * Post an Network error event into event queue to let the listeners to process in an UI
     * thread.
     */
    private void notifyHttpError(TransferItem item, Object tag, String mime, int code,
                                 ClientResponse response, OfflineRequest request) {
        // Items without a listener produce no event. The event is built from the item, the tag and
        // the mime argument, and Reactor delivers it away from the HTTP callback thread.
        if (item == null || item.getListener() == null) {
            return;
        }

        HttpErrorEvent newEvent = new HttpErrorEvent(this, "onHttpError",
                item, tag, mime);
        Reactor.getInstance().postEvent(newEvent);
    }

    /**
     * Post an Network completed event into event queue to let the listeners to process in an UI
     * thread.
     */
    private void notifyHttpCompleted(TransferItem item, Object tag, String mime, String path,
                                     ClientResponse response, OfflineRequest request) {
        // Same listener guard as notifyHttpError. The event carries the resulting local path for
        // the listener.
        if (item == null || item.getListener() == null) {
            return;
        }

        HttpCompletedEvent newEvent = new HttpCompletedEvent(this,
                "onHttpCompleted", item, tag, mime, path);
        Reactor.getInstance().postEvent(newEvent);
    }

    /**
     * Post an Network completed event into event queue to let the listeners to process in an UI
     * thread.
     */
    private void notifyHttpResponse(TransferItem item, Object tag, String mime, String path,
                                    ClientResponse response, OfflineRequest request) {
        if (item == null || item.getListener() == null) {
            return;
        }

        // Unlike the other two, this event also carries the offline request and the server
        // response. It uses the same "onHttpCompleted" name as notifyHttpCompleted and differs
        // only in its event class.
        HttpResponseEvent newEvent = new HttpResponseEvent(this,
                "onHttpCompleted", item, tag, mime, path, request, response);
        Reactor.getInstance().postEvent(newEvent);
    }
}
