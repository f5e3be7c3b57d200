package com.talletia.moa.network.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;

/**
 * The pictures a screen shows: a memory cache sized as a share of the app's memory, over a
 * folder on the disk.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> memoryCache;
    private final File diskCacheDir;
    private boolean diskCacheReady;

    ImageCache(ImageCacheParams params) {
        this.diskCacheDir = params.diskCacheDir;
        this.memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
            }
        };
    }

    /** Makes the disk folder; on a pool thread. */
    synchronized void initDiskCache() {
        if (!diskCacheReady && diskCacheDir != null) {
            diskCacheReady = diskCacheDir.isDirectory() || diskCacheDir.mkdirs();
        }
    }

    /** Lets go of the pictures and the disk folder; on a pool thread. */
    synchronized void close() {
        memoryCache.evictAll();
        diskCacheReady = false;
    }

    public static class ImageCacheParams {
        final File diskCacheDir;
        int memCacheSize = 1024 * 5; // KB

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            this.diskCacheDir = new File(diskCacheDirectoryName);
        }

        /** The memory cache's share (0.01 to 0.8) of the memory the app may use. */
        public void setMemCachePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCachePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
