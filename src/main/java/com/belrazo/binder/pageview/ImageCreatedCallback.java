/*
 * Logs the created page's client UUID, queues it on the fragment, then sets pendingActionQueue's
 * position to 1. WebImageCallback differs only in using 3 and not logging.
 */
package com.belrazo.binder.pageview;

import android.util.Log;

import com.belrazo.binder.util.PageCreator;

class ImageCreatedCallback implements PageCreator.OnPageCreatedListener {
    final PageViewFragment2 fragment;

    ImageCreatedCallback(PageViewFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageCreated(String pageClientUuid) {
        Log.d(PageViewFragment2.TAG, "onImageCreated pageClientUuid=" + pageClientUuid);
        fragment.addToQueue(pageClientUuid);
        fragment.pendingActionQueue.setPosition(1);
    }
}
