/*
 * Declares the meeting operations a controller offers on top of the shared user-info base. Each
 * request method returns an int code, setListener registers the callback receiver, and getMeets
 * lists the current meetings.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;

import java.util.List;

public abstract class MeetingController extends UserInfoBase {

    public MeetingController(BinderSession con) {
        super(con);
    }

    public abstract void setListener(MeetingListener2 listener);

    public abstract int startMeet(BoardItem item);

    public abstract int updateMeetTopic(BoardItem item, String topic);

    public abstract int updateMeetDescription(BoardItem item, String description);

    public abstract int updateMeetTime(BoardItem item, long startTime, long endTime);

    public abstract int inviteMembers(BoardItem item, String message, List<String> emails, List<String> Ids);

    public abstract int scheduleMeet(String title, long startTime, long endTime, BoardItem item, String topic);

    public abstract List<BoardItem> getMeets();

}
