/*
 * Downloads a server-named image in the background, saves it under BaseUtil.imgDir, then shows it
 * as a chat bubble. The saved result goes back through ChatImageCache.loadBubbleImage, replacing
 * the bubble placeholder built before the download.
 */
package com.talletia.moa.network.image;

import android.content.Context;
import android.view.View;

import com.talletia.moa.async.ResultTask;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;

/**
 * Despite the field name pubAccountUrl, it holds the URL built from the download server and the
 * "_0" name.
 */
class ServerBubbleTask implements ResultTask {
    final ChatImageCache cache;
    final String pubAccountUrl;
    final String name;
    final View targetView;
    final int defaultResID;
    final int maxWidth;
    final Context context;
    final boolean leftSide;

    ServerBubbleTask(ChatImageCache cache, String pubAccountUrl, String name, View targetView,
            int defaultResID, int maxWidth, Context context, boolean leftSide) {
        this.cache = cache;
        this.pubAccountUrl = pubAccountUrl;
        this.name = name;
        this.targetView = targetView;
        this.defaultResID = defaultResID;
        this.maxWidth = maxWidth;
        this.context = context;
        this.leftSide = leftSide;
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
            cache.loadBubbleImage(data.toString(), targetView, defaultResID, maxWidth, context, leftSide);
        }
    }
}
