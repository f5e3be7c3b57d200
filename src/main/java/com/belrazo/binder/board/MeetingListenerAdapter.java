/*
 * Implements every meeting callback as an empty method, so a listener can extend it and override
 * only the events it needs while the rest are ignored.
 */
package com.belrazo.binder.board;

public class MeetingListenerAdapter implements MeetingListener2 {

    @Override
    public void onMemberAdded(BoardItem item) {

    }

    @Override
    public void onMemberRemoved(BoardItem item) {

    }

    @Override
    public void onMemberChanged(BoardItem item) {

    }

    @Override
    public void onMemberActionSucceeded() {

    }

    @Override
    public void onMemberActionFailed(int code, String msg) {

    }

    @Override
    public void onMeetUpdated() {

    }

    @Override
    public void onMeetUpdateFailed(int code, String msg) {

    }

    @Override
    public void onMeetScheduled(BoardItem item) {

    }

    @Override
    public void onScheduleFailed(BoardItem item, int code, String msg) {

    }

}
