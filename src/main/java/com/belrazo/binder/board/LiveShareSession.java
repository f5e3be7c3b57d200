/*
 * Runs the client side of a live share on a board. Requests go out through the data manager tagged
 * with a string or a map, and their replies come back through onResponse. Pushed updates arrive in
 * onKeyAction and are applied to a local Session builder that holds the presented page, laser
 * pointer, conferences, recordings and revision. Server rosters live in rosterById, and invited
 * board members not yet in the roster live in rosterByUid. initialize or subscribe must run first,
 * because they create that builder and the maps. onQueueDrained then drives roster refresh,
 * retried page switches, keep-alives and meet log uploads.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.cache.OfflineStatusListener;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.AudioConf;
import com.belrazo.media.Messages.ChatMessage;
import com.belrazo.media.Messages.EdgeServer;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageType;
import com.belrazo.media.Messages.BoardSession;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.ConfParticipant;
import com.belrazo.media.Messages.DesktopShareConf;
import com.belrazo.media.Messages.DsState;
import com.belrazo.media.Messages.DsStatus;
import com.belrazo.media.Messages.ObjectFeed;
import com.belrazo.media.Messages.FeedType;
import com.belrazo.media.Messages.LaserPointer;
import com.belrazo.media.Messages.Recording;
import com.belrazo.media.Messages.MeetRecordings;
import com.belrazo.media.Messages.PresentingPage;
import com.belrazo.media.Messages.Recording;
import com.belrazo.media.Messages.RecordingStatus;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.Roster;
import com.belrazo.media.Messages.Session;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.media.Messages.VideoStatus;
import com.belrazo.media.Messages.VoipState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class implements the live share functions.
 */

public class LiveShareSession extends MeetingSession implements OfflineStatusListener {

    private final static TagLogger LOG3 = TagLogger.forClass(LiveShareSession.class);

    /**
     * Receives meeting events. It is set only by initialize, and only when a listener is passed,
     * wrapped in SessionEventForwarder. onResponse drops every reply, including the call to super,
     * while this is null.
     */
    private MeetingListener listener2 = null;
    /**
     * Set only by subscribe. While it is non-null, onKeyAction hands each update to
     * applySessionState, and onQueueDrained returns at once, so no keep-alive or roster refresh
     * runs.
     */
    private BinderStateListener rosterListener = null;
    /**
     * Local copy of the session. It is filled from the start or join reply and patched field by
     * field by each pushed update. It stays null until initialize creates an empty builder.
     */
    private Session.SessionBuilder session2;
    /**
     * Counts onQueueDrained calls since the last keep-alive. It is reset to 0 after it passes 30.
     */
    private int pollCount;
    /**
     * Participants reported by the server, keyed by roster id. A participant who leaves stays in
     * the map with its roster marked deleted, so lookups by id still find it.
     */
    private ConcurrentHashMap<String, CallParticipant> rosterById = null;
    /**
     * Placeholder participants for board members who match no server roster, keyed by board user
     * id. Their join state is WAIT_FOR_RESPONSE or NO_RESPONSE. refreshRosterStatus adds and
     * purges them.
     */
    private ConcurrentHashMap<Long, CallParticipant> rosterByUid = null;

    /**
     * Latest desktop share state per page sequence. A state replaces the stored one only when its
     * revision is strictly higher, both at sync time and in pushed updates.
     */
    private ConcurrentHashMap<Long, DsState> dsStateByPage = null;
    /**
     * Roster id last reported with isPresenter set. onKeyAction compares incoming presenters with
     * it to decide whether to fire onPresenterChanged.
     */
    private String presenterId;
    /**
     * Set when onQueueDrained finds the websocket down, and cleared only by a successful
     * keep-alive. It makes onLiveShareDisconnected fire once per outage, and it forces a
     * keep-alive on every drain until the session reconnects.
     */
    private boolean disconnected;
    /**
     * Buffered meet log lines. Every read and write synchronizes on the list itself, because
     * onDone, appendMeetLog and flushMeetLog can reach it from different callbacks.
     */
    private List<String> meetLogLines = null;
    /**
     * Tag id of the page switch in flight, in the form sequence, underscore, send time. isLocked,
     * isOpen and getCurrentPageRef parse the part before the underscore back into a page sequence.
     */
    private String pendingSwitchKey = null;
    /**
     * Page sequence that a pushed update reported while a switch was pending. onSwitchPageSuccess
     * applies it once the switch reply arrives.
     */
    private long currentPageId;
    /**
     * While non-null, pushed video status changes are stored but not reported. onVideoStateSuccess
     * clears it when the matching reply arrives.
     */
    private String pendingVideoStateKey = null;
    /**
     * Client uuid of a page chosen for presenting before it had a sequence. onQueueDrained retries
     * the switch once the page gets one, and a pushed page update clears it.
     */
    private String pendingPageUuid = null;
    private BinderSession context = null;
    /**
     * Owned task that cleanup releases and drops.
     */
    private BoardBase2 pendingTask = null;
    /**
     * Id of the last laser pointer request published. While it is set, pushed pointer changes are
     * stored but not reported. Only the reply carrying this exact id clears it.
     */
    private String pendingLaserKey = null;
    /**
     * When non-empty, startLiveShare adds a roster whose user name is this value to the start
     * request.
     */
    private String topic = null;
    /**
     * Local clock minus the server time from the last update that carried one. For example, local
     * 10,500 and server 10,000 give 500. A later local reading of 40,500 minus 500 then estimates
     * server time 40,000.
     */
    private long sessionStartTime = 0;
    /**
     * Set after a start or join succeeds, or after the first applySessionState call. It gates the
     * periodic roster refresh. In subscribe mode it also keeps rosterListener.start from running
     * more than once.
     */
    private boolean joined;

    /**
     * Only the log buffer is created here. session2 and the roster maps stay null until initialize
     * runs, so most methods need initialize or subscribe first.
     */
    public LiveShareSession(BinderSession context) {
        super(context);
        this.context = context;
        this.meetLogLines = new ArrayList<>();
    }

    @Override
    public String sendRequest(String key, String op, Object data) {
        String url2 = op + "?key=" + getMeetSessionKey();
        return context.getContentManager().download(key, url2, this, data);
    }

    @Override
    public void onResponse(ClientResponse response, OfflineRequest request, Object data) {
        if (listener2 == null) {
            return;
        }
        if (data instanceof Map) {
            Map map = (Map) data;
            if (map.get("type").equals("SwitchPage")) {
                String id = (String) map.get("id");
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    // Success and failure both end in the same pending-key handling, because
                    // onSwitchPageFailed delegates to onSwitchPageSuccess. The pending switch is
                    // therefore released either way.
                    onSwitchPageSuccess(id);
                    if (listener2 != null) {
                        listener2.onSwitchPageRequestSuccess();
                    }
                } else {
                    onSwitchPageFailed(id);
                    if (listener2 != null) {
                        listener2.onSwitchPageRequestFailed(response.getCode().getValue(), response.getMessage());
                    }
                }
                return;
            } else if (map.get("type").equals("VideoState")) {
                String id = (String) map.get("id");
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    // Both outcomes clear pendingVideoStateKey when the id matches, since
                    // onVideoStateFailed delegates to onVideoStateSuccess.
                    onVideoStateSuccess(id);
                } else {
                    onVideoStateFailed(id);
                }
                return;
            } else if (map.get("type").equals("DsState")) {
                String id = (String) map.get("id");
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    onDsStateSuccess(id);
                } else {
                    onDsStateFailed(id);
                }
                return;
            } else if (map.get("type").equals("DsAnnotationEnabled")) {
                // Annotation toggles share the desktop share state handlers, and both outcomes
                // only log the id.
                String id = (String) map.get("id");
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    onDsStateSuccess(id);
                } else {
                    onDsStateFailed(id);
                }
                return;
            } else if (map.get("type").equals("LaserPointer")) {
                String id = (String) map.get("id");
                // Clears the pending key only for the reply to the latest request. An older reply
                // therefore cannot re-enable reporting while a newer pointer move is still
                // pending.
                if (pendingLaserKey.equals(id)) {
                    LOG3.debug("id=" + id);
                    pendingLaserKey = null;
                }
                return;
            } else if (map.get("type").equals("RecordingState")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener2 != null) {
                        listener2.onSetRecordingStatusSuccess();
                    }
                } else {
                    if (listener2 != null) {
                        listener2.onSetRecordingStatusFailed(response.getCode().getValue(), response.getMessage());
                    }
                }
                return;
            } else if (map.get("type").equals("RecordingSave")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener2 != null) {
                        listener2.onSaveRecordingRequestSuccess();
                    }
                } else {
                    if (listener2 != null) {
                        listener2.onSaveRecordingRequestFailed(response.getCode().getValue(), response.getMessage());
                    }
                }
                return;
            } else if (map.get("type").equals("inviteEmailsToLiveShare")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    // Each invited email, unique id and user id marks at most one matching
                    // placeholder as waiting. Placeholders already waiting are skipped, and the
                    // break stops at the first match. Unique ids are compared with the
                    // participant's getCompany value. All comparisons ignore case.
                    listener2.onInviteToLiveShareSuccess();
                    List<String> emails = map.get("emails") != null ? (List<String>) map.get("emails") : null;
                    List<String> uniqueids = map.get("uniqueids") != null ? (List<String>) map.get("uniqueids") : null;
                    List<String> ids = (List<String>) map.get("ids");

                    if (emails != null && emails.size() > 0) {
                        for (String email : emails) {
                            for (CallParticipant p : rosterByUid.values()) {
                                if (p.getJoinState() == BinderTypes.ResponseState.WAIT_FOR_RESPONSE) {
                                    continue;
                                }

                                if (p.getEmail() != null && p.getEmail().equalsIgnoreCase(email)) {
                                    p.setJoinState(BinderTypes.ResponseState.WAIT_FOR_RESPONSE);
                                    if (listener2 != null) {
                                        listener2.onUserRosterUpdated(p);
                                    }

                                    String uid = p.getSessionId();
                                    BoardUserProfile profile = membersById.get(Long.valueOf(uid));
                                    if (profile != null) {
                                        // Stores the estimated server time of the invite.
                                        // refreshRosterStatus measures its 30 second grace period
                                        // from the later of this value and the session start time,
                                        // so a re-invited member is not marked unresponsive at
                                        // once.
                                        profile.setTimestamp(System.currentTimeMillis() - sessionStartTime);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    if (uniqueids != null && uniqueids.size() > 0) {
                        for (String uniqueid : uniqueids) {
                            for (CallParticipant p : rosterByUid.values()) {
                                if (p.getJoinState() == BinderTypes.ResponseState.WAIT_FOR_RESPONSE) {
                                    continue;
                                }

                                if (p.getCompany() != null && p.getCompany().equalsIgnoreCase(uniqueid)) {
                                    p.setJoinState(BinderTypes.ResponseState.WAIT_FOR_RESPONSE);
                                    if (listener2 != null) {
                                        listener2.onUserRosterUpdated(p);
                                    }

                                    String uid = p.getSessionId();
                                    BoardUserProfile profile = membersById.get(Long.valueOf(uid));
                                    if (profile != null) {
                                        profile.setTimestamp(System.currentTimeMillis() - sessionStartTime);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    if (ids != null && ids.size() > 0) {
                        for (String id : ids) {
                            for (CallParticipant p : rosterByUid.values()) {
                                if (p.getJoinState() == BinderTypes.ResponseState.WAIT_FOR_RESPONSE) {
                                    continue;
                                }

                                if (p.getUserId() != null && p.getUserId().equalsIgnoreCase(id)) {
                                    p.setJoinState(BinderTypes.ResponseState.WAIT_FOR_RESPONSE);
                                    if (listener2 != null) {
                                        listener2.onUserRosterUpdated(p);
                                    }

                                    String uid = p.getSessionId();
                                    BoardUserProfile profile = membersById.get(Long.valueOf(uid));
                                    if (profile != null) {
                                        profile.setTimestamp(System.currentTimeMillis() - sessionStartTime);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    if (response.getCode() == ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                        // Limit failures report the detail code instead of the main code.
                        listener2.onInviteToLiveShareFailed(response.getDetailCode().getValue(), response.getMessage());
                    } else {
                        listener2.onInviteToLiveShareFailed(response.getCode().getValue(), response.getMessage());
                    }
                }
                return;
            }
        } else if (data instanceof String) {
            String key = (String) data;
            if (key.equals("CreateLiveBoard")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    // A new board was created. onCreateLiveBoardSuccess opens it and sends the
                    // start request, whose reply comes back under the StartLiveShare key.
                    onCreateLiveBoardSuccess(response, request);
                } else {
                    if (response.getCode() == ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                        listener2.onLiveShareStartFailed(response.getDetailCode().getValue(), response.getMessage());
                    } else {
                        listener2.onLiveShareStartFailed(response.getCode().getValue(), response.getMessage());
                    }
                }
                return;
            } else if (key.equals("StartLiveShare")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    onStartLiveShareSuccess(response, request);
                } else {
                    if (response.getCode() == ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                        listener2.onLiveShareStartFailed(response.getDetailCode().getValue(), response.getMessage());
                    } else {
                        listener2.onLiveShareStartFailed(response.getCode().getValue(), response.getMessage());
                    }
                }
                return;
            } else if (key.equals("JoinLiveShare")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    onJoinLiveShareSuccess(response, request);
                } else {
                    // A join failure reports the detail code whenever the reply carries one, not
                    // only on limit errors.
                    if (response.hasDetailCode()) {
                        listener2.onLiveShareJoinFailed(response.getDetailCode().getValue(), response.getMessage());
                    } else {
                        listener2.onLiveShareJoinFailed(response.getCode().getValue(), response.getMessage());
                    }
                }
                return;
            } else if (key.equals("LeaveLiveShare")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    listener2.onLiveShareLeft();
                } else {
                    listener2.onLiveShareLeaveFailed(response.getDetailCode().getValue(), response.getMessage());
                }
                return;
            } else if (key.equals("UpdateAudioConfStatus")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    listener2.onUpdateAudioConfStatusSuccess();
                } else {
                    listener2.onUpdateAudioConfStatusFailed(response.getCode().getValue(), response.getMessage());
                }
                return;
            } else if (key.equals("inviteEmailsToLiveShare")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    listener2.onInviteToLiveShareSuccess();
                } else {
                    if (response.getCode() == ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                        listener2.onInviteToLiveShareFailed(response.getDetailCode().getValue(), response.getMessage());
                    } else {
                        listener2.onInviteToLiveShareFailed(response.getCode().getValue(), response.getMessage());
                    }
                }
                return;
            } else if (key.equals("StopBroadcast")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    listener2.onVideoConftStopBroadcastByHostSuccess();
                } else {
                    listener2.onVideoConftStopBroadcastByHostFailed(response.getCode().getValue(), response.getMessage());
                }
                return;
            } else if (key.equals("UpdateVideoConfStatus")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    listener2.onUpdateVideoConfStatusSuccess();
                } else {
                    listener2.onUpdateVideoConfStatusFailed(response.getCode().getValue(), response.getMessage());
                }
                return;
            } else if (key.equals("KeepAlive")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    onKeepAliveSuccess(response);
                } else {
                    onKeepAliveFailed(response);
                }
                return;
            } else if (key.equals("SetPresenter")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener2 != null) {
                        listener2.onSetPresenterSuccess();
                    }
                } else {
                    if (listener2 != null) {
                        listener2.onSetPresenterFailed(response.getCode().getValue(), response.getMessage());
                    }
                }
                return;
            } else if (key.equals("MuteRoster")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener2 != null) {
                        listener2.onAudioMuteUnMuteByHostSuccess();
                    }
                } else {
                    if (listener2 != null) {
                        listener2.onAudioMuteUnMuteByHostFailed(response.getCode().getValue(), response.getMessage());
                    }
                }
                return;
            } else if (key.equals("CreateDesktopSharePage")) {
                // A success must carry a board with at least one page. The created page is found
                // locally by the client uuid of the first page in the reply. If it is not in the
                // local page list yet, failure is reported with 500 "page not found". A success
                // reply without a page reports its detail code.
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS && response.getObject() != null && response.getObject().getBoard() != null && response.getObject().getBoard().getPagesCount() > 0) {
                    PageAssets page = findPageByName(response.getObject().getBoard().getPage(0).getClientUuid());
                    if (listener2 != null) {
                        if (page != null) {
                            listener2.onDesktopSharePageCreatedSuccess(page);
                        } else {
                            listener2.onDesktopSharePageCreatedFailed(500, "page not found");
                        }
                    }
                } else {
                    if (listener2 != null) {
                        if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                            listener2.onDesktopSharePageCreatedFailed(response.getDetailCode().getValue(), response.getMessage());
                        } else {
                            listener2.onDesktopSharePageCreatedFailed(response.getCode().getValue(), response.getMessage());
                        }
                    }
                }
                return;
            } else if (key.equals("QUERYMEETBOARD")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    BoardItem meetBoard = null;
                    // A successful reply without a board is still reported as success, with a null
                    // meet board.
                    if (response.getObject() != null && response.getObject().hasBoard()) {
                        Board board = response.getObject().getBoard();
                        meetBoard = new BoardItem(context);
                        meetBoard.setAvatarLoader(this);
                        meetBoard.setBoard(board);
                    }

                    if (listener2 != null) {
                        listener2.onMeetBoardQuerySuccess(meetBoard);
                    }
                } else {
                    if (listener2 != null) {
                        listener2.onMeetBoardQueryFailed(response.getCode().getValue(), response.getMessage());
                    }
                }
            } else if (key.equals("StopPageSharing")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    listener2.onStopPageSharingRequestSuccess();
                } else {
                    listener2.onStopPageSharingRequestFailed(response.getCode().getValue(), response.getMessage());
                }
            } else if (key.equals("ReadSessionStatus")) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    // The state comes from the first session of the returned board. A reply
                    // without one is reported as a 404 failure.
                    if (response.getObject() == null || !response.getObject().hasBoard() || response.getObject().getBoard().getSessionsCount() <= 0) {
                        listener2.onRequestSessionStatusFailed(404, "session object not found in response");
                    } else {
                        BoardSession latestSession = response.getObject().getBoard().getSession(0);
                        listener2.onRequestSessionStatusSuccess(BinderTypes.SessionState.fromValue(latestSession.getSession().getSessionStatus().getValue()));
                    }
                } else {
                    listener2.onRequestSessionStatusFailed(response.getCode().getValue(), response.getMessage());
                }
            }
        }
        super.onResponse(response, request, data);
    }

    @Override
    public void onRemoved(Object item, String key, String op) {
        if (item == null) {
            return;
        }
        if (item instanceof CallParticipant) {
            CallParticipant roster = (CallParticipant) item;
            if (listener2 != null) {
                listener2.onUserRosterUpdated(roster);
            }
        } else {
            super.onRemoved(item, key, op);
        }
    }

    @Override
    public void onDone(Object result, String prefix) {
        if (result == null)
            return;
        if (result instanceof Map) {
            // The cast requires the tag to be a HashMap, which is what flushMeetLog passes.
            Map map = (HashMap) result;
            String key = (String) map.get("key");
            if (key != null && key.equals("MEETLOG")) {
                String fileKey = (String) map.get("value");
                String fileName = context.getFileStorage().readTextFile(fileKey);
                if (!StringUtils2.isBlank(fileName)) {
                    synchronized (meetLogLines) {
                        meetLogLines.add(fileName);
                        context.getFileStorage().deleteFile(fileKey);
                    }
                }
            }
        }
        super.onDone(result, prefix);
    }

    @Override
    public void onDataChanged(Object item, String key, String op, OfflineRequest request, ClientResponse response) {
        super.onDataChanged(item, key, op, request, response);
    }

    private void onJoinLiveShareSuccess(ClientResponse response, OfflineRequest request) {
        // Merges the reply into the local session, opens its board and rebuilds participants. It
        // then subscribes for pushed updates. The listener is told of the join before joined is
        // set, so roster refreshes start only afterwards.
        session2.mergeFrom(response.getSession());
        openBoard(session2.getBoardId());
        syncSessionState();
        context.getNotificationManager().subscribeSession(session2, this);

        listener2.onLiveShareJoined(session2.getSessionKey());
        joined = true;
    }

    /**
     * The board was already opened by onCreateLiveBoardSuccess or joinWith, so unlike a join only
     * the session state is rebuilt before subscribing.
     */
    public void onStartLiveShareSuccess(ClientResponse response, OfflineRequest request) {
        session2.mergeFrom(response.getSession());
        syncSessionState();
        LOG3.debug("key=" + session2.getSessionKey());
        context.getNotificationManager().subscribeSession(session2, this);
        listener2.onLiveShareStarted(session2.getSessionKey());
        joined = true;
    }

    private void syncSessionState() {
        // Clears the meet log, adds every non-deleted server roster to rosterById and builds
        // placeholders for unmatched board members. It then loads desktop share states. Neither
        // map is cleared first, so entries from an earlier sync remain.
        synchronized (meetLogLines) {
            meetLogLines.clear();
        }
        //initialize roster
        for (Roster r : session2.getRostersList()) {
            // Rosters already marked deleted are not loaded at all.
            if (!r.getIsDeleted()) {
                CallParticipant roster = new CallParticipant(context);
                roster.setListener(this);
                roster.setSession(r, boardId, session2.getSessionKey());
                LOG3.debug("init roster id=" + r.getId() + ", name=" + r.getUser().getName() + ", isHost=" + r.getIsHost());
                rosterById.put(r.getId(), roster);
                //Save the presenter's information.
                if (r.hasIsPresenter() && r.getIsPresenter()) {
                    presenterId = r.getId();
                }
            }
        }

        // board members not in the roster yet are kept as pending invitees
        for (Long uid : membersById.keySet()) {
            BoardUserProfile profile = membersById.get(uid);
            boolean exists = false;

            for (CallParticipant roster : rosterById.values()) {
                // On-hold rosters do not count as a match here. A member present only on hold
                // still gets a waiting placeholder.
                if (roster.isOnHold()) {
                    continue;
                }

                if (roster.isSameParticipant(profile)) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                // A member without user info gets no placeholder, because the roster needs the
                // user info to show name and contact.
                if (profile.getBoardUser() != null && profile.getBoardUser().hasInfo()) {
                    Roster.RosterBuilder mbuilder = Roster.newBuilder();
                    mbuilder.setId(String.valueOf(uid));
                    mbuilder.setUser(profile.getBoardUser().getInfo());

                    CallParticipant roster = new CallParticipant(context);
                    roster.setListener(this);
                    roster.setSession(mbuilder.build(), boardId, session2.getSessionKey());
                    roster.setJoinState(BinderTypes.ResponseState.WAIT_FOR_RESPONSE);
                    rosterByUid.put(uid, roster);
                }
            }
        }

        //initialize ds status
        for (DsState desktopShareState : session2.getDsStatesList()) {
            if (desktopShareState.getIsDeleted()) {
                continue;
            }

            // Sequence 0 ties the state to no page. The same value means "sharing stopped" in
            // notifyPageChanged, so these states are ignored.
            if (desktopShareState.getPageSequence() == 0) {
                continue;
            }

            DsState ds_status = dsStateByPage.get(desktopShareState.getPageSequence());
            // Only strictly newer revisions are kept. With revision 5 stored, an incoming 5 is
            // skipped and an incoming 6 replaces it.
            if (ds_status != null && ds_status.getRevision() >= desktopShareState.getRevision()) {
                continue;
            }

            dsStateByPage.put(desktopShareState.getPageSequence(), desktopShareState);

            //desktop share annotation enabled event handled here
            if (desktopShareState.hasAnnotationEnabled()) {
                boolean dsAnnEnabled = desktopShareState.getAnnotationEnabled();
                if (dsAnnEnabled && (listener2 != null)) {
                    listener2.onDSAnnotationEnabled();
                }

                if (!dsAnnEnabled && (listener2 != null)) {
                    listener2.onDSAnnotationDisabled();
                }
            }
        }
    }

    public void onCreateLiveBoardSuccess(ClientResponse response, OfflineRequest request) {
        // Uses the new board's name as the session topic.
        String boardId = response.getData().getBoard().getId();
        String topic = response.getData().getBoard().getName();

        openBoard(boardId);
        LOG3.debug("start live share, id=" + boardId + ", topic=" + topic);
        startLiveShare(boardId, topic);
    }

    public int startLiveShare(String boardId, String topic) {
        // Returns 400 without sending anything when either argument is null. Otherwise it returns
        // the data manager's result, and the reply arrives under the StartLiveShare key.
        int ret = 0;
        if (boardId != null && topic != null) {
            Session.SessionBuilder session = Session.newBuilder();
            session.setBoardId(boardId);
            session.setTopic(topic);

            // A non-empty topic field adds a roster whose only content is a user named after it.
            if (this.topic != null && this.topic.length() > 0) {
                UserInfo2.UserInfoBuilder user = UserInfo2.newBuilder();
                user.setName(this.topic);

                Roster.RosterBuilder roster = Roster.newBuilder();
                roster.setUser(user.build());

                session.addRosters(roster.build());
            }

            ret = context.getDataManager().startSession(session.build(), this, "StartLiveShare");
        } else {
            ret = 400;
        }

        return ret;
    }

    public void onVideoStateSuccess(String id) {
        // Clears the pending video key only when the reply matches it, so replies to older
        // requests are only ignored.
        if (pendingVideoStateKey != null && pendingVideoStateKey.equals(id)) {
            LOG3.debug("id=" + id);
            pendingVideoStateKey = null;
        }
    }

    public void onVideoStateFailed(String id) {
        onVideoStateSuccess(id);
    }

    public void onSwitchPageSuccess(String id) {
        // Replies that are not for the latest switch are ignored. Otherwise the pending key is
        // cleared, and the last page that a push reported during the wait is applied and
        // announced. Example: a switch to 7 is pending, a push reports 7 so currentPageId becomes
        // 7, and the stored page is 3. The reply then sets 7 and fires the event. If the stored
        // page already equals currentPageId, nothing is announced.
        if (pendingSwitchKey == null || !pendingSwitchKey.equals(id))
            return;

        pendingSwitchKey = null;
        if (currentPageId == this.session2.getPage().getSequence()) {
            return;
        }

        PresentingPage.PresentingPageBuilder page = PresentingPage.newBuilder();
        page.setSequence(currentPageId);
        this.session2.setPage(page.build());

        notifyPageChanged(currentPageId);
    }

    public void notifyPageChanged(long pageId) {
        // Sequence 0 is the stop-sharing value that stopPageSharing sends. Any other value is
        // reported through getSessionPage, which reads the page just stored in session2.
        if (pageId == 0) {
            listener2.onPageSharingStopped();
        } else {
            listener2.onPageSwitched(getSessionPage());
        }
    }

    public void onSwitchPageFailed(String id) {
        // Runs exactly the success path, so a failed switch still releases the pending key and
        // applies any page the server pushed meanwhile.
        onSwitchPageSuccess(id);
    }

    @Override
    public void onKeyAction(String key, Session session) {
        if (rosterListener != null) {
            applySessionState(session);
            return;
        }

        // A revision base of 0 is logged as a full update. A base differing from the local
        // revision is logged as a gap. Neither changes processing, and the local revision is
        // simply overwritten with the new one.
        if (session.hasRevisionBase() && session.getRevisionBase() == 0) {
            LOG3.debug("got full update, key=" + key + ", existing revision=" + this.session2.getRevision() + ", new revision base=" + session.getRevisionBase() + ", new revision=" + session.getRevision());
        }

        if (session.hasRevisionBase() && session.getRevisionBase() != this.session2.getRevision()) {
            LOG3.debug("gap in update, key=" + key + ", existing revision=" + this.session2.getRevision() + ", new revision base=" + session.getRevisionBase() + ", new revision=" + session.getRevision());
        }

        this.session2.setRevision(session.getRevision());
        if (session.hasCreatedTime()) {
            this.session2.setCreatedTime(session.getCreatedTime());
        }
        if (session.hasEndTime()) {
            this.session2.setEndTime(session.getEndTime());
        }

        if (session.hasConfig()) {
            this.session2.setConfig(session.getConfig());
        }
        if (session.hasServerTime()) {
            this.session2.setServerTime(session.getServerTime());
            // Re-anchors the local estimate of server time each time a push carries it. Invite
            // timestamps and roster grace periods depend on it.
            sessionStartTime = System.currentTimeMillis() - session.getServerTime();
        }

        // A deleted session ends processing here, so nothing later in the same push is applied.
        if (session.getIsDeleted()) {
            this.session2.setIsDeleted(true);
            listener2.onSessionEnded();
            return;
        }

        // notify updated
        if (session.hasTopic() && !session.getTopic().equals(this.session2.getTopic())) {
            this.session2.setTopic(session.getTopic());
            listener2.onSessionUpdated();
        }

        // check session expire time
        if (session.hasIsExpired()) {
            this.session2.setIsExpired(session.getIsExpired());
            listener2.onLiveShareExpired(session.getIsExpired());
        }

        // process page switch
        if (session.hasPage()) {
            if (pendingPageUuid != null) {
                pendingPageUuid = null;
            }
            if (pendingSwitchKey != null) {
                currentPageId = session.getPage().getSequence();
            } else if (session.getPage().getSequence() != this.session2.getPage().getSequence()) {
                this.session2.setPage(session.getPage());
                notifyPageChanged(session.getPage().getSequence());
            }
        }

        // process laser pointer
        if (session.hasLaserPointer()) {
            // The pushed pointer is always stored. It is reported only when no own pointer request
            // is pending. A move is reported only when its page or position differs from the
            // previously stored pointer.
            LaserPointer otherUserLaserPointer = session.getLaserPointer();
            LaserPointer selfLaserPointer = this.session2.getLaserPointer();
            this.session2.setLaserPointer(otherUserLaserPointer);

            if (pendingLaserKey != null) {
                LOG3.debug("ignore laser pointer change while waiting for my last change id=" + pendingLaserKey);
            } else {
                if (otherUserLaserPointer.getIsCleared()) {
                    listener2.onLaserPointerCleared();
                } else {
                    if (otherUserLaserPointer.getPageSequence() != selfLaserPointer.getPageSequence() ||
                            otherUserLaserPointer.getX() != selfLaserPointer.getX() ||
                            otherUserLaserPointer.getY() != selfLaserPointer.getY()) {
                        PageAssets page = getPageById(otherUserLaserPointer.getPageSequence());
                        listener2.onLaserPointerMoved(page, otherUserLaserPointer.getX(), otherUserLaserPointer.getY());
                    }
                }
            }
        }

        // process roster field change
        boolean rebuild = false;
        // rebuild records that some roster changed, so the own-roster check runs afterwards.
        // updatePresenter is set only when a different roster id becomes presenter.
        boolean updatePresenter = false;

        for (Roster r : session.getRostersList()) {
            LOG3.debug("update roster id=" + r.getId() + ", name=" + r.getUser().getName() + ", isHost=" + r.getIsHost() + ", isDeleted=" + r.getIsDeleted());
            String id = r.getId();
            CallParticipant roster = rosterById.get(id);
            // An unknown roster id is added and announced as entering, and it may take over as
            // presenter. The remaining field checks are skipped for it.
            if (roster == null) {
                roster = new CallParticipant(context);
                roster.setListener(this);
                roster.setSession(r, boardId, this.session2.getSessionKey());
                rosterById.put(id, roster);
                listener2.onUserRosterEnter(roster);

                if (r.hasIsPresenter() && r.getIsPresenter()) {
                    if (!r.getId().equals(presenterId)) {
                        updatePresenter = true;
                    }
                    presenterId = r.getId();
                }

                rebuild = true;
                continue;
            }

            // A leave keeps the participant in rosterById. Its stored roster is copied with the
            // deleted flag set, so later lookups by id still resolve.
            if (r.getIsDeleted()) {
                Roster.RosterBuilder mbuilder = Roster.newBuilder();
                mbuilder.mergeFrom(roster.getSession());
                mbuilder.setIsDeleted(true);

                // mark user that he has left
                roster.setSession(mbuilder.build(), boardId, this.session2.getSessionKey());
                listener2.onUserRosterLeft(roster);

                rebuild = true;
                continue;
            }

            List<BinderTypes.UpdatedType> updateTypes = new ArrayList<>();

            // media state changed
            if (r.hasVoipState() || r.hasTelephonyState()) {
                String selfId = getMyRoster().getSessionId();

                boolean shouldVoipStateChange = r.hasVoipState();
                boolean shouldTelephonyStateChange = r.hasTelephonyState();

                if (shouldTelephonyStateChange) {
                    boolean audioOn = r.getTelephonyState().getIsMuted();
                    boolean micMuted = r.getTelephonyState().getIsJoined();

                    if (audioOn != roster.isAudioOn()) {
                        updateTypes.add(BinderTypes.UpdatedType.UpdatedTypeAudio);
                    }
                    if (micMuted != roster.isMicMuted()) {
                        updateTypes.add(BinderTypes.UpdatedType.UpdatedTypeTelephonyJoinStateChanged);
                    }
                }

                if (shouldVoipStateChange) {
                    LOG3.info("update roster id=" + r.getId() + ", name=" + r.getUser().getName() + ", isHost=" + r.getIsHost() + ", ssrc=" + r.getVoipState().getSsrc());

                    // A mute set by someone other than this user is reported as a host mute, but
                    // only on the client whose own roster is the one muted.
                    if (!r.getUpdatedBy().equals(selfId) && r.getVoipState().hasIsMuted() && r.getVoipState().getIsMuted()) {
                        // voip-muted-by-host
                        if (selfId.equals(r.getId())) {
                            listener2.onAudioMuteByHost();
                        }

                    }

                    boolean audioOn = r.getVoipState().getIsMuted();
                    boolean videoOn = r.getVoipState().getIsJoined();
                    long ts = r.getVoipState().getSsrc();

                    if (audioOn != roster.isVideoOn() || ts != roster.getTimestamp()) {
                        updateTypes.add(BinderTypes.UpdatedType.UpdatedTypeAudio);
                    }
                    if (videoOn != roster.isAudioOn()) {
                        updateTypes.add(BinderTypes.UpdatedType.UpdatedTypeVoipJoinStateChanged);
                    }
                }
            }

            // presenter
            if (r.hasIsPresenter() && r.getIsPresenter()) {
                if (!r.getId().equals(presenterId)) {
                    updatePresenter = true;
                }

                presenterId = r.getId();
            }

            // Read before setSession replaces the participant's state. A participant leaving
            // on-hold is therefore announced as entering rather than updated.
            boolean newAttendee = roster.isOnHold();

            // update roster profile
            roster.setSession(r, boardId, this.session2.getSessionKey());
            roster.setUpdateTypes(updateTypes);
            if (newAttendee) {
                listener2.onUserRosterEnter(roster);
            } else {
                listener2.onUserRosterUpdated(roster);
            }

            rebuild = true;
        }

        // check whether I am in roster list
        if (rebuild) {
            if (getMyRoster() == null) {
                LOG3.info("I am not in roster list, count=" + this.rosterById.size());
                listener2.onSessionEnded();
                return;
            }

            LOG3.info("roster count=" + this.rosterById.size());
        }

        if (updatePresenter) {
            listener2.onPresenterChanged();
        }

        // process video status change
        for (VideoStatus video : session.getVideoStatusList()) {
            if (this.session2.getVideoStatusList().size() == 0) {
                this.session2.addVideoStatus(video);
            } else {
                this.session2.removeVideoStatus(0);
                this.session2.addVideoStatus(0, video);
            }

            if (pendingVideoStateKey != null) {
                LOG3.debug("ignore video status change while waiting for my last change id=" + pendingVideoStateKey);
                continue;
            }

            PageAssets page = getPageById(video.getPageSequence());
            listener2.onVideoStatusUpdated(page,
                    BinderTypes.VideoState.valueOf(video.getStatus().name()),
                    video.getPosition() + this.session2.getTimeBase() - video.getTimestamp());
        }

        // audio conference status changed
        if (session.hasAudioConf()) {
            AudioConf audioConf = session.getAudioConf();

            if (audioConf.getIsDeleted()) {
                if (!this.session2.hasAudioConf() || this.session2.getAudioConf().getIsDeleted()) {
                    this.session2.setAudioConf(audioConf);
                } else {
                    this.session2.setAudioConf(audioConf);
                    listener2.onAudioConfEnded();
                    listener2.onVideoConfEnded();
                }
            } else {
                if (!this.session2.hasAudioConf() || this.session2.getAudioConf().getIsDeleted()) {
                    // conference not started yet
                    this.session2.setAudioConf(audioConf);
                    listener2.onAudioConfStarted(
                            audioConf.getToken(),
                            audioConf.getConfId(),
                            audioConf.getStartTime(),
                            audioConf.getAddress());
                    listener2.onVideoConfStarted(
                            audioConf.getToken(),
                            audioConf.getConfId(),
                            audioConf.getStartTime(),
                            audioConf.getAddress());
                } else {
                    AudioConf previous = this.session2.getAudioConf();
                    if (!audioConf.getToken().equals(previous.getToken()) ||
                            !audioConf.getConfId().equals(previous.getConfId()) ||
                            audioConf.getStartTime() != previous.getStartTime() ||
                            !audioConf.getAddress().equals(previous.getAddress())) {
                        listener2.onAudioConfUpdated(
                                audioConf.getToken(),
                                audioConf.getConfId(),
                                audioConf.getStartTime(),
                                audioConf.getAddress());
                        listener2.onVideoConfUpdated(
                                audioConf.getToken(),
                                audioConf.getConfId(),
                                audioConf.getStartTime(),
                                audioConf.getAddress());
                    }

                    this.session2.setAudioConf(audioConf);
                }
            }
        }

        // Same pattern as the audio conference. Ended fires only when the conference was active,
        // and created fires when it was absent or deleted. Updated fires only when the id, conf
        // id, title, start time or url changed.
        if (session.hasDesktopShareConf()) {
            DesktopShareConf desktopShareConf = session.getDesktopShareConf();

            if (desktopShareConf.getIsDeleted()) {
                if (!this.session2.hasDesktopShareConf() || this.session2.getDesktopShareConf().getIsDeleted()) {
                    this.session2.setDesktopShareConf(desktopShareConf);
                } else {
                    this.session2.setDesktopShareConf(desktopShareConf);
                    listener2.onDesktopShareConfEnded();
                }
            } else {
                if (!this.session2.hasDesktopShareConf() || this.session2.getDesktopShareConf().getIsDeleted()) {
                    // conference not started yet
                    this.session2.setDesktopShareConf(desktopShareConf);
                    listener2.onDesktopShareConfCreated(desktopShareConf.getId(), desktopShareConf.getConfId(),
                            desktopShareConf.getTitle(), desktopShareConf.getUrl(), desktopShareConf.getStartTime());
                } else {
                    DesktopShareConf previous = this.session2.getDesktopShareConf();
                    if (!desktopShareConf.getId().equals(previous.getId()) ||
                            !desktopShareConf.getConfId().equals(previous.getConfId()) ||
                            !desktopShareConf.getTitle().equals(previous.getTitle()) ||
                            desktopShareConf.getStartTime() != previous.getStartTime() ||
                            !desktopShareConf.getUrl().equals(previous.getUrl())) {
                        listener2.onDesktopShareConfUpdated(desktopShareConf.getId(), desktopShareConf.getConfId(),
                                desktopShareConf.getTitle(), desktopShareConf.getUrl(), desktopShareConf.getStartTime());
                    }

                    this.session2.setDesktopShareConf(desktopShareConf);
                }
            }
        }

        // process desktop share status change
        if (session.getDsStatesCount() > 0) {
            // Walks the list from last to first, so for two states of the same page the later
            // entry is considered first. For example, a list of revision 3 then revision 4 for
            // page 5 stores 4 and skips 3 with a warning.
            for (int i = session.getDsStatesCount() - 1; i >= 0; --i) {
                DsState desktopShareState = session.getDsStates(i);
                LOG3.debug("update ds status, id=" + desktopShareState.getId() + ", page_sequence=" +
                    desktopShareState.getPageSequence() + ",status=" + desktopShareState.getStatus() + ", isDeleted=" +
                    desktopShareState.getIsDeleted());
                if (desktopShareState.getPageSequence() == 0) {
                    continue;
                }

                DsState ds_status = dsStateByPage.get(desktopShareState.getPageSequence());
                if (ds_status != null && ds_status.getRevision() >= desktopShareState.getRevision()) {
                    LOG3.warn("ignore this ds state");
                    continue;
                }

                dsStateByPage.put(desktopShareState.getPageSequence(), desktopShareState);
                listener2.onDesktopShareStatusUpdated(getPageById(desktopShareState.getPageSequence()),
                        BinderTypes.DesktopShareState.valueOf(desktopShareState.getStatus().name()));

                //desktop share annotation enabled event handled here
                if (desktopShareState.hasAnnotationEnabled()) {
                    boolean dsAnnEnabled = desktopShareState.getAnnotationEnabled();
                    if (dsAnnEnabled && (listener2 != null)) {
                        listener2.onDSAnnotationEnabled();
                    }

                    if (!dsAnnEnabled && (listener2 != null)) {
                        listener2.onDSAnnotationDisabled();
                    }
                }
            }
        }

        // The last recording before the push is kept for comparison. Incoming recordings are
        // appended, and a status event fires when the new last recording has no predecessor or its
        // status differs from the previous last one.
        Recording preRecording = null;
        if (this.session2.getRecordingsCount() > 0) {
            preRecording = this.session2.getRecordings(this.session2.getRecordingsCount() - 1);
        }

        if (session.getRecordingsCount() > 0) {
            for (Recording recording : session.getRecordingsList()) {
                this.session2.addRecordings(recording);
            }
        }

        Recording curRecording = null;
        int recordCount = this.session2.getRecordingsCount();
        if (recordCount > 0) {
            curRecording = this.session2.getRecordings(recordCount - 1);
        }

        if (curRecording != null) {
            LOG3.debug("update recording status, id=" + curRecording.getId() +
                    ", rev=" + curRecording.getRevision() + ", status=" + curRecording.getStatus());
            if (preRecording == null || preRecording.getStatus() != curRecording.getStatus()) {
                if (listener2 != null) {
                    listener2.onRecordingStatusUpdated(BinderTypes.RecordingState.fromValue(curRecording.getStatus().getValue()));
                }
            }
        }
    }

    private void applySessionState(Session session)
    {
        this.session2.mergeFrom(session);
        if (session.getIsDeleted() || session.getIsExpired()) {
            if (rosterListener != null) {
                rosterListener.stop();
            }
            return;
        }

        final String current_userId = BinderSession.getCurrentUserId();
        // Without a logged-in user id no roster can be matched, so the update is dropped after the
        // merge.
        if (StringUtils2.isBlank(current_userId)) {
            LOG3.error("current user id is empty, user may not login in");
            return;
        }

        // look for the current user in the roster update
        boolean currentUserJoined = false;
        if (session.getRostersCount() > 0)
        {
            for (Roster xmppState: session.getRostersList()) {
                UserInfo2 user = xmppState.hasUser() ? xmppState.getUser() : null;
                // Rosters without a user id are skipped. Each roster of the current user becomes a
                // fresh participant, which the listener removes or adds according to the deleted
                // flag.
                String isUserJoinState = user != null && user.hasId() ? user.getId() : "";
                if (!StringUtils2.isBlank(isUserJoinState)) {
                    if (!isUserJoinState.equals(current_userId)) {
                        continue;
                    }
                    currentUserJoined = true;

                    CallParticipant roster = new CallParticipant(context);
                    roster.setListener(this);
                    roster.setSession(xmppState, session.getBoardId(), session.getSessionKey());
                    if (xmppState.getIsDeleted()) {
                        if (rosterListener != null) {
                            rosterListener.removeItem(roster);
                        }
                    } else {
                        if (rosterListener != null) {
                            rosterListener.addItem(roster);
                        }
                    }
                }
            }
        }

        // start runs only on the first update, and only when that update holds no roster for the
        // current user. joined is set afterwards in every case, so later updates never call start.
        if (!currentUserJoined && !joined && (rosterListener != null)) {
            rosterListener.start();
        }

        joined = true;
    }

    @Override
    public void onQueueDrained() {
        if (rosterListener != null) {
            return;
        }

        // While the websocket is down, the disconnect is reported once and the tick ends early,
        // with no refresh and no keep-alive.
        if (!context.isWebSocketConnected()) {
            if (!disconnected) {
                disconnected = true;
                if (listener2 != null) {
                    listener2.onLiveShareDisconnected();
                }
            }
            return;
        }

        // check roster status periodically.
        if (session2 == null || (session2.hasIsDeleted() && session2.getIsDeleted())) {
            //Do nothing.
        } else {
            // Placeholders are refreshed only after this client joined a session that is not
            // deleted.
            if (joined) {
                refreshRosterStatus();
            }
        }

        // Retries a page switch that failed for lack of a sequence. The uuid is cleared just
        // before switching, and only once the page has a positive sequence.
        if (pendingPageUuid != null) {
            // re-do page switch
            PageAssets page = findPageByName(pendingPageUuid);
            if (page != null) {
                long sequence = getIdOf(page);
                if (sequence > 0) {
                    LOG3.info("redo pending page switch, sequence=" + sequence + " uuid=" + pendingPageUuid);
                    pendingPageUuid = null;
                    switchPage(page);
                }
            }
        }

        pollCount++;
        // pollCount reaches 31 on the 31st tick, which sends a keep-alive and flushes the log.
        // While disconnected, both happen on every tick until a keep-alive succeeds.
        if (pollCount > 30 || disconnected) {
            sendKeepAlive();
            flushMeetLog();
            pollCount = 0;
        }
    }

    // tracks invited members who have not joined: marks late ones as not responding, drops the rest
    private void refreshRosterStatus() {
        // Computed once, before placeholders change. Because placeholders are not in rosterById,
        // the list stays valid for the purge below.
        List<BoardUserProfile> unmatched = findUnmatchedMembers();
        for (BoardUserProfile profile : unmatched) {
            long id = profile.getBoardUserId();
            CallParticipant roster = rosterByUid.get(id);
            if (roster != null) {
                // The grace period runs from the later of the session start time and the member's
                // invite time, measured against the estimated server time. With start 1,000,
                // invite 20,000 and now 45,000, the gap is 25,000 milliseconds, so the member is
                // skipped. From 50,000 on the placeholder is marked NO_RESPONSE once.
                long session_new_time = (session2.getStartTime() >  profile.getTimestamp()) ? session2.getStartTime() : profile.getTimestamp();
                if (System.currentTimeMillis() - sessionStartTime - session_new_time < 30 * 1000L) {
                    continue;
                }

                if (roster.getJoinState() != BinderTypes.ResponseState.NO_RESPONSE) {
                    roster.setJoinState(BinderTypes.ResponseState.NO_RESPONSE);
                    if (listener2 != null) {
                        listener2.onUserRosterUpdated(roster);
                    }
                }
                continue;
            }

            // An unmatched member with user info but no placeholder gets a waiting placeholder and
            // is announced as entering.
            if (profile.getBoardUser() != null && profile.getBoardUser().hasInfo()) {
                Roster.RosterBuilder mbuilder = Roster.newBuilder();
                mbuilder.setId(String.valueOf(id));
                mbuilder.setUser(profile.getBoardUser().getInfo());

                roster = new CallParticipant(context);
                roster.setListener(this);
                roster.setSession(mbuilder.build(), boardId, session2.getSessionKey());
                roster.setJoinState(BinderTypes.ResponseState.WAIT_FOR_RESPONSE);
                rosterByUid.put(id, roster);

                if (listener2 != null) {
                    listener2.onUserRosterEnter(roster);
                }
            }
        }

        // purge participants who are no longer pending
        List<Long> purge = new ArrayList<>();
        for (Long uid : rosterByUid.keySet()) {
            CallParticipant roster = rosterByUid.get(uid);
            boolean matched = false;
            for (BoardUserProfile profile : unmatched) {
                if (roster.isSameParticipant(profile)) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                purge.add(uid);
            }
        }

        for (Long uid : purge) {
            CallParticipant roster = rosterByUid.get(uid);
            if (roster != null) {
                rosterByUid.remove(uid);

                if (listener2 != null) {
                    listener2.onUserRosterLeft(roster);
                }
            }
        }
    }

    private void onKeepAliveSuccess(ClientResponse response) {
        // A keep-alive success after an outage reports the reconnect once and clears the flag that
        // forces keep-alives on every tick.
        if (disconnected) {
            listener2.onLiveShareReconnected();
            disconnected = false;
        }
    }

    private void onKeepAliveFailed(ClientResponse response) {
        // A not-found reply is split by the returned session. If it has a key and is not deleted,
        // this client's roster timed out. Otherwise the session itself ended. Other failures are
        // only logged.
        if (response.getCode() == ResponseCode.RESPONSE_ERROR_NOT_FOUND) {
            Session session = response.getSession();
            if (session.hasSessionKey() && !session.getIsDeleted()) {
                LOG3.debug("roster not in session, sessionKey=" + session.getSessionKey());
                listener2.onSessionTimeout();
            } else {
                LOG3.debug("session ended. hasSessionKey=" + session.hasSessionKey() + ", isDeleted=" + session.getIsDeleted());
                listener2.onSessionEnded();
            }
        } else {
            LOG3.debug("code=" + response.getCode() + ", message=" + response.getMessage());
        }
    }

    private void sendKeepAlive() {
        // Nothing is sent before a board id and session key exist. Results other than 10001 are
        // logged.
        if (boardId == null || getMeetSessionKey() == null) {
            return;
        }

        Session.SessionBuilder builder = Session.newBuilder();
        builder.setBoardId(boardId);
        builder.setSessionKey(getMeetSessionKey());

        int res = context.getDataManager().keepSessionAlive(builder.build(), this, "KeepAlive");
        if (res != 10001) {
            LOG3.info("keep alive result=" + res);
        }
    }

    @Override
    public void initialize(BoardListener listener, MeetingListener listener2) {
        super.loadBoardFrom(listener, null, false);

        if (listener2 != null) {
            this.listener2 = new SessionEventForwarder(listener2);
        }

        this.session2 = Session.newBuilder();
        this.rosterById = new ConcurrentHashMap<>();
        this.rosterByUid = new ConcurrentHashMap<>();
        this.dsStateByPage = new ConcurrentHashMap<>();

        this.joined = false;
    }

    @Override
    public void subscribe(BinderStateListener listener, String sessionKey) {
        initialize(null, null);

        if (listener != null) {
            this.rosterListener = new StatusForwarder(listener);
        }

        if (StringUtils2.isBlank(sessionKey))
        {
            String error = "failed to subscribe session with key=" + sessionKey;
            LOG3.error(error);
            this.rosterListener.notifyError(406, error);
            return;
        }

        this.session2 = Session.newBuilder();
        this.session2.setSessionKey(sessionKey);
        this.session2.setRevision(0L);

        context.getNotificationManager().subscribeSession(session2, this);
    }

    @Override
    public void cleanup() {
        joined = false;
        flushMeetLog();
        if (pendingTask != null) {
            pendingTask.cleanup();
            pendingTask = null;
        }

        context.getNotificationManager().detachSession(session2, this);

        if (listener2 != null){
            ((SessionEventForwarder)listener2).setListener(null);
        }

        super.cleanup();
    }

    @Override
    public void finalize() {
        context.getNotificationManager().detachSession(session2, this);
    }

    /**
     * @return the live share session key
     */
    @Override
    public String getMeetSessionKey() {
        return (session2 == null) ? null : session2.getSessionKey();
    }

    @Override
    public String getTopic() {
        return (session2 == null) ? null : session2.getTopic();
    }

    @Override
    public PageAssets getSessionPage() {
        if (session2 != null && session2.hasPage() && session2.getPage().hasSequence()) {
            PageAssets page = getPageById(session2.getPage().getSequence());
            if (page != null) {
                return page;
            }
        }
        return getCurrentPageRef();
    }

    @Override
    public List<CallParticipant> getRosters() {
        List<CallParticipant> list = new ArrayList<>();
        if (rosterById != null) {
            for (String id : rosterById.keySet()) {
                CallParticipant p = rosterById.get(id);
                if (p.isOnHold()) {
                    continue;
                }
                list.add(p);
            }
        }
        return list;
    }

    public int getRosterCount() {
        // Counts with the same filter as getRosters.
        int count = 0;
        if (rosterById != null) {
            for (String id : rosterById.keySet()) {
                CallParticipant p = rosterById.get(id);
                if (p.isOnHold()) {
                    continue;
                }
                count++;
            }
        }
        return count;
    }

    @Override
    public CallParticipant getMyRoster() {
        CallParticipant p = null;
        if (rosterById != null) {
            String id = context.getClientInfo().getRosterId();
            if (id != null) {
                p = rosterById.get(id);
                if (p == null || p.isOnHold()) {
                    LOG3.debug("cannot find my roster, id=" + id + ", total=" + rosterById.size());
                }
            }
        }
        return p;
    }

    @Override
    public CallParticipant getPresenter() {
        if (rosterById != null) {
            for (String id : rosterById.keySet()) {
                CallParticipant p = rosterById.get(id);
                if (p.isOnHold()) {
                    continue;
                }
                if (p.isScreenSharing()) {
                    return p;
                }
            }
        }
        return null;
    }

    @Override
    public CallParticipant getFirstJoinedRoster() {
        if (rosterById != null) {
            for (String id : rosterById.keySet()) {
                CallParticipant user = rosterById.get(id);
                if (user.isOnHold()) {
                    continue;
                }
                if (user.isJoined()) {
                    return user;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isRecording() {
        return getMyRoster() != null ? getMyRoster().isMuted() : false;
    }

    @Override
    public boolean isLiveShareActive() {
        if (this.session2 != null && this.session2.hasAudioConf() && !this.session2.getAudioConf().getIsDeleted() && !StringUtils2.isBlank(this.session2.getAudioConf().getConfId())) {
            return true;
        }

        return false;
    }

    @Override
    public String getSessionToken() {
        // Before any audio conference is stored, the conference getters here return null, or 0 for
        // the start time. After a deletion they still return the stored values.
        if (this.session2 != null && this.session2.hasAudioConf()) {
            return this.session2.getAudioConf().getToken();
        }

        return null;
    }

    @Override
    public String getConfId() {
        if (this.session2 != null && this.session2.hasAudioConf()) {
            return this.session2.getAudioConf().getConfId();
        }

        return null;
    }

    @Override
    public String getConfAddress() {
        if (this.session2 != null && this.session2.hasAudioConf()) {
            return this.session2.getAudioConf().getAddress();
        }

        return null;
    }

    @Override
    public long getStartTime() {
        if (this.session2 != null && this.session2.hasAudioConf()) {
            return this.session2.getAudioConf().getStartTime();
        }

        return 0;
    }

    public List<ConfParticipant> getAttendees() {
        // Returns null, not an empty list, when no audio conference is stored.
        if (this.session2 != null && this.session2.hasAudioConf()) {
            return this.session2.getAudioConf().getAttendeesList();
        }
        return null;
    }

    @Override
    public String getUserId() {
        return this.context.getClientInfo().getUserId();
    }

    /**
     * Creates a new live board with the given topic.
     *
     * @param topic topic of live meeting
     * @return error code of this request
     */
    @Override
    public int notifyFeedItems(String topic) {
        // Sends a create-board request with the topic. The reply then starts the live share
        // through onCreateLiveBoardSuccess.
        LOG3.debug("topic=" + topic);
        return createLiveBoard(topic, false);
    }

    /**
     * Starts the live share of a meet board owned by the current user, unless its session already started.
     *
     * @param meetBoard the meet board
     * @return error code of this request
     */
    public int joinWith(BoardItem meetBoard) {
        // The initial 400 is also returned when the meet already started. A board without an owner
        // skips the ownership check.
        int ret = 400;
        if (meetBoard == null || !meetBoard.isLiveMeet()) {
            return ret;
        }

        BoardUserProfile owner = meetBoard.getOwner();
        if (owner != null) {
            String uid = owner.getUserId();
            if (!uid.equalsIgnoreCase(BinderSession.getCurrentUserId())) {
                return ret;
            }
        }

        if (!meetBoard.isMeetStarted()) {
            String boardId = meetBoard.getBoardId();
            String topic = meetBoard.getTopic();

            openBoard(boardId);
            ret = startLiveShare(boardId, topic);
        }
        return ret;
    }

    /**
     * Api to create a new live-share with topic
     *
     * @param topic topic of this live-meeting
     * @return error code of this request
     */
    public int createLiveBoard(String topic, boolean useFeeds) {
        // Returns 400 for a null topic. Each call sends a fresh random client uuid, and both
        // useFeeds branches send the same request.
        int ret;
        if (topic == null) {
            return 400;
        }

        Board.BoardBuilder board = Board.newBuilder();
        board.setClientUuid(UUID.randomUUID().toString());
        board.setName(topic);
        board.setIsLive(true);

        if (useFeeds) {
            ret = context.getDataManager().createBoard(board.build(), this, "CreateLiveBoard");
        } else {
            ret = context.getDataManager().createBoard(board.build(), this, "CreateLiveBoard");
        }
        return ret;
    }

    @Override
    public int getUserStatus(String boardId) {
        if (boardId == null) {
            return 400;
        }

        Session.SessionBuilder session = Session.newBuilder();
        session.setSessionKey(boardId);
        return context.getDataManager().joinSession(session.build(), this, "JoinLiveShare");
    }

    @Override
    public int inviteUser(String boardId, String uid) {
        if (boardId == null) {
            return 400;
        }

        Session.SessionBuilder session = Session.newBuilder();
        session.setSessionKey(boardId);

        if (uid != null && uid.length() > 0) {
            UserInfo2.UserInfoBuilder user = UserInfo2.newBuilder();
            user.setName(uid);

            Roster.RosterBuilder roster = Roster.newBuilder();
            roster.setUser(user.build());

            session.addRosters(roster.build());
        }

        return context.getDataManager().joinSession(session.build(), this, "JoinLiveShare");
    }

    /**
     * api to leave the live share
     *
     * @return error code of this request
     */
    @Override
    public int getPageTotal() {
        int ret;

        if (boardId == null || getMeetSessionKey() == null) {
            return 400;
        }

        Session.SessionBuilder session = Session.newBuilder();
        session.setBoardId(boardId);
        session.setSessionKey(getMeetSessionKey());

        if (isRecording()) {
            ret = context.getDataManager().endSession(session.build(), this, "LeaveLiveShare");
        } else {
            ret = context.getDataManager().leaveSession(session.build(), this, "LeaveLiveShare");
        }
        return ret;
    }

    /**
     * Using this api to change a page as presenting page
     *
     * @param page a page
     * @return error code of this request
     */
    public int switchPage(PageAssets page) {
        // Only a joined own roster may switch. A page without a sequence is parked in
        // pendingPageUuid and 10001 is returned, so onQueueDrained can retry. A page with neither
        // sequence nor uuid returns 500.
        int ret = 500;

        if (boardId == null || getMeetSessionKey() == null) {
            return 400;
        }

        // only the presenter can do page switch
        if (!getMyRoster().isJoined()) {
            LOG3.error("non-presenter user, send switch page to server is not allowed");
            return ret;
        }

        // map page id to page sequence
        long sequence = getIdOf(page);
        if (sequence == 0) {
            String uuid = page.getPageUid();

            if (StringUtils2.isBlank(uuid)) {
                LOG3.error("page has no sequence or client uuid");
            } else {
                // store uuid for later switch
                LOG3.info("pending page switch, uuid=" + page.getPageUid());

                pendingPageUuid = uuid;
                ret = 10001;
            }
            return ret;
        }

        PresentingPage.PresentingPageBuilder spo = PresentingPage.newBuilder();
        spo.setSequence(sequence);

        Session.SessionBuilder session = Session.newBuilder();
        session.setBoardId(boardId);
        session.setSessionKey(getMeetSessionKey());
        session.setPage(spo.build());

        // The key embeds the sequence before the underscore. For example, page 12 sent at time
        // 5000 gives "12_5000", which the page queries parse back to 12.
        String key = sequence + "_" + System.currentTimeMillis();
        Map<String, String> tag = new HashMap<>();
        tag.put("type", "SwitchPage");
        tag.put("id", key);

        ret = context.getDataManager().publishBoardAction(session.build(), this, tag);

        // The pending key is set only when the request was accepted with 10001. Pushed page
        // updates are then held back until its reply arrives.
        if (ret == 10001) {
            pendingSwitchKey = key;
        }
        return ret;
    }

    /**
     * api to clear the laser pointer on a presenting page
     *
     * @param page the presenting page
     * @return error code of this request
     */
    public int sendLaserPointer(PageAssets page) {
        // Publishes a cleared pointer for the page under a fresh random id. While that id is
        // pending, pushed pointer changes are not reported.
        int ret = 500;

        if (boardId == null || getMeetSessionKey() == null) {
            return 400;
        }

        LaserPointer.LaserPointerBuilder pointer = LaserPointer.newBuilder();
        pointer.setPageSequence(page.getSequence());
        pointer.setIsCleared(true);

        Session.SessionBuilder session = Session.newBuilder();
        session.setBoardId(boardId);
        session.setSessionKey(getMeetSessionKey());
        session.setLaserPointer(pointer.build());

        String key = UUID.randomUUID().toString();
        Map<String, String> tag = new HashMap<>();
        tag.put("type", "LaserPointer");
        tag.put("id", key);

        ret = context.getDataManager().publishBoardAction(session.build(), this, tag);

        if (ret == 10001) {
            this.pendingLaserKey = key;
        }
        return ret;
    }

    /**
     * Api to move laser pointer to an abstract position of an page
     *
     * @param page p
     * @param x position
     * @param y position
     * @return error code of this request
     */
    public int sendLaserPointer(PageAssets page, long x, long y) {
        // Same as clearing, but with the coordinates and the cleared flag off.
        int ret = 500;

        if (boardId == null || getMeetSessionKey() == null) {
            return 400;
        }

        LaserPointer.LaserPointerBuilder pointer = LaserPointer.newBuilder();
        pointer.setPageSequence(page.getSequence());
        pointer.setIsCleared(false);
        pointer.setX(x);
        pointer.setY(y);

        Session.SessionBuilder session = Session.newBuilder();
        session.setBoardId(boardId);
        session.setSessionKey(getMeetSessionKey());
        session.setLaserPointer(pointer.build());

        String key = UUID.randomUUID().toString();
        Map<String, String> tag = new HashMap<>();
        tag.put("type", "LaserPointer");
        tag.put("id", key);

        ret = context.getDataManager().publishBoardAction(session.build(), this, tag);

        if (ret == 10001) {
            this.pendingLaserKey = key;
        }
        return ret;
    }

    /**
     * Mute or unmute the current user's audio
     * @param mute true for mute, or unmute
     */
    public int setAudioMuted(long timestamp, boolean mute) {
        // Publishes this client's voip state as joined, with the given mute flag and the timestamp
        // as ssrc. The reply arrives under the UpdateAudioConfStatus key.
        if (boardId == null || getMeetSessionKey() == null) {
            return 400;
        }

        VoipState.VoipStateBuilder audio = VoipState.newBuilder();
        audio.setIsJoined(true);
        audio.setSsrc(timestamp);
        audio.setIsMuted(mute);

        Roster.RosterBuilder mbuilder = Roster.newBuilder();
        mbuilder.setId(context.getClientInfo().getRosterId());
        mbuilder.setVoipState(audio.build());

        // construct update request
        Session.SessionBuilder builder = Session.newBuilder();
        builder.setBoardId(boardId);
        builder.setSessionKey(getMeetSessionKey());
        builder.addRosters(mbuilder.build());

        return context.getDataManager().publishBoardAction(builder.build(), this, "UpdateAudioConfStatus");
    }

    /**
     * Audio off.
     */
    public int setAudioOff() {
        // Publishes only isJoined false for this client's roster.
        if (boardId == null || getMeetSessionKey() == null) {
            return 400;
        }

        VoipState.VoipStateBuilder audio = VoipState.newBuilder();
        audio.setIsJoined(false);

        Roster.RosterBuilder mbuilder = Roster.newBuilder();
        mbuilder.setId(context.getClientInfo().getRosterId());
        mbuilder.setVoipState(audio.build());

        // construct update request
        Session.SessionBuilder builder = Session.newBuilder();
        builder.setBoardId(boardId);
        builder.setSessionKey(getMeetSessionKey());
        builder.addRosters(mbuilder.build());

        return context.getDataManager().publishBoardAction(builder.build(), this, "UpdateAudioConfStatus");
    }

    @Override
    public int notifyListener(boolean mute) {
        CallParticipant roster = getMyRoster();

        if (boardId == null || getMeetSessionKey() == null || roster == null) {
            return 400;
        }

        boolean audioOn = roster.isAudioOn();

        Roster.RosterBuilder mbuilder = Roster.newBuilder();
        mbuilder.setId(context.getClientInfo().getRosterId());

        if (audioOn) {
            VoipState.VoipStateBuilder audio = VoipState.newBuilder();
            audio.setIsJoined(true);
            audio.setIsMuted(mute);
            if (roster != null && roster.getTimestamp() > 0) {
                audio.setSsrc(roster.getTimestamp());
            }

            mbuilder.setVoipState(audio.build());
        }

        //construct update request
        Session.SessionBuilder builder = Session.newBuilder();
        builder.setBoardId(boardId);
        builder.setSessionKey(getMeetSessionKey());
        builder.addRosters(mbuilder.build());

        return context.getDataManager().publishBoardAction(builder.build(), this, "UpdateAudioConfStatus");
    }

    @Override
    public int inviteGroups(List<String> emails, List<String> ids, String topic) {
        int ret = 400;

        if (boardId == null || getMeetSessionKey() == null) {
            return 400;
        }

        if ((emails == null || emails.isEmpty()) && (ids == null || ids.isEmpty())) {
            return ret;
        }

        Session.SessionBuilder builder = Session.newBuilder();
        builder.setBoardId(boardId);
        builder.setSessionKey(getMeetSessionKey());
        if (emails != null) {
            for (String email:emails) {
                UserInfo2.UserInfoBuilder user = UserInfo2.newBuilder();
                user.setEmail(email);

                Roster.RosterBuilder roster = Roster.newBuilder();
                roster.setUser(user.build());

                builder.addRosters(roster.build());
            }
        }

        if (ids != null) {
            for (String id:ids) {
                UserInfo2.UserInfoBuilder user = UserInfo2.newBuilder();
                user.setId(id);

                Roster.RosterBuilder roster = Roster.newBuilder();
                roster.setUser(user.build());

                builder.addRosters(roster.build());
            }
        }

        Map<String, Object> tag = new HashMap<>();
        tag.put("type", "inviteEmailsToLiveShare");
        tag.put("emails", emails);
        tag.put("ids", ids);
        ret = context.getDataManager().inviteToSession(builder.build(), this, tag, false);

        return ret;
    }

    @Override
    public BinderTypes.BoardAccessLevel getAccess() {
        return BinderTypes.BoardAccessLevel.BOARD_READ_WRITE;
    }

    @Override
    public int findCommentByKey(List<String> ids, String topic) {
        if (boardId == null || getMeetSessionKey() == null) {
            return 400;
        }

        Session.SessionBuilder builder = Session.newBuilder();
        builder.setBoardId(boardId);
        builder.setSessionKey(getMeetSessionKey());

        for (String id:ids) {
            UserInfo2.UserInfoBuilder user = UserInfo2.newBuilder();
            user.setUniqueId(id);

            Roster.RosterBuilder roster = Roster.newBuilder();
            roster.setUser(user.build());

            builder.addRosters(roster.build());
        }

        Map<String, Object> tag = new HashMap<>();
        tag.put("type", "inviteEmailsToLiveShare");
        tag.put("uniqueids", ids);
        return context.getDataManager().inviteToSession(builder.build(), this, tag, false);
    }

    public BinderTypes.DesktopShareState getDesktopShareState(PageAssets page) {
        // Reports stopped unless a live desktop share conference with a non-blank conf id exists,
        // the page has a non-zero sequence, and its stored state is not deleted. The status is
        // mapped by enum name.
        BinderTypes.DesktopShareState state = BinderTypes.DesktopShareState.DS_STOPPED;
        if (session2 != null && session2.hasDesktopShareConf() && !session2.getDesktopShareConf().getIsDeleted() && !StringUtils2.isBlank(session2.getDesktopShareConf().getConfId()) && page.getSequence() != 0 && dsStateByPage != null) {
            DsState ds_status = dsStateByPage.get(page.getSequence());
            if (ds_status != null && !ds_status.getIsDeleted()) {
                state = BinderTypes.DesktopShareState.valueOf(ds_status.getStatus().name());
            }
        }

        return state;
    }

    /**
     * test if is in a desktop sharing status
     * @return true if in a desktop sharing status, otherwise false
     */
    @Override
    public boolean isHost() {
        return getDesktopShareState(getSessionPage()) == BinderTypes.DesktopShareState.DS_STARTED;
    }

    public int createDesktopSharePage(PageAssets page) {
        // Creates a desktop share page of 720 by 560 with a fresh client uuid. Its page number
        // text comes from pageNumberBefore(page). The reply handler finds the page again by that
        // uuid.
        if (boardId == null || getMeetSessionKey() == null) {
            return 400;
        }

        final long imageWidth = 720L;
        final long imageHeight = 560L;

        Page.PageBuilder page2 = Page.newBuilder();
        page2.setClientUuid(UUID.randomUUID().toString());
        page2.setPageNumberText(pageNumberBefore(page));
        page2.setType(PageType.PAGE_TYPE_DESKTOPSHARE);
        page2.setWidth(imageWidth);
        page2.setHeight(imageHeight);

        long currentTime = System.currentTimeMillis();
        page2.setCreatedTime(currentTime);
        page2.setUpdatedTime(currentTime);

        Board.BoardBuilder board = Board.newBuilder();
        board.setId(boardId);
        board.addPage(page2.build());

        return context.getDataManager().createPage(board.build(), this, "CreateDesktopSharePage");
    }

    /**
     * get desktop share id
     * @return current desktop share id
     */
    public String getDesktopShareId() {
        if (session2 != null && session2.hasDesktopShareConf()) {
            return session2.getDesktopShareConf().getId();
        }

        return null;
    }

    /**
     * get desktop share title
     * @return current desktop share title
     */
    public String getDesktopShareTitle() {
        if (session2 != null && session2.hasDesktopShareConf()) {
            return session2.getDesktopShareConf().getTitle();
        }

        return null;
    }

    /**
     * get desktop share url
     * @return current desktop share url
     */
    public String getDesktopShareUrl() {
        if (session2 != null && session2.hasDesktopShareConf()) {
            return session2.getDesktopShareConf().getUrl();
        }

        return null;
    }

    public int setDsState(PageAssets page, BinderTypes.DesktopShareState state) {
        // Returns 400 for a missing board, key or page. Enums are mapped by name, so valueOf
        // throws IllegalArgumentException if DsStatus lacks a matching name. Replies only log.
        int ret;
        if (boardId == null || getMeetSessionKey() == null || page == null) {
            return 400;
        }

        DsState.DsStateBuilder ds_status_builder = DsState.newBuilder();
        ds_status_builder.setPageSequence(page.getSequence());
        ds_status_builder.setStatus(DsStatus.valueOf(state.name()));

        //construct update request
        Session.SessionBuilder builder = Session.newBuilder();
        builder.setBoardId(boardId);
        builder.setSessionKey(getMeetSessionKey());
        builder.addDsStates(ds_status_builder.build());

        String key = UUID.randomUUID().toString();
        Map<String, Object> pending = new HashMap<>();
        pending.put("type", "DsState");
        pending.put("id", key);

        ret = context.getDataManager().publishBoardAction(builder.build(), this, pending);
        if (ret == 10001) {
            LOG3.debug("my last ds status change id=" + key);
        }
        return ret;
    }

    /**
     * stop the desktop sharing of a page
     * @param page the shared page
     * @return error code of this request
     */
    public int stopDesktopShare(PageAssets page) {
        return setDsState(page, BinderTypes.DesktopShareState.DS_STOPPED);
    }

    /**
     * start the desktop sharing of a page
     * @param page a page
     * @return request code
     */
    public int startDesktopShare(PageAssets page) {
        return setDsState(page, BinderTypes.DesktopShareState.DS_STARTED);
    }

    public void onDsStateSuccess(String key) {
        LOG3.debug("success, id=" + key);
    }

    public void onDsStateFailed(String key) {
        LOG3.debug("failed, id=" + key);
    }

    public CallParticipant getPageOwner(PageAssets page) {
        // Returns this client's roster for every page.
        return getMyRoster();
    }

    /**
     * @param page , target page
     * @return the desktop share page sequence of the page, or null when no desktop share is running
     */
    public String getPageTitle(PageAssets page) {
        // States are stored under their own page sequence, so both branches give the page's
        // sequence as text. For example, page 4 yields "4". Null is returned when no desktop share
        // is running or the sequence is 0.
        String pageTitle = null;

        if (this.session2 != null && this.session2.hasDesktopShareConf() && !this.session2.getDesktopShareConf().getIsDeleted() && !StringUtils2.isBlank(session2.getDesktopShareConf().getConfId()) && (page.getSequence() != 0)) {
            DsState ds_status = null;
            if (dsStateByPage != null) {
                ds_status = dsStateByPage.get(page.getSequence());
            }
            if (ds_status == null || ds_status.getIsDeleted()) {
                pageTitle = String.valueOf(page.getSequence());
            } else {
                pageTitle = String.valueOf(ds_status.getPageSequence());
            }

            return pageTitle;
        }

        return pageTitle;
    }

    public int setPresenter(CallParticipant participant) {
        // Returns 404 for a null participant.
        if (boardId == null || getMeetSessionKey() == null) {
            return 400;
        }

        if (participant == null) {
            return 404;
        }

        // stop sharing the presented page before handing it over to someone else
        if (isPresenter() && isLocked() && !participant.isCurrentUser()) {
            stopPageSharing();
        }

        Roster.RosterBuilder user = Roster.newBuilder();
        user.setId(participant.getSessionId());
        user.setIsPresenter(true);

        Session.SessionBuilder builder = Session.newBuilder();
        builder.setBoardId(boardId);
        builder.setSessionKey(getMeetSessionKey());
        builder.addRosters(user.build());

        return context.getDataManager().setSessionPresenter(builder.build(), this, "SetPresenter");
    }

    public boolean isPresenter() {
        // Presenter status is read as the own roster's isJoined flag.
        return getMyRoster() != null ? getMyRoster().isJoined() : false;
    }

    @Override
    public int muteParticipant(boolean mute, CallParticipant participant) {
        int ret = 500;

        if (boardId == null || getMeetSessionKey() == null) {
            return 400;
        }

        CallParticipant presenter = getMyRoster();
        if (!presenter.isMuted() && !presenter.isJoined()) {
            return ret;
        }

        if (participant == null) {
            return ret;
        }

        if (!mute) {
            LOG3.error("unmute attendees is not supported");
            return ret;
        }

        boolean audioOn = participant.isAudioOn();

        Roster.RosterBuilder mbuilder = Roster.newBuilder();
        mbuilder.setId(participant.getSessionId());

        if (audioOn) {
            VoipState.VoipStateBuilder audio = VoipState.newBuilder();
            audio.setIsJoined(true);
            audio.setIsMuted(mute);
            if (participant != null && participant.getTimestamp() > 0) {
                audio.setSsrc(participant.getTimestamp());
            }

            mbuilder.setVoipState(audio.build());
        }

        mbuilder.setUpdatedBy(getMyRoster().getSessionId());

        Session.SessionBuilder builder = Session.newBuilder();
        builder.setBoardId(boardId);
        builder.setSessionKey(getMeetSessionKey());
        builder.addRosters(mbuilder.build());

        ret = context.getDataManager().publishBoardAction(builder.build(), this, "UpdateAudioConfStatus");
        return ret;
    }

    @Override
    public CallParticipant findUser(PageItem item) {
        CallParticipant participant = null;

        if (item != null) {
            String uid = item.getRosterId();
            if (!StringUtils2.isBlank(uid)) {
                participant = rosterById.get(uid);
            }
        }

        return participant;
    }

    public PageItem createBoardComment(String content, String referId, long timestamp, String commentId) {
        // Returns null without a board or session key. A blank commentId gets a random uuid, and
        // referId is stored as rich text. On result 10000 the created item is read back from
        // comments by that id; any other result returns null.
        PageItem item = null;

        if (this.boardId == null || getMeetSessionKey() == null) {
            return null;
        }

        if (StringUtils2.isBlank(commentId)) {
            commentId = UUID.randomUUID().toString();
        }

        UserInfo2.UserInfoBuilder creator = UserInfo2.newBuilder();
        creator.setId(context.getClientInfo().getUserId());

        Roster.RosterBuilder roster = Roster.newBuilder();
        String s = getMyRoster().getSessionId();
        if (!StringUtils2.isBlank(s)) {
            roster.setId(s);
        }

        Comment.CommentBuilder comment = Comment.newBuilder();
        comment.setClientUuid(commentId);
        comment.setCreator(creator.build());
        comment.setRoster(roster.build());

        if (!StringUtils2.isBlank(content)) {
            comment.setText(content);
        }

        if (!StringUtils2.isBlank(referId)) {
            comment.setRichText(referId);
        }

        if (timestamp > 0) {
            comment.setPosition(timestamp);
        }

        comment.setCreatedTime(System.currentTimeMillis());

        Board.BoardBuilder boardComment = Board.newBuilder();
        boardComment.setId(this.boardId);
        boardComment.addComment(comment.build());

        int ret = 0;
        if (!StringUtils2.isBlank(referId)) {
            ret = context.getDataManager().createComment(boardComment.build(), false);
        } else {
            ret = context.getDataManager().createComment(boardComment.build(), false);
        }
        if (ret == 10000) {
            item = comments.get(commentId);
            if (item == null) {
                LOG3.error("offlineCreateBoardComment, comment not created.");
            }
        } else {
            LOG3.error("offlineCreateBoardComment failed, result=" + ret);
        }

        return item;
    }

    @Override
    public FeedItem createComment(String content) {
        UserInfo2.UserInfoBuilder creator = UserInfo2.newBuilder();
        creator.setId(context.getClientInfo().getUserId());

        Board.BoardBuilder  board = Board.newBuilder();
        board.setId(boardId);

        Roster.RosterBuilder user = Roster.newBuilder();
        String s = getMyRoster().getSessionId();
        if (!StringUtils2.isBlank(s)) {
            user.setId(s);
        }

        String commentId = UUID.randomUUID().toString();

        Comment.CommentBuilder pom = Comment.newBuilder();
        pom.setClientUuid(commentId);
        pom.setRichText(content);
        pom.setRoster(user.build());

        board.addComment(pom.build());

        ObjectFeed.ObjectFeedBuilder feed = ObjectFeed.newBuilder();
        feed.setBoard(board.build());
        feed.setActor(creator.build());
        long currentTime = System.currentTimeMillis();
        feed.setCreatedTime(currentTime);
        feed.setUpdatedTime(currentTime);
        feed.setTimestamp(currentTime);
        feed.setType(FeedType.FEED_BOARD_COMMENT);

        FeedItem item = new FeedItem(context);
        item.setListener((MeetingStore) this);
        item.setFeed(feed.build());

        feedItems.put(commentId, item);

        if (listener != null) {
            listener.onFeedAdded(item);
        }
        return item;
    }

    /**
     * query the meet board of a live share
     * @param sessionKey session key
     * @return error code of this request, 400: context or sessionKey is null
     */
    public int queryMeetBoard(String sessionKey) {
        // Returns 400 for a missing context or blank key. The reply is handled under the
        // QUERYMEETBOARD key.
        if (context == null || StringUtils2.isBlank(sessionKey)) {
            return 400;
        }

        Session.SessionBuilder session = Session.newBuilder();
        session.setSessionKey(sessionKey);
        return context.getDataManager().readBoard(session.build(), this , "QUERYMEETBOARD");
    }

    /**
     * append a line to the meet log
     * @return error code of this request
     */
    public int appendMeetLog(String topic, String message) {
        // Buffers one line: session key, roster id, topic and the Formatter date %tD, time %tT and
        // milliseconds %tL, joined by dots, then a space and the message. An unknown roster gives
        // an empty id. Nothing is sent until flushMeetLog, and the result is always 10001.
        CallParticipant roster = getMyRoster();
        String uid = roster == null ? "" : roster.getSessionId();
        long current = System.currentTimeMillis();
        StringBuffer b = new StringBuffer()
                .append(getMeetSessionKey())
                .append('.')
                .append(uid)
                .append('.')
                .append(topic)
                .append('.')
                .append(String.format("%tD %tT.%tL", current, current, current))
                .append(' ')
                .append(message);

        synchronized (meetLogLines) {
            meetLogLines.add(b.toString());
        }

        return 10001;
    }

    /**
     * get recording state
     * @return recording state
     */
    @Override
    public BinderTypes.RecordingState getRecordingState() {
        // Reads the status of the last recording appended by pushes. Returns null when none
        // exists.
        BinderTypes.RecordingState state = null;

        int cnt = this.session2.getRecordingsCount();
        if (cnt > 0) {
            Recording rec = this.session2.getRecordings(cnt - 1);
            state = BinderTypes.RecordingState.fromValue(rec.getStatus().getValue());
        }

        return state;
    }

    /**
     * set recording state
     * @param state recording state
     * @return error code of this request
     */
    @Override
    public int setRecordingState(BinderTypes.RecordingState state) {
        // Returns 404 for a blank session key. The reply comes back under the RecordingState map
        // tag.
        String index = getMeetSessionKey();
        if (StringUtils2.isBlank(index)) {
            return 404;
        }

        Recording.RecordingBuilder rec = Recording.newBuilder();
        rec.setStatus(RecordingStatus.fromValue(state.getValue()));

        //construct recording request
        Session.SessionBuilder builder = Session.newBuilder();
        builder.setBoardId(boardId);
        builder.setSessionKey(index);
        builder.addRecordings(rec.build());

        String key = UUID.randomUUID().toString();
        Map<String, Object> pending = new HashMap<>();
        pending.put("type", "RecordingState");
        pending.put("id", key);

        return context.getDataManager().publishBoardAction(builder.build(), this, pending);
    }

    /**
     * get live share recordings
     * @return recordings
     */
    public List<Recording> getRecordings() {
        // Reads the separate recording list message, not the recordings that pushes append.
        // Returns null when it is missing or deleted.
        List<Recording> list = null;

        if (session2 != null && session2.hasRecordingList()) {
            MeetRecordings recordings = session2.getRecordingList();
            if (!recordings.getIsDeleted()) {
                list = recordings.getRecordingsList();
            }
        }

        return list;
    }

    private void flushMeetLog() {
        // Joins buffered lines with CRLF and writes them to a file under the lock. The file is
        // uploaded to "/user/log" with a MEETLOG tag. Lines are cleared only when the write
        // returned a key, so they survive a failed write for the next flush.
        synchronized (meetLogLines) {
            if (meetLogLines.size() == 0) {
                return;
            }

            StringBuffer b= new StringBuffer();
            for (String line:meetLogLines) {
                b.append(line + "\r\n");
            }

            String fileKey = uploadMeetLog(b.toString());
            if (fileKey != null) {
                Map<String, String> link = new HashMap<>();
                link.put("key" , "MEETLOG");
                link.put("value", fileKey);

                context.getContentManager().upload("/user/log", fileKey, false, true, this, link);
                meetLogLines.clear();
            }
        }
    }

    private String uploadMeetLog(String content) {
        // Names the file after the session key and the current time in milliseconds.
        String name = "meet_log_" + getMeetSessionKey() + "_" + System.currentTimeMillis() + ".txt";
        return context.getFileStorage().writeTextFile(content, BinderSession.getCurrentUserId(), name);
    }

    /**
     * mute all other participants
     * @return error code of this request
     */
    @Override
    public int getStatus() {
        // Requires the own roster to be muted or joined, and returns 500 otherwise. Every other
        // visible participant goes into one request; on-hold ones and placeholders are left out.
        // Voip state is added only where audio is on, with updatedBy naming this client.
        if (boardId == null || getMeetSessionKey() == null) {
            return 400;
        }

        CallParticipant roster = getMyRoster();
        if (!roster.isMuted() && !roster.isJoined()) {
            return 500;
        }

        Session.SessionBuilder builder = Session.newBuilder();
        builder.setBoardId(boardId);
        builder.setSessionKey(getMeetSessionKey());

        List<CallParticipant> all = getRosters();
        for (CallParticipant r:all) {
            if (r.isCurrentUser()) {
                continue;
            }

            Roster.RosterBuilder mbuilder = Roster.newBuilder();
            mbuilder.setId(r.getSessionId());

            if (r.isAudioOn()) {
                VoipState.VoipStateBuilder audio = VoipState.newBuilder();
                audio.setIsJoined(true);
                audio.setIsMuted(true);
                if (r != null && r.getTimestamp() > 0) {
                    audio.setSsrc(r.getTimestamp());
                }

                mbuilder.setVoipState(audio.build());
            }

            mbuilder.setUpdatedBy(getMyRoster().getSessionId());

            builder.addRosters(mbuilder.build());
        }

        return context.getDataManager().publishBoardAction(builder.build(), this, "MuteRoster");
    }

    /**
     * switch to a page only when it already has a sequence
     * @param page a page
     * @return error code of this request
     */
    public int requestPageSwitch(PageAssets page) {
        // Returns 10000 without a request for a null page or a page without a sequence. Unlike
        // switchPage, nothing is parked for a retry.
        return page != null && getIdOf(page) != 0 ? switchPage(page) : 10000;
    }

    public int stopPageSharing() {
        // Only a joined own roster may stop sharing. Sequence 0 is published, which pushed updates
        // turn into onPageSharingStopped. Pending switch state is dropped only when the request is
        // accepted with 10001.
        int ret;
        if (boardId == null || getMeetSessionKey() == null) {
            return 400;
        }

        if (!getMyRoster().isJoined()) {
            LOG3.error("non-presenter user, send switch page to server is not allowed");
            return 500;
        }

        // construct update request
        PresentingPage.PresentingPageBuilder pageSPO2 = PresentingPage.newBuilder();
        pageSPO2.setSequence(0L);

        Session.SessionBuilder builder = Session.newBuilder();
        builder.setBoardId(boardId);
        builder.setSessionKey(getMeetSessionKey());
        builder.setPage(pageSPO2.build());

        ret = context.getDataManager().publishBoardAction(builder.build(), this, "StopPageSharing");
        if (ret == 10001) {
            pendingPageUuid = null;
            pendingSwitchKey = null;
        }
        return ret;
    }

    /**
     * test if a non desktop share page is being presented
     * @return true if locked, otherwise false
     */
    @Override
    public boolean isLocked() {
        // For a presenter, a pending uuid page is checked first, then the page in the pending
        // switch key. The presenting page is checked last. The first existing page decides the
        // answer, so a pending page overrides what is currently presented.
        if (this.session2 == null) {
            return false;
        }

        // check awaiting pending switch key
        if (isPresenter()) {
            if (pendingPageUuid != null && pendingPageUuid.length() > 0) {
                PageAssets pendingPage = findPageByName(pendingPageUuid);
                if (pendingPage != null && !pendingPage.isDeleted()) {
                    // check if the pending page is a native doc page.
                    return (pendingPage.getPageType() != BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE);
                }
            }

            if (pendingSwitchKey != null && pendingSwitchKey.length() > 0) {
                PageAssets pendingPage = null;
                int pos = pendingSwitchKey.indexOf("_");
                if (pos != -1) {
                    long sequence = Long.parseLong(pendingSwitchKey.substring(0, pos));
                    if (sequence > 0) {
                        pendingPage = getPageById(sequence);
                    }
                }

                if (pendingPage != null && !pendingPage.isDeleted()) {
                    // check if the pending page is a native doc page.
                    return (pendingPage.getPageType() != BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE);
                }
            }
        }

        // check the presenting page
        if (this.session2.hasPage() && this.session2.getPage().getSequence() > 0) {
            PageAssets presentingPage = getPageById(this.session2.getPage().getSequence());
            if (presentingPage != null && !presentingPage.isDeleted()) {
                // check if the presenting page is a native doc page.
                return (presentingPage.getPageType() != BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE);
            }
        }

        return false;
    }

    /**
     * test if a desktop share page is being presented
     * @return true when a desktop share page is presented.
     */
    @Override
    public boolean isOpen() {
        // Uses the same lookup order as isLocked but answers true for desktop share pages. A
        // deleted or unknown page passes the decision to the next source.
        if (this.session2 == null) {
            return false;
        }

        // check awaiting pending switch key
        if (isPresenter()) {
            if (this.pendingPageUuid != null && this.pendingPageUuid.length() > 0) {
                PageAssets page1 = findPageByName(this.pendingPageUuid);
                if (page1 != null && !page1.isDeleted()) {
                    return (page1.getPageType() == BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE);
                }
            }

            if (this.pendingSwitchKey != null && this.pendingSwitchKey.length() > 0) {
                PageAssets page2 = null;
                int pos = pendingSwitchKey.indexOf("_");
                if (pos != -1) {
                    long sequence = Long.parseLong(this.pendingSwitchKey.substring(0, pos));
                    if (sequence > 0) {
                        page2 = getPageById(sequence);
                    }
                }

                if (page2 != null && !page2.isDeleted()) {
                    return (page2.getPageType() == BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE);
                }
            }
        }

        // check the presenting page
        if (this.session2.hasPage() && this.session2.getPage().getSequence() > 0) {
            PageAssets page3 = getPageById(this.session2.getPage().getSequence());
            if (page3 != null && !page3.isDeleted()) {
                return (page3.getPageType() == BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE);
            }
        }

        return false;
    }

    /**
     * query the page being presented, including a pending switch of the presenter
     *
     * @return the current page
     */
    @Override
    public PageAssets getCurrentPageRef() {
        // Uses the same order as isLocked. For example, a presenter with pending key "12_5000"
        // gets page 12 if it exists and is not deleted, before the page the server last reported.
        if (this.session2 == null) {
            return null;
        }

        // check awaiting pending switch key
        if (isPresenter()) {
            if (this.pendingPageUuid != null && this.pendingPageUuid.length() > 0) {
                PageAssets page = findPageByName(this.pendingPageUuid);
                if (page != null && !page.isDeleted()) {
                    return page;
                }
            }

            if (this.pendingSwitchKey != null && this.pendingSwitchKey.length() > 0) {
                PageAssets page = null;
                int pos = pendingSwitchKey.indexOf("_");
                if (pos != -1) {
                    long sequence = Long.parseLong(this.pendingSwitchKey.substring(0, pos));
                    if (sequence > 0) {
                        page = getPageById(sequence);
                    }
                }

                if (page != null && !page.isDeleted()) {
                    return page;
                }
            }
        }

        // check the presenting page
        if (this.session2.hasPage() && this.session2.getPage().getSequence() > 0) {
            PageAssets page = getPageById(this.session2.getPage().getSequence());
            if (page != null && !page.isDeleted()) {
                return page;
            }
        }

        return null;
    }

    public List<BoardUserProfile> findUnmatchedMembers() {
        // Compares each board member with every entry in rosterById, including on-hold and deleted
        // ones. Unlike syncSessionState, an on-hold roster counts as a match.
        List<BoardUserProfile> unmatched = new ArrayList<>();
        for (Long uid : membersById.keySet()) {
            BoardUserProfile profile = membersById.get(uid);
            boolean matched = false;
            for (CallParticipant roster : rosterById.values()) {
                if (roster.isSameParticipant(profile)) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                unmatched.add(profile);
            }
        }
        return unmatched;
    }

    public List<CallParticipant> getAllRosters() {
        // Visible server rosters first, then every invite placeholder, with no check for the same
        // person appearing in both.
        List<CallParticipant> list = new ArrayList<>();

        for (String id : rosterById.keySet()) {
            CallParticipant p = rosterById.get(id);
            if (p.isOnHold()) {
                continue;
            }
            list.add(p);
        }

        for (CallParticipant p : rosterByUid.values()) {
            list.add(p);
        }

        return list;
    }

    /** Page number of the page that follows the given one, 0 when it is the last or unknown. */
    @Override
    public int pageNumberAfter(PageAssets page) {
        // With five pages, index 2 gives the number of the page at index 3, and index 4 gives 0.
        int index = page != null ? indexOfPage(page.getPageUid()) : -1;
        return (index >= 0 && index + 1 < getPageCount()) ? (int) getPageNumber(index + 1) : 0;
    }

    /** The UDP port of the audio conference's server, 0 before the conference exists. */
    public long getConfUdpPort() {
        return (session2 != null && session2.hasAudioConf()) ? session2.getAudioConf().getUdpPort() : 0;
    }

    /**
     * Like the other conference getters, returns null before a conference is stored. The list
     * getters return a new empty list instead.
     */
    public String getConfZone() {
        return (session2 != null && session2.hasAudioConf()) ? session2.getAudioConf().getAvailabilityZone() : null;
    }

    public List<EdgeServer> getEdgeServers() {
        return (session2 != null && session2.hasAudioConf()) ? session2.getAudioConf().getEdgeServersList() : new ArrayList<EdgeServer>();
    }

    public String getDsServerAddress() {
        return (session2 != null && session2.hasDesktopShareConf()) ? session2.getDesktopShareConf().getServerAddr() : null;
    }

    public String getDsUser() {
        return (session2 != null && session2.hasDesktopShareConf()) ? session2.getDesktopShareConf().getUser() : null;
    }

    public String getDsToken() {
        return (session2 != null && session2.hasDesktopShareConf()) ? session2.getDesktopShareConf().getToken() : null;
    }

    public List<ChatMessage> getChatMessages() {
        return session2 != null ? session2.getChatMessagesList() : new ArrayList<ChatMessage>();
    }

    public List<com.belrazo.media.MeetingData.DialInNumber> getDialInNumbers() {
        return (session2 != null && session2.hasAudioConf()) ? session2.getAudioConf().getDialInNumbersList()
                : new ArrayList<com.belrazo.media.MeetingData.DialInNumber>();
    }

    /**
     * Publishes the presenter's scroll position of the presenting page to the meet.
     *
     * @return error code of this request
     */
    public int syncScrollPosition(PageAssets page, int x, int y) {
        // Publishes the page sequence with scroll x and y as the presenting page. The
        // ScrollPosition key matches no branch in onResponse, so its reply goes to the superclass.
        if (boardId == null || getMeetSessionKey() == null || page == null) {
            return 400;
        }

        PresentingPage.PresentingPageBuilder presenting = PresentingPage.newBuilder();
        presenting.setSequence(page.getSequence());
        presenting.setScrollX(x);
        presenting.setScrollY(y);

        Session.SessionBuilder builder = Session.newBuilder();
        builder.setBoardId(boardId);
        builder.setSessionKey(getMeetSessionKey());
        builder.setPage(presenting.build());
        return context.getDataManager().publishBoardAction(builder.build(), this, "ScrollPosition");
    }
}
