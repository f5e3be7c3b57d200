/*
 * Shows user avatars in ImageViews through one shared BitmapUtils, falling back to the default
 * header drawable when no URL is known. Callers pass either a user jid, which HeadInfoList
 * resolves to a mid- or large-size path, or a direct URL. Each display config uses the default
 * header as both its loading and its failure placeholder and decodes to RGB_565. Configs are
 * cached per ImageView width, so views of equal width share one config object.
 */
package com.talletia.moa.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.talletia.moa.R;
import com.talletia.moa.model.HeadInfo;
import com.talletia.moa.model.HeadInfoList;

import java.util.HashMap;
import java.util.Map;

public class HeadImageLoader {
	/**
	 * Built lazily from the first Context passed to getBitmapUtils; every call inside this class
	 * passes the application context.
	 */
	private static BitmapUtils bitmapUtils;
	/**
	 * Keyed by ImageView width. A view not yet laid out reports width 0, so all such views share
	 * the width-0 entry.
	 */
	private static Map<Integer, BitmapDisplayConfig> bitmapCache = new HashMap<Integer, BitmapDisplayConfig>();
	
	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context);
		}
		return bitmapUtils;
	}

	public static BitmapDisplayConfig createDefaultConfig(int resId, Context context) {
		Drawable defaultPic = context.getResources()
				.getDrawable(resId);

		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(defaultPic);
		config.setLoadFailedDrawable(defaultPic);
		// RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, halving avatar bitmap
		// memory.
		config.setBitmapConfig(Bitmap.Config.RGB_565);
		return config;
	}
	public static void displayHeadByJid(String jid, boolean smallImg, ImageView imgView, Context context) {
		// Switches to the application context before touching the static BitmapUtils and the
		// config cache.
		context = context.getApplicationContext();
		BitmapDisplayConfig config = getCachedConfig(imgView, context);
		HeadInfo headInfo = HeadInfoList.getInstance().getHeadByUserJid(jid);
		if (headInfo != null) {
			String uri = null;
			// smallImg selects the mid-size path; the large path is used otherwise.
			if (smallImg) {
				uri = headInfo.getPath_mid();
			} else {
				uri = headInfo.getPath_big();
			}
			if (!TextUtils.isEmpty(uri)) {
				getBitmapUtils(context).display(imgView, uri, config);
			}
			else
				imgView.setImageResource(R.drawable.icon_default_header);
		} 
		else
			imgView.setImageResource(R.drawable.icon_default_header);
	}
	
	public static void displayHeadUrl(String uri, ImageView imgView, Context context) {
		context = context.getApplicationContext();
		BitmapDisplayConfig config = getCachedConfig(imgView, context);
		if(!TextUtils.isEmpty(uri)){
			getBitmapUtils(context).display(imgView, uri, config);
		} else {
			imgView.setImageResource(R.drawable.icon_default_header);
		}
	}
	
	public static void displayBigHead(String userJid, ImageView imgView, Context context) {
		displayHeadByJid(userJid, false, imgView, context);
	}
		
	public static void displayHeadUrlWithConfig(String uri, ImageView imgView, BitmapDisplayConfig config, Context context) {
		context = context.getApplicationContext();
		if (!TextUtils.isEmpty(uri)) {
			getBitmapUtils(context).display(imgView, uri, config);
		} else {
			imgView.setImageResource(R.drawable.icon_default_header);
		}
	}
	
	public static void displayHeadUrlAuto(String uri, ImageView imgView, Context context) {
		context = context.getApplicationContext();
		BitmapDisplayConfig config = getCachedConfig(imgView, context);
		displayHeadUrlWithConfig(uri, imgView, config, context);
	}

	private static BitmapDisplayConfig getCachedConfig(ImageView imgView, Context context) {
		BitmapDisplayConfig temp_config = null;
		// Returns null when either argument is null, and the display methods pass that null config
		// on to BitmapUtils.
		if (imgView != null && context != null) {
			context = context.getApplicationContext();
			int imgWidth = imgView.getWidth();
			if (!bitmapCache.containsKey(imgWidth)) {
				BitmapDisplayConfig config = createDefaultConfig(R.drawable.icon_default_header, context);
				bitmapCache.put(imgWidth, config);
			}
			temp_config = bitmapCache.get(imgWidth);
		}
		return temp_config;
	}
	
}
