/*
 * Keeps a map of meeting boards for the signed-in user and reports its changes, plus the results
 * of meeting requests, to one listener. The map is first filled from the user's cached board list
 * when a listener is set. After that, onKeyState keeps it current by adding, refreshing or
 * dropping entries and firing the matching member callback. Schedule, update, start and invite
 * calls build a Board message and pass it to the data manager with a string tag and this object as
 * handler, and onResponse later routes each reply by that tag to the listener. Avatar downloads go
 * through sendRequest, and onRemoved refreshes the affected item.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.resource.BinderListener;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.BoardSession;
import com.belrazo.media.Messages.BoardTag;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.CurrentUser;
import com.belrazo.media.Messages.MeetSchedule;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.AccessType;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.media.Messages.UserRole;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultMeetingController extends MeetingController implements BoardListener, ResponseHandler, BinderListener {

    private static final TagLogger LOG = TagLogger.forClass(DefaultMeetingController.class);

    private BinderSession context = null;

    /**
     * Holds a MainThreadCallbackProxy whenever it is set, which is what lets cleanup cast it; it
     * stays null until a non-null listener is given.
     */
    private MeetingListener2 listener = null;

    /**
     * Tracked meetings keyed by the user board item id; a concurrent map lets getMeets iterate
     * while entries are added or removed without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<Long, BoardItem> meets = new ConcurrentHashMap<Long, BoardItem>();

    public DefaultMeetingController(BinderSession con) {
        super(con);
        context = con;
    }

    @Override
    public void setListener(MeetingListener2 listener) {
        super.bindPictureProvider(null);

        // A null listener skips the wrap and leaves any earlier listener in place, so callbacks
        // always pass through the proxy.
        if (listener != null) {
            this.listener = new MainThreadCallbackProxy(listener);
        }

        // Reloading on every call adds no duplicates, because entries are put by id and replace
        // any earlier item for the same board; no listener callback fires for these.
        this.loadMeets();
    }

    @Override
    public void cleanup() {
        // Unregisters from the content manager before the base cleanup, so the content manager no
        // longer holds this controller as a listener.
        binderContext.getContentManager().removeListener(this);

        // Only the proxy's delegate is cleared; the listener field still holds the proxy itself.
        if (this.listener != null) {
            ((MainThreadCallbackProxy) this.listener).setDelegate(null);
        }

        super.cleanup();
    }

    /**
     * Seeds the map from the cached board list without notifying anyone. An item is kept only if
     * it is not removed, is a trial, has no group or a first group that is not invited, and has
     * role BOARD_MEMBER or BOARD_INVITED. onKeyState applies the same test to boards it has not
     * seen before.
     */
    private void loadMeets() {
        // No signed-in user, or a null or empty cache, leaves the map unchanged.
        if (currentUser == null) {
            return;
        }

        List<UserBoardItem> cache = currentUser.getPreviousUserInfo().getUsers();

        if (cache == null || cache.size() <= 0) {
            return;
        }

        for (UserBoardItem b : cache) {

            if (!b.isRemoved() && b.isTrial()) {
                if (b.getGroupInfo().getGroupsCount() <= 0 || (!b.getGroupInfo().getGroups(0).isInvited())) {
                    if (b.getRole() == UserRole.BOARD_MEMBER || b.getRole() == UserRole.BOARD_INVITED) {
                        BoardItem meet = new BoardItem(binderContext);
                        meet.setAvatarLoader(this);
                        meet.setBoard(b);
                        this.meets.put(b.getId(), meet);
                    }
                }
            }
        }
    }

    /**
     * Applies a successful user-info update to the map. An unknown id goes through the same filter
     * as loadMeets and fires onMemberAdded. A known id is dropped with onMemberRemoved when it is
     * removed or its first group is invited; otherwise it is refreshed with onMemberChanged,
     * without rechecking trial or role. Example: a tracked id that arrives with isRemoved true is
     * taken out of the map and reported once as removed.
     */
    @Override
    public void onKeyState(String order, SerializableMessage message) {
        if (!message.isSuccess()) {
            return;
        }

        UserInfo2 userInfo = message.getUserInfo();

        if (userInfo.getCount() <= 0) {
            return;
        }

        for (UserBoardItem user : userInfo.getUsers()) {
            BoardItem meet = meets.get(user.getId());

            if (meet == null) {

                if (!user.isRemoved() && user.isTrial()
                        && (user.getGroupInfo().getGroupsCount() <= 0 || !user.getGroupInfo().getGroups(0).isInvited())
                        && (user.getRole() == UserRole.BOARD_MEMBER || user.getRole() == UserRole.BOARD_INVITED)) {

                    meet = new BoardItem(binderContext);
                    meet.setAvatarLoader(this);
                    meet.setBoard(user);

                    meets.put(user.getId(), meet);

                    if (this.listener != null) {
                        listener.onMemberAdded(meet);
                    }
                }

            } else {
                if (user.isRemoved()) {
                    this.meets.remove(user.getId());

                    if (this.listener != null) {
                        listener.onMemberRemoved(meet);
                    }

                } else if (user.getGroupInfo().getGroupsCount() > 0 && user.getGroupInfo().getGroups(0).isInvited()) {

                    this.meets.remove(user.getId());

                    if (this.listener != null) {
                        listener.onMemberRemoved(meet);
                    }
                } else {
                    meet.setBoard(user);

                    if (this.listener != null) {
                        listener.onMemberChanged(meet);
                    }
                }
            }

        }

        return;
    }

    @Override
    public List<BoardItem> getMeets() {
        List<BoardItem> list = new ArrayList<BoardItem>();

        for (BoardItem i : meets.values()) {
            list.add(i);
        }

        return list;
    }

    @Override
    public int scheduleMeet(String title, long startTime, long endTime, BoardItem baseBoard, String topic) {
        int ret = 400;

        if (binderContext == null) {
            return ret;
        }

        if (startTime >= endTime || StringUtils2.isBlank(title)) {
            return ret;
        }

        Board.BoardBuilder bb = Board.newBuilder();
        BoardSession.BoardSessionBuilder sb = BoardSession.newBuilder();
        MeetSchedule.MeetScheduleBuilder mb = MeetSchedule.newBuilder();

        mb.setStartTime(startTime);
        mb.setEndTime(endTime);
        // The join window is a fixed 1800000 whatever times were requested.
        mb.setJoinWindow(1800000L);
        if (!StringUtils2.isBlank(topic)) {
            mb.setTopic(topic);
        }
        sb.setSchedule(mb.build());

        bb.setGuid(UUID.randomUUID().toString());
        bb.setTitle(title);
        bb.setSession(sb.build());

        // When a base board with an id is given, a tag keyed by the current user id records that
        // board id as its value.
        if (baseBoard != null && !StringUtils2.isBlank(baseBoard.getBoardId())) {
            BoardTag.BoardTagBuilder tagBuilder = BoardTag.newBuilder();

            tagBuilder.setKey(binderContext.getClientInfo().getUserId());
            tagBuilder.setValue(baseBoard.getBoardId());
            bb.addTag(tagBuilder.build());
        }

        // This tag is added on every schedule, with or without a base board.
        BoardTag.BoardTagBuilder tb = BoardTag.newBuilder();

        tb.setKey("milliseconds_allowed_to_join_before_start");
        tb.setValue("");
        bb.addTag(tb.build());

        ret = binderContext.getDataManager().scheduleSession(bb.build(), this, "SCHEDULEMEET");

        return ret;
    }

    /**
     * Sends only the fields that are given, tagged MEET, so onResponse answers with onMeetUpdated
     * or onMeetUpdateFailed. The title goes on the board, the description becomes the schedule
     * topic, and the times are sent only as a pair.
     */
    public int updateMeet(BoardItem meet, String title, String description, long startTime, long endTime) {
        int ret = 400;

        // Returns 400 without sending for a missing, non-trial or out-of-sync item, or when every
        // text field is blank and both times are not positive.
        if (meet == null || !meet.isTrialBoard() || meet.needsSync() || (StringUtils2.isBlank(title) && StringUtils2.isBlank(description) && startTime <= 0l && endTime <= 0l)) {
            return ret;
        }

        Board.BoardBuilder bb = Board.newBuilder();

        bb.setBoardId(meet.getBoardId());

        // Records whether any field was actually applied; the times can pass the first check and
        // still be dropped below.
        boolean hasValidate = false;

        if (!StringUtils2.isBlank(title)) {
            bb.setTitle(title);
            hasValidate = true;
        }

        MeetSchedule.MeetScheduleBuilder mb = MeetSchedule.newBuilder();

        // Example: start 5000 and end 3000 passes the check above but fails here, and with no
        // title or description the call returns 10000 and sends nothing.
        if (startTime > 0l && endTime > 0l && startTime <= endTime) {
            mb.setStartTime(startTime);
            mb.setEndTime(endTime);
            hasValidate = true;
        }

        if (!StringUtils2.isBlank(description)) {
            mb.setTopic(description);
            hasValidate = true;
        }

        if (hasValidate) {
            BoardSession.BoardSessionBuilder sb = BoardSession.newBuilder();

            sb.setSchedule(mb);
            // The session board id comes from the first group of the item's board, so the item
            // needs at least one group.
            sb.setBoardId(meet.getBoard().getGroupInfo().getGroups(0).getId());
            bb.setSession(sb.build());

            ret = binderContext.getDataManager().updateBoard(bb.build(), this, "MEET");
        } else {
            ret = 10000;
        }

        return ret;
    }

    @Override
    public int updateMeetTopic(BoardItem meet, String topic) {
        return updateMeet(meet, topic, null, 0, 0);
    }

    @Override
    public int updateMeetDescription(BoardItem meet, String description) {
        return updateMeet(meet, null, description, 0, 0);
    }

    @Override
    public int updateMeetTime(BoardItem meet, long startTime, long endTime) {
        return updateMeet(meet, null, null, startTime, endTime);
    }

    @Override
    public int startMeet(BoardItem meet) {
        int ret = 400;

        if (meet == null || meet.needsSync() || !meet.isTrialBoard()) {
            return ret;
        }

        Board.BoardBuilder bb = Board.newBuilder();

        bb.setBoardId(meet.getBoardId());

        // The ping task's pending state for this board is forwarded to whichever call is made.
        boolean isPending = binderContext.getPingTask().isBoardPending(meet.getBoardId());

        // Owners delete the board; everyone else leaves it. Both report through the "MEETMEMBER" or
        // "MEET" tag in onResponse.
        if (meet.isOwner()) {
            ret = binderContext.getDataManager().deleteBoardQuietly(bb.build(), this, "MEET", isPending);
        } else {
            ret = binderContext.getDataManager().leaveBoardQuietly(bb.build(), this, "MEETMEMBER", isPending);
        }

        return ret;
    }

    @Override
    public int inviteMembers(BoardItem meet, String tip, List<String> emails, List<String> userIds) {
        int ret = 400;

        if ((emails == null && userIds == null) || meet == null || meet.needsSync() || !meet.isTrialBoard()) {
            return ret;
        }

        Board.BoardBuilder bb = Board.newBuilder();

        bb.setBoardId(meet.getBoardId());

        if (emails != null) {
            for (String email : emails) {
                UserInfo2.UserInfoBuilder uib = UserInfo2.newBuilder();

                uib.setEmail(email);

                BoardUser.BoardUserBuilder bub = BoardUser.newBuilder();

                bub.setUser(uib.build());
                bub.setPermission(AccessType.BOARD_READ);

                bb.addUser(bub.build());
            }
        }

        if (userIds != null) {

            for (String id : userIds) {
                UserInfo2.UserInfoBuilder uib = UserInfo2.newBuilder();

                uib.setUserId(id);

                BoardUser.BoardUserBuilder bub = BoardUser.newBuilder();

                bub.setUser(uib.build());
                bub.setPermission(AccessType.BOARD_READ);

                bb.addUser(bub.build());
            }
        }

        boolean isPending = binderContext.getPingTask().isBoardPending(meet.getBoardId());
        ret = binderContext.getDataManager().inviteToBoard(bb.build(), tip, this, "MEETMEMBER");

        return ret;
    }

    @Override
    public String sendRequest(String req, String token, Object para) {
        return binderContext.getContentManager().download(req, token, this, para);
    }

    /**
     * None of the three board lookups resolves anything in this controller; each one returns null.
     */
    @Override
    public BoardResource getBoardById(long boardId) {
        return null;
    }

    @Override
    public BoardResource getBoardByToken(String token) {
        return null;
    }

    @Override
    public BoardResource getBoardByGuid(long guid) {
        return null;
    }

    @Override
    public void onResponse(ClientResponse response, OfflineRequest requestInfo, Object obj) {
        if (obj == null || response == null) {
            return;
        }

        ResponseCode status = response.getStatus();
        String errmsg = response.getMessage();

        if (obj instanceof String) {
            String s = (String) obj;

            if (s.equalsIgnoreCase("MEET")) {
                if (status == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null) {
                        listener.onMeetUpdated();
                    }
                } else {
                    LOG.error("UPDATEMEET:response failed, code = " + status.getCode() + " message=" + errmsg);
                    if (listener != null) {
                        listener.onMeetUpdateFailed(status.getCode(), errmsg);
                    }
                }
            } else if (s.equalsIgnoreCase("SCHEDULEMEET")) {

                BoardItem meet = null;

                // The item is built whenever the response carries a board, on success or failure;
                // without a board the listener receives null.
                if (response.getData().hasBoard()) {
                    meet = new BoardItem(binderContext);
                    meet.setBoardEntity(response.getData().getBoard());
                }

                if (status == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null) {
                        listener.onMeetScheduled(meet);
                    }
                } else {
                    if (listener != null) {
                        listener.onScheduleFailed(meet, status.getCode(), errmsg);
                    }
                }
            } else if (s.equalsIgnoreCase("MEETMEMBER")) {

                if (status == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null) {
                        listener.onMemberActionSucceeded();
                    }
                } else {
                    if (listener != null) {
                        listener.onMemberActionFailed(status.getCode(), errmsg);
                    }
                }
            }
        }

        return;
    }

    @Override
    public void onProgress(Object obj, String key, long current, long total) {

    }

    @Override
    public void onDone(Object obj, String key) {

    }

    @Override
    public void onRemoved(Object obj, String key, String result) {
        // clear the avatar failed.

        if (obj == null || !(obj instanceof BoardItem)) {
            return;
        }

        BoardItem meet = (BoardItem) obj;

        meet.clearAvatarFailure();

        if (listener != null) {
            listener.onMemberChanged(meet);
        }

    }

    @Override
    public void onDataChanged(Object obj, String key, String message, OfflineRequest requestInfo, ClientResponse response) {

    }

}
