package com.belrazo.binder.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from a web address, a file path or uri, or a content uri in an ImageView: decoded
 * off the main thread (at most 1024 pixels a side), kept in a memory cache, and set only if the
 * view still asks for that image (views are recycled in lists). An empty address clears the view;
 * an archived item's image is dimmed.
 */
public class ImageLoader {
    static final int MAX_SIDE = 1024;
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void displayImage(final ImageView view, final String uri, boolean archived) {
        if (view == null) {
            return;
        }
        view.setAlpha(archived ? 0.5f : 1f);
        view.setTag(uri);
        if (uri == null || uri.length() == 0) {
            view.setImageDrawable(null);
            return;
        }
        Bitmap cached = cache.get(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                if (bitmap == null) {
                    return;
                }
                cache.put(uri, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** The image's bytes, sampled down to MAX_SIDE; null when it cannot be read. */
    static Bitmap decode(String uri) {
        byte[] data;
        try {
            data = read(uri);
        } catch (IOException e) {
            Logger.logError("ImageLoader", "not loaded: " + uri + ", " + e.getMessage());
            return null;
        }
        if (data == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    private static byte[] read(String uri) throws IOException {
        InputStream in;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            in = conn.getInputStream();
        } else if (uri.startsWith("content://") || uri.startsWith("android.resource://")) {
            in = com.belrazo.binder.ApplicationDelegate.getContext().getContentResolver()
                    .openInputStream(android.net.Uri.parse(uri));
        } else {
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            in = new java.io.FileInputStream(path);
        }
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static void displayImage(ImageView view, String uri) {
        displayImage(view, uri, false);
    }

    public static void loadResource(ImageView view, int resId) {
        if (view != null) {
            view.setTag(null);
            view.setAlpha(1f);
            view.setImageResource(resId);
        }
    }
}
