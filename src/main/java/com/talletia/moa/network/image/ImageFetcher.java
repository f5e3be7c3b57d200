package com.talletia.moa.network.image;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Fetches the pictures of a screen at the given size into its ImageCache. A screen pauses the
 * work while its list flings and closes the cache when it goes to the background.
 */
public class ImageFetcher {

    private static final int MESSAGE_INIT_DISK_CACHE = 1;
    private static final int MESSAGE_CLOSE = 2;

    protected final Context context;
    protected final int imageWidth;
    protected final int imageHeight;
    private ImageCache imageCache;
    private boolean exitTasksEarly;
    private boolean pauseWork;
    private final Object pauseWorkLock = new Object();

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        this.context = context;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
        new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!this.pauseWork) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    public void closeCache() {
        new CacheAsyncTask().execute(MESSAGE_CLOSE);
    }

    private class CacheAsyncTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            ImageCache cache = imageCache;
            if (cache == null) {
                return null;
            }
            if (params[0] == MESSAGE_INIT_DISK_CACHE) {
                cache.initDiskCache();
            } else if (params[0] == MESSAGE_CLOSE) {
                cache.close();
                imageCache = null;
            }
            return null;
        }
    }
}
