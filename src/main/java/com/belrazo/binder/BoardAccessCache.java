/*
 * Keeps per-board client state for the signed-in user and batches board access-time updates to the
 * server. Board flags, file-store tokens and key-to-id mappings live in static maps, so every
 * instance shares them. addBoard queues board ids in one of two pending sets. Once the web socket
 * is connected, flushBoards turns each queued id into an update: a sequence-keyed board item for a
 * plain board, or a timestamp tag for a group board. Each update goes through the data manager
 * with this object as listener, and onResponse re-queues any board whose update failed so a later
 * flush retries it.
 */
package com.belrazo.binder;

import com.belrazo.binder.cache.OfflineRequestQueue;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.localstore.LocalFileStore;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.media.Messages.UserTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BoardAccessCache implements BoardListener {
    private static final TagLogger LOG = TagLogger.forClass(BoardAccessCache.class);

    /**
     * Board key to flag. The map is static and shared by all instances, and pruneBoardFlags trims
     * it against the user's board list.
     */
    private static ConcurrentHashMap<String, Boolean> boardFlags = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, Boolean> pendingBoardFlags = new ConcurrentHashMap<>();
    /**
     * Board key to the token the file store returned for imported content; removeBoardToken
     * deletes the file by this token.
     */
    private static ConcurrentHashMap<String, String> boardTokens = new ConcurrentHashMap<>();
    /**
     * Board key to board id, filled by cacheBoardId.
     */
    private static ConcurrentHashMap<String, String> boardIds = new ConcurrentHashMap<>();
    /**
     * Board ids waiting for an access-time update: plain boards here, group boards in groupBoards.
     * addBoard and flushBoards lock on the set itself.
     */
    private static Set<String> sessionBoards = new HashSet<>();
    private static Set<String> groupBoards = new HashSet<>();

    private BinderSession session = null;

    public BoardAccessCache(BinderSession session) {
        this.session = session;
    }

    /**
     * Blank keys are ignored; a repeated key overwrites the earlier value.
     */
    public void setBoardFlag(boolean archive, String key) {
        if (StringUtils2.isBlank(key)) {
            return;
        }
        boardFlags.put(key, archive);
    }

    /**
     * Does nothing when there is no current user data.
     */
    public void pruneBoardFlags() {
        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        
        if (queue == null) {
            return;
        }
        
        // drop the flags of boards that are no longer in the user's board list
        Map<String, UserBoardItem> newBoards = new HashMap<>();
        // An empty board list removes every flag. Otherwise only keys of boards that are present
        // and not deleted survive: flags {A, B, C} with A live and B deleted leave just A.
        if (queue.getPreviousUserInfo().getBoardsCount() == 0) {
            boardFlags.clear();
        } else {
            for (UserBoardItem bi : queue.getPreviousUserInfo().getBoardsList()) {
                if (!bi.isDeleted()) {
                    newBoards.put(bi.getBoard().getId(), bi);
                }
            }

            List<String> removeKeys = new ArrayList<>();
            for (String oldKey : boardFlags.keySet()) {
                UserBoardItem bi = newBoards.get(oldKey);
                if (bi == null) {
                    removeKeys.add(oldKey);
                }
            }
            for (String rkey : removeKeys) {
                boardFlags.remove(rkey);
            }

            removeKeys.clear();
            newBoards.clear();
        }
    }

    /**
     * Returns false for a null key and for a key with no flag, so callers never get null.
     */
    public boolean isBoardFlagged(String boardKey) {
        Boolean boolVal = Boolean.FALSE;
        if (boardKey != null) {
            boolVal = boardFlags.get(boardKey);
        }
        return (boolVal != null) ? boolVal.booleanValue() : false;
    }

    /**
     * Returns false when the user is not online or no contact matches; otherwise returns the
     * online state of the first contact whose id equals boardKey.
     */
    public Boolean isBoardEnabled(String boardKey) {
        if (session.getClientInfo().getUserState() != UserState.USER_STATE_ONLINE) {
            return false;
        }
        
        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        Boolean isBoardEnabled = false;
        if (queue != null) {
            if (queue.getCurrentContacts().getUsersCount() > 0) {
                for (UserInfo2 u : queue.getCurrentContacts().getUsersList()) {
                    if (u.getId().equals(boardKey)) {
                        isBoardEnabled = u.isOnline();
                        break;
                    }
                }
            }
        }

        return isBoardEnabled;
    }

    /**
     * Whether the user is among the current user's contacts (the users of the contact bundle).
     */
    public Boolean isContact(String userId) {
        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        if (queue == null || userId == null) {
            return false;
        }
        // Calling userId.equals(u.getId()) means a contact with a null id does not throw.
        for (UserInfo2 u : queue.getCurrentContacts().getUsersList()) {
            if (userId.equals(u.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blank ids are dropped. The sets ignore duplicates, so a board queued twice before a flush is
     * sent once.
     */
    public void addBoard(String boardId, boolean group) {
        
        if (StringUtils2.isBlank(boardId)) {
            return;
        }
        
        if (group) {
            synchronized (groupBoards) {
                groupBoards.add(boardId);
            }
        } else {
            synchronized (sessionBoards) {
                sessionBoards.add(boardId);
            }
        }
        
    }

    /**
     * While disconnected nothing is sent, and queued boards wait for the next call. Each set is
     * drained under its own lock and cleared afterwards, so ids added by other threads block until
     * that set's flush ends.
     */
    public void flushBoards() {
        if (!session.isWebSocketConnected()) {
            return;
        }

        synchronized (sessionBoards) {
            if (sessionBoards.size() > 0) {
                for (String s : sessionBoards) {
                    sendAccessTimeUpdate(s);
                }
                sessionBoards.clear();
            }
        }
        
        synchronized (groupBoards) {
            if (groupBoards.size() > 0) {
                for (String s : groupBoards) {
                    sendGroupAccessTimeUpdate(s);
                }
                groupBoards.clear();
            }
        }
    }

    /**
     * Sends nothing unless the board key maps to a positive sequence and that sequence matches an
     * item in the cached board list.
     */
    private void sendAccessTimeUpdate(String boardId) {
        if (boardId == null || boardId.length() == 0) {
            return;
        }
        if (session == null) {
            return;
        }

        UserBoardItem item = null;
        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        if (queue != null && queue.getPreviousUserInfo() != null && queue.getPreviousUserInfo().getBoardsCount() != 0) {
            long seqnum = OfflineRequestQueue.getSequenceByKey(boardId);
            if (seqnum > 0) {
                item = SyncMerger.findByLongKey(queue.getPreviousUserInfo().getBoardsList(), seqnum);
            }
            if (item != null) {
                // The update names the board item by its sequence alone and sets its accessed time
                // to 0L.
                UserBoardItem.UserBoardItemBuilder b = UserBoardItem.newBuilder();
                b.setSequence(item.getSequence());
                b.setAccessedTime(0L);

                UserInfo2.UserInfoBuilder ubuilder = UserInfo2.newBuilder();
                ubuilder.addBoards(b.build());

                // This map comes back as the state argument of onResponse, which needs type, group
                // and value to re-queue the board.
                Map<String, Object> map = new HashMap<>();
                map.put("type", "UpdateBoardAccessTime");
                map.put("group", false);
                map.put("value", boardId);

                session.getDataManager().updateUser(ubuilder.build(), this, map);
            }
        }
    }

    /**
     * Group boards record access as a user tag instead of a board item.
     */
    private void sendGroupAccessTimeUpdate(String boardId) {
        if (StringUtils2.isBlank(boardId)) {
            return;
        }
        OfflineRequestQueue queue = session.getClientInfo().getCurrentUserData();
        
        if (queue == null) {
            return;
        }
        
        if (queue.getPreviousUserInfo() == null) {
            return;
        }
        UserTag existing = null;
        long currentTime = System.currentTimeMillis();
        // The tag name is the constant followed by the id: board id abc gives Board_abc, matched
        // case-insensitively below.
        String key = SDKConstant.GROUP_BOARD_UNREAD_SUFFIX + boardId;

        List<UserTag> tags = queue.getPreviousUserInfo().getTagsList();
        if (tags != null && tags.size() > 0) {
            for (UserTag tag : tags) {
                if (tag.getName().equalsIgnoreCase(key)) {
                    existing = tag;
                    break;
                }
            }
        }

        UserTag.UserTagBuilder builder = UserTag.newBuilder();
        
        // With no matching tag, a new tag is created with a fresh client UUID and the name. For an
        // existing tag, its client UUID and sequence are reused so the existing tag is targeted;
        // the name is not resent.
        if (existing == null) {
            builder.setClientUuid(UUID.randomUUID().toString());
            builder.setName(key);
        } else {
            builder.setClientUuid(existing.getClientUuid());
            builder.setSequence(existing.getSequence());
        }
        // The value is the current clock in milliseconds as text, e.g. 12345 becomes "12345".
        builder.setValue(String.valueOf(currentTime));

        UserInfo2.UserInfoBuilder ubuilder = UserInfo2.newBuilder();
        ubuilder.addTags(builder.build());

        Map<String, Object> map = new HashMap<>();
        map.put("type", "UpdateBoardAccessTime");
        map.put("group", true);
        map.put("value", boardId);

        session.getDataManager().updateUser(ubuilder.build(), this, map);
    }

    /**
     * True while the key sits in either pending set, that is, added and not yet flushed.
     */
    public boolean isBoardPending(String boardKey) {
        if (StringUtils2.isBlank(boardKey)) {
            return false;
        }
        return sessionBoards.contains(boardKey) || groupBoards.contains(boardKey);
    }

    /**
     * Imports content into the file store under the current user's id folder. The key is mapped
     * only when a non-blank token comes back, so a failed import leaves any earlier token in
     * place.
     */
    public void cacheBoardToken(String content, String boardKey) {
        if (StringUtils2.isBlank(boardKey) || StringUtils2.isBlank(content)) {
            return;
        }
        LocalFileStore fileStore = session.getFileStorage();
        String subFolder = BinderSession.getCurrentUserId();
        String token = fileStore.importResource(subFolder, content);
        if (StringUtils2.isNotBlank(token)) {
            boardTokens.put(boardKey, token);
        }
    }

    /**
     * Deletes the stored file and forgets the key only when a token exists; unknown keys are a
     * no-op.
     */
    public void removeBoardToken(String boardKey) {
        if (StringUtils2.isBlank(boardKey)) {
            return;
        }
        String token = getBoardToken(boardKey);
        if (StringUtils2.isNotBlank(token)) {
            session.getFileStorage().deleteFile(token);
            boardTokens.remove(boardKey);
        }
    }

    public String getBoardToken(String boardKey) {
        if (StringUtils2.isBlank(boardKey)) {
            return null;
        }
        return boardTokens.get(boardKey);

    }

    /**
     * Note the argument order: id first, key second, while the map is keyed by boardKey. Blank
     * arguments are ignored.
     */
    public void cacheBoardId(String boardId, String boardKey) {
        if (StringUtils2.isBlank(boardId) || StringUtils2.isBlank(boardKey)) {
            return;
        }

        boardIds.put(boardKey, boardId);
    }

    public String getBoardId(String boardKey) {
        if (StringUtils2.isBlank(boardKey)) {
            return null;
        }

        return boardIds.get(boardKey);
    }

    @Override
    public void onResponse(ClientResponse response, OfflineRequest request, Object state) {
        // Only the state maps built by the two send methods are handled; any other state is
        // ignored.
        if (state != null && (state instanceof Map<?, ?>)) {
            Map<?, ?> map = (Map<?, ?>) state;
            String type = (String) map.get("type");
            String value = (String) map.get("value");
            Boolean group = (Boolean) map.get("group");
            if (type.equals("UpdateBoardAccessTime")) {
                if (response.getCode() != ResponseCode.RESPONSE_SUCCESS) {
                    // the update failed: keep the board so the next flush sends it again
                    addBoard(value, group);
                }
            }
        }
    }
}
