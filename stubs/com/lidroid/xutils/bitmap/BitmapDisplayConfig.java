package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/** Replacement for xUtils' display settings of one image load. */
public class BitmapDisplayConfig {
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private BitmapSize bitmapMaxSize;

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	BitmapDisplayConfig copy() {
		BitmapDisplayConfig copy = new BitmapDisplayConfig();
		copy.loadingDrawable = loadingDrawable;
		copy.loadFailedDrawable = loadFailedDrawable;
		copy.bitmapConfig = bitmapConfig;
		copy.bitmapMaxSize = bitmapMaxSize;
		return copy;
	}
}
