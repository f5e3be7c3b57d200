/*
 * Receives changes to the meeting map and the outcomes of member, update and schedule requests;
 * failure callbacks carry a numeric code and a message.
 */
package com.belrazo.binder.board;

public interface MeetingListener2 {

    public void onMemberAdded(BoardItem item);

    public void onMemberRemoved(BoardItem item);

    public void onMemberChanged(BoardItem item);

    public void onMemberActionSucceeded();

    public void onMemberActionFailed(int code, String msg);

    public void onMeetUpdated();

    public void onMeetUpdateFailed(int code, String msg);

    public void onMeetScheduled(BoardItem item);

    public void onScheduleFailed(BoardItem item, int code, String msg);

}
