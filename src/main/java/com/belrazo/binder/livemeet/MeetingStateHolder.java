package com.belrazo.binder.livemeet;

import java.util.Observable;

/**
 * <p>Observable holder of meeting information; observers are notified on each update.
 */

public class MeetingStateHolder extends Observable {

    private com.belrazo.binder.board.PageAssets meeting;

    private com.belrazo.binder.board.BinderTypes.VideoState meetingType;

    private long meetingId;

    public com.belrazo.binder.board.PageAssets getMeeting() {
        return meeting;
    }

    public com.belrazo.binder.board.BinderTypes.VideoState getMeetingType() {
        return meetingType;
    }

    public long getMeetingId() {
        return meetingId;
    }

    /**
     * Sets all three fields before notifying, so observers always see a consistent set; setChanged
     * is required or notifyObservers does nothing.
     */
    public void update(com.belrazo.binder.board.PageAssets meeting, com.belrazo.binder.board.BinderTypes.VideoState type, long id) {
        this.meeting = meeting;
        this.meetingType = type;
        this.meetingId = id;
        setChanged();
        notifyObservers();
    }

}
