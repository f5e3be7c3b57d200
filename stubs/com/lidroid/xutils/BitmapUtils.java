package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for xUtils' (not served) image loader: loads an image from an http(s) address or a
 * local file path off the main thread, scales it down to the configured size, keeps it in a memory
 * cache (and, when enabled, a disk cache folder), and shows it in the view through the callback.
 * A view that was given another address meanwhile is left alone.
 */
public class BitmapUtils {
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Map<View, String> pending = new WeakHashMap<View, String>();

	private final Context context;
	private final File diskCacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
	private boolean diskCacheEnabled = true;

	public BitmapUtils(Context context) {
		this(context, null);
	}

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.diskCacheDir = diskCachePath != null ? new File(diskCachePath)
				: new File(this.context.getCacheDir(), "xBitmapCache");
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaultConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		defaultConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		defaultConfig.setBitmapConfig(config);
		return this;
	}

	public BitmapUtils configDefaultDisplayConfig(BitmapDisplayConfig config) {
		defaultConfig = config;
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
		display(container, uri, config, null);
	}

	public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig config,
			BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		final BitmapDisplayConfig displayConfig = config != null ? config : defaultConfig;
		final BitmapLoadCallBack<T> callback = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
		synchronized (pending) {
			pending.put(container, uri);
		}
		if (uri == null || uri.length() == 0) {
			callback.onLoadFailed(container, uri, displayConfig.getLoadFailedDrawable());
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			callback.onLoadCompleted(container, uri, cached, displayConfig, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		Drawable loading = displayConfig.getLoadingDrawable();
		if (loading != null) {
			if (container instanceof ImageView) {
				((ImageView) container).setImageDrawable(loading);
			} else {
				container.setBackground(loading);
			}
		}
		executor.execute(new Runnable() {
			public void run() {
				BitmapLoadFrom from = BitmapLoadFrom.URI;
				Bitmap bitmap = null;
				try {
					File cacheFile = new File(diskCacheDir, Integer.toHexString(uri.hashCode()));
					byte[] data;
					if (diskCacheEnabled && cacheFile.isFile()) {
						data = read(new FileInputStream(cacheFile));
						from = BitmapLoadFrom.DISK_CACHE;
					} else if (uri.startsWith("http://") || uri.startsWith("https://")) {
						HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
						try {
							data = read(connection.getInputStream());
						} finally {
							connection.disconnect();
						}
						if (diskCacheEnabled && (diskCacheDir.isDirectory() || diskCacheDir.mkdirs())) {
							FileOutputStream out = new FileOutputStream(cacheFile);
							try {
								out.write(data);
							} finally {
								out.close();
							}
						}
					} else {
						data = read(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri));
					}
					bitmap = decode(data, displayConfig);
				} catch (IOException e) {
					bitmap = null;
				}
				if (bitmap != null) {
					memoryCache.put(uri, bitmap);
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom loadFrom = from;
				handler.post(new Runnable() {
					public void run() {
						synchronized (pending) {
							if (!uri.equals(pending.get(container))) {
								return;
							}
							pending.remove(container);
						}
						if (result != null) {
							callback.onLoadCompleted(container, uri, result, displayConfig, loadFrom);
						} else {
							callback.onLoadFailed(container, uri, displayConfig.getLoadFailedDrawable());
						}
					}
				});
			}
		});
	}

	private Bitmap decode(byte[] data, BitmapDisplayConfig config) {
		BitmapSize max = config.getBitmapMaxSize();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int maxWidth = max != null ? max.getWidth() : metrics.widthPixels;
		int maxHeight = max != null ? max.getHeight() : metrics.heightPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		while (maxWidth > 0 && maxHeight > 0
				&& (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight)) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = config.getBitmapConfig();
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
