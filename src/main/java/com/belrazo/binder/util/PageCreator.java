package com.belrazo.binder.util;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.media.MediaPickTask.PhotoInfo;
import com.belrazo.binder.media.MediaPickTask.VideoInfo;

import java.util.List;

/**
 * Adds pages to a binder from what the user picked or took (a photo, a video) or a blank
 * whiteboard, after a given page (at the end when none), and answers questions about a page's
 * content. Creating returns the new page's client uuid, which the screens wait for.
 */
public class PageCreator {
    public interface OnPageCreatedListener {
        void onPageCreated(String pageClientUuid);
    }

    public static String createVideoAfter(VideoInfo info, BoardBase2 model, PageAssets after) {
        if (info == null || model == null) {
            return null;
        }
        return model.createVideoPageUrl(info.extra, info.width, info.height, info.thumbnailPath,
                info.filePath, info.duration, after);
    }

    public static String createVideo(VideoInfo info, BoardBase2 model) {
        return createVideoAfter(info, model, null);
    }

    /** An image page from the photo (its scaled copy when there is one); the listener gets its uuid. */
    public static String createImageWithListener(PhotoInfo photo, BoardBase2 model, PageAssets after,
            OnPageCreatedListener listener) {
        if (photo == null || model == null) {
            return null;
        }
        String path = photo.scaledPath != null ? photo.scaledPath : photo.filePath;
        PageAssets page = model.createPageFromSource(path, photo.width, photo.height, path, after);
        String uuid = page == null ? null : page.getPageUid();
        if (uuid != null && listener != null) {
            listener.onPageCreated(uuid);
        }
        return uuid;
    }

    public static String createImage(PhotoInfo photo, BoardBase2 model, OnPageCreatedListener listener) {
        return createImageWithListener(photo, model, null, listener);
    }

    /** One page per photo, in the order given, each after the one before. */
    public static void createImageWithGroup(List<PhotoInfo> photos, BoardBase2 model, PageAssets after) {
        if (photos == null || model == null) {
            return;
        }
        for (PhotoInfo photo : photos) {
            createImageWithListener(photo, model, after, null);
        }
    }

    public static String createWhiteboard(BoardBase2 model, PageAssets after) {
        if (model == null) {
            return null;
        }
        return model.createWhiteboardPage(after, 1024, 768);
    }

    public static Size toPageSize(PageAssets page) {
        return new Size(page.getWidth(), page.getHeight());
    }

    /** The page has drawn (vector) content to show. */
    public static boolean hasContent(PageAssets page) {
        return page != null && page.hasVectorContent();
    }

    /** The page keeps its original document file. */
    public static boolean hasValidSource(PageAssets page) {
        return page != null && page.hasDocument();
    }

    public static boolean isDocumentPage(PageAssets page) {
        return BinderHelper.isDocumentPage(page);
    }
}
