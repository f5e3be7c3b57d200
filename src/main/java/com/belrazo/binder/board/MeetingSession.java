/*
 * Abstract meeting session built on BoardCache and constructed with the shared BinderSession. It
 * declares reads of session state such as rosters, presenter, recording, pages and conference
 * endpoints, and actions such as invites, page switching, muting and desktop sharing that mostly
 * return an int result code. initialize takes a BoardListener and a MeetingListener to receive
 * events.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;

import java.util.List;

public abstract class MeetingSession extends BoardCache {

    /**
     * Passes the session straight to BoardCache; no state of its own is kept here.
     */
    public MeetingSession(BinderSession binder) {
        super(binder);
    }

    public abstract String getMeetSessionKey();

    public abstract String getTopic();

    public abstract PageAssets getSessionPage();

    public abstract List<CallParticipant> getRosters();





    public abstract CallParticipant getMyRoster();

    public abstract CallParticipant getPresenter();

    public abstract CallParticipant getFirstJoinedRoster();

    public abstract boolean isRecording();

    public abstract boolean isLiveShareActive();

    public abstract String getSessionToken();

    public abstract String  getConfId();
    public abstract String  getConfAddress();

    public abstract long getStartTime();

    public abstract List<com.belrazo.media.Messages.ConfParticipant> getAttendees();

    public abstract String getUserId();

    public abstract int getPageTotal();



    public abstract int getStatus();









    public abstract boolean isHost();



    public abstract boolean isLocked();

    public abstract PageAssets getCurrentPageRef();

    public abstract boolean isOpen();

    public abstract BinderTypes.RecordingState getRecordingState();

    public abstract List<CallParticipant> getAllRosters();



    public abstract int inviteUser(String userId, String message);

    public abstract int findCommentByKey(List<String> ids, String msg);

    public abstract int inviteGroups(List<String> ids, List<String> names, String msg);



    public abstract CallParticipant findUser(PageItem resource);

    public abstract int notifyListener(boolean alwaysThrow);



    public abstract int pageNumberAfter(PageAssets pageChild);













    public abstract int notifyFeedItems(String title);

    public abstract int getUserStatus(String title);







    public abstract int setRecordingState(BinderTypes.RecordingState level);



    /**
     * Mutes by participant, whereas setAudioMuted addresses an audio stream by its ssrc.
     */
    public abstract int muteParticipant(boolean muted, CallParticipant userState);

    public abstract void subscribe(BinderStateListener dispatcher, String message);

    /**
     * A LiveMeetAdapter implements MeetingListener and can be passed as the second argument.
     */
    public abstract void initialize(BoardListener boardListener, MeetingListener meetingListener);

    public abstract int createDesktopSharePage(PageAssets page);

    public abstract String getDesktopShareId();

    public abstract int getRosterCount();

    public abstract int appendMeetLog(String topic, String message);

    public abstract int queryMeetBoard(String sessionKey);

    public abstract boolean isPresenter();

    /**
     * Takes a BoardItem, the same type MeetingListener.onMeetBoardQuerySuccess delivers.
     */
    public abstract int joinWith(BoardItem meetBoard);

    public abstract int setPresenter(CallParticipant participant);

    /**
     * MeetingListener has matching onSwitchPageRequestSuccess and onSwitchPageRequestFailed
     * callbacks.
     */
    public abstract int requestPageSwitch(PageAssets page);

    public abstract int switchPage(PageAssets page);

    public abstract int stopPageSharing();

    public abstract PageItem createBoardComment(String content, String referId, long timestamp, String commentId);

    public abstract int setAudioMuted(long ssrc, boolean mute);

    public abstract int setAudioOff();

    public abstract CallParticipant getPageOwner(PageAssets page);

    public abstract int startDesktopShare(PageAssets page);

    public abstract int stopDesktopShare(PageAssets page);

    /**
     * The conference port, zone and edge servers, and the desktop-share address, user and token,
     * are getters returning values rather than int result codes.
     */
    public abstract long getConfUdpPort();

    public abstract String getConfZone();

    public abstract List<com.belrazo.media.Messages.EdgeServer> getEdgeServers();

    public abstract String getDsServerAddress();

    public abstract String getDsUser();

    public abstract String getDsToken();

    public abstract List<com.belrazo.media.Messages.ChatMessage> getChatMessages();

    public abstract List<com.belrazo.media.MeetingData.DialInNumber> getDialInNumbers();

    public abstract int syncScrollPosition(PageAssets page, int x, int y);
}
