/*
 * Holds the latest page, video state and video time, and pushes each change to registered
 * java.util.Observer instances. Observers receive no argument and read the values back through the
 * getters.
 */
package com.belrazo.binder.livemeet;

import java.util.Observable;

/**
 * <p>Observable holder of a page's video state and time; observers are notified on each update.
 */

public class MeetingStateHolder extends Observable {

    private com.belrazo.binder.board.PageAssets page;

    private com.belrazo.binder.board.BinderTypes.VideoState videoState;

    private long videoTime;

    public com.belrazo.binder.board.PageAssets getPage() {
        return page;
    }

    public com.belrazo.binder.board.BinderTypes.VideoState getVideoState() {
        return videoState;
    }

    public long getVideoTime() {
        return videoTime;
    }

    public void update(com.belrazo.binder.board.PageAssets page, com.belrazo.binder.board.BinderTypes.VideoState videoState, long videoTime) {
        this.page = page;
        this.videoState = videoState;
        this.videoTime = videoTime;
        // Observable notifies only while its changed flag is set, so without this call
        // notifyObservers would do nothing. Every update notifies, even when the values are
        // unchanged.
        setChanged();
        notifyObservers();
    }

}
