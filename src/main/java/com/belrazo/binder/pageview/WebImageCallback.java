/*
 * Queues the created page's client UUID on the fragment, then sets pendingActionQueue's position
 * to 3.
 */
package com.belrazo.binder.pageview;

import com.belrazo.binder.util.PageCreator;

class WebImageCallback implements PageCreator.OnPageCreatedListener {

    final PageViewFragment2 fragment;

    WebImageCallback(PageViewFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageCreated(String pageClientUuid) {
        fragment.addToQueue(pageClientUuid);
        fragment.pendingActionQueue.setPosition(3);
    }
}
