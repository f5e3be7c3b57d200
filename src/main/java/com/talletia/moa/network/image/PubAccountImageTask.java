/*
 * Downloads a public-account image in the background, saves it under BaseUtil.imgDir, then
 * displays it as a plain image. The callback sends the saved result back through
 * ChatImageCache.loadCachedImage, which decodes it and caches it.
 */
package com.talletia.moa.network.image;

import android.content.Context;
import android.view.View;

import com.talletia.moa.async.ResultTask;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;

/**
 * Holds the arguments of the original loadPubAccountImage call so the display can be repeated
 * after the download.
 */
class PubAccountImageTask implements ResultTask {
    final ChatImageCache cache;
    final String pubAccountUrl;
    final String name;
    final View targetView;
    final int defaultResID;
    final int maxWidth;
    final Context context;

    PubAccountImageTask(ChatImageCache cache, String pubAccountUrl, String name, View targetView,
            int defaultResID, int maxWidth, Context context) {
        this.cache = cache;
        this.pubAccountUrl = pubAccountUrl;
        this.name = name;
        this.targetView = targetView;
        this.defaultResID = defaultResID;
        this.maxWidth = maxWidth;
        this.context = context;
    }

    @Override
    public Object run() {
        byte[] img = MOAServiceImpl.getInstance().downloadImg(pubAccountUrl);
        if (img != null && img.length > 0) {
            return BaseUtil.saveBytesToFile(img,BaseUtil.imgDir + name, "jpg");
        }
        return null;
    }

    @Override
    public void loadedCallback(Object data) {
        if (data != null) {
            cache.loadCachedImage(data.toString(),targetView,defaultResID,maxWidth,context);
        }
    }
}
