package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.media.Messages.Attendee;
import com.belrazo.media.Messages.ChatMessage;

import java.util.List;

/**
 * A board cache specialised for a live meeting. It exposes participants, conference tokens, page
 * state and invite and recording operations; most operations return an int result code.
 */
public abstract class MeetingSession extends BoardCache {

    public MeetingSession(BinderSession binder) {
        super(binder);
    }

    public abstract String buildPageIdIndex();

    public abstract String dispatchResourceChanges();

    public abstract PageAssets handleConvertTasks();

    /**
     * Both participant lists come from the subclass; nothing here defines their order or overlap.
     */
    public abstract List<CallParticipant> nextPageNumber();

    public abstract List<CallParticipant> firstPageNumber();

    public abstract int getParticipantCount();

    public abstract CallParticipant getHost();

    public abstract CallParticipant getPresenter();

    public abstract CallParticipant getSelf();

    public abstract boolean isRecording();

    public abstract boolean isLiveShareActive();

    public abstract String getSessionToken();

    public abstract String  getConfId();
    public abstract String  getConfAddress();

    public abstract long getStartTime();

    public abstract List<Attendee> getAttendees();

    public abstract String getRoomId();

    public abstract int getPageTotal();

    public abstract int getPageCurrent();

    public abstract int getStatus();

    public abstract boolean isMuted();

    public abstract String getAudioToken();

    public abstract String getVideoToken();

    public abstract String getHostToken();

    public abstract boolean isHost();

    public abstract int getRole();

    public abstract boolean isLocked();

    public abstract PageAssets getCurrentPageRef();

    public abstract boolean isOpen();

    public abstract BinderTypes.RecordingState getPageRequest();

    public abstract List<ChatMessage> getChats();

    /**
     * The int results of the operations below come from the subclass; this class gives them no
     * meaning.
     */
    public abstract int joinWith(BoardItem resource);

    public abstract int inviteUser(String userId, String message);

    public abstract int findCommentByKey(List<String> ids, String msg);

    public abstract int inviteGroups(List<String> ids, List<String> names, String msg);

    public abstract int renameUser(String jid, String name);

    public abstract CallParticipant findUser(PageItem resource);

    public abstract int notifyListener(boolean alwaysThrow);

    public abstract int getFeedItems(PageAssets pageView);

    public abstract int pageNumberAfter(PageAssets pageChild);

    public abstract int findGroupOfPage(PageAssets pageView);

    public abstract int getPageNotes(PageAssets pageView);

    public abstract int getPageMarks(PageAssets pageView);

    public abstract CallParticipant getPageOwner(PageAssets pageView);

    public abstract String getPageTitle(PageAssets pageView);

    public abstract int getPageSize(PageAssets pageView);

    public abstract int notifyFeedItems(String title);

    public abstract int getUserStatus(String title);

    public abstract int getUserName(String title);

    public abstract int findPageIndex(long userId, boolean forced);

    public abstract int addParticipant(CallParticipant item);

    public abstract int setRecordingState(BinderTypes.RecordingState level);

    public abstract int updatePageItems(PageAssets pageView, long start, long count);

    public abstract int updateParticipantAudio(boolean muted, CallParticipant userState);

    public abstract void bindStateListener(BinderStateListener dispatcher, String message);

    /**
     * Board and meeting callbacks are registered together in one call.
     */
    public abstract void setListeners(BoardListener boardListener, MeetingListener meetingListener);
}
