package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardSession;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.ObjectFeed;
import com.belrazo.media.Messages.UserBoardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One board (binder, conversation or meet) as the current user sees it: the user's board entry
 * and the board it holds. Member profiles and URLs are resolved through the avatar loader.
 */
public class BoardItem {
    protected BinderSession session;
    private ResponseHandler loader = null;
    private UserBoardItem userBoard = null;
    private Board entity = null;
    private boolean avatarFailed = false;

    public BoardItem(BinderSession session) {
        this.session = session;
    }

    public void setAvatarLoader(ResponseHandler loader) {
        this.loader = loader;
    }

    public void setBoard(UserBoardItem board) {
        this.userBoard = board;
        this.entity = null;
    }

    /** Takes a board that comes without the user's entry, as a feed or a group holds it. */
    public void setBoard(Board board) {
        this.userBoard = null;
        this.entity = board;
    }

    /** Takes a board that comes without the user's entry, e.g. from a server response. */
    public void setBoardEntity(Board board) {
        this.entity = board;
    }

    public UserBoardItem getBoard() {
        return this.userBoard;
    }

    private Board board() {
        if (this.entity != null) {
            return this.entity;
        }
        return this.userBoard != null && this.userBoard.hasBoard() ? this.userBoard.getBoard() : null;
    }

    /** Whether this is a group's board, one that comes without the user's entry. */
    public boolean isGroupBoard() {
        return this.userBoard == null && this.entity != null;
    }

    public String getBoardId() {
        Board b = board();
        return b != null ? b.getId() : null;
    }

    /** Id of the user's board entry. */
    public long getUserBoardId() {
        return this.userBoard != null ? this.userBoard.getId() : 0L;
    }

    public long getId() {
        return getUserBoardId();
    }

    public String getName() {
        Board b = board();
        return b != null ? b.getName() : null;
    }

    public String getTopic() {
        BoardSession s = session();
        return s != null ? s.getTopic() : null;
    }

    public String getEmailId() {
        Board b = board();
        return b != null && b.hasEmailAddress() ? b.getEmailAddress() : null;
    }

    /** Category id of the user's board entry. */
    public long getCategoryId() {
        return this.userBoard != null ? this.userBoard.getCategoryId() : 0L;
    }

    public float getSortKey() {
        if (this.userBoard == null || !this.userBoard.hasSortKey()) {
            return 0.0F;
        }
        try {
            return Float.parseFloat(this.userBoard.getSortKey());
        } catch (NumberFormatException e) {
            return 0.0F;
        }
    }

    public long getRank() {
        return (long) getSortKey();
    }

    public boolean isArchived() {
        return this.userBoard != null && this.userBoard.isArchived();
    }

    public boolean isHidden() {
        return this.userBoard != null && this.userBoard.isHidden();
    }

    public boolean isTemplate() {
        Board b = board();
        return b != null && b.isTemplate();
    }

    public boolean isConversation() {
        Board b = board();
        return b != null && b.isConversation();
    }

    /** A trial board is a meet: it has a schedule and a session. */
    public boolean isTrialBoard() {
        Board b = board();
        return b != null && b.isMeeting();
    }

    public boolean isLiveMeet() {
        return isTrialBoard();
    }

    public boolean isTeamBinder() {
        Board b = board();
        return b != null && !b.isConversation() && !b.isMeeting();
    }

    // --- members and access of the current user ---

    public List<BoardUserProfile> getMembers() {
        List<BoardUserProfile> list = new ArrayList<BoardUserProfile>();
        Board b = board();
        if (b == null) {
            return list;
        }
        for (BoardUser bu : b.getUsersList()) {
            if (bu.isDeleted()) {
                continue;
            }
            BoardUserProfile profile = new BoardUserProfile(this.session);
            profile.setUrlResolver(this.loader, this);
            profile.setBoardUser(bu, b.getId());
            list.add(profile);
        }
        return list;
    }

    public BoardUserProfile getCurrentUserMember() {
        for (BoardUserProfile p : getMembers()) {
            if (p.isCurrentUser()) {
                return p;
            }
        }
        return null;
    }

    public BoardUserProfile getOwner() {
        for (BoardUserProfile p : getMembers()) {
            if (p.getBoardAccessLevel() == BinderTypes.BoardAccessLevel.BOARD_OWNER) {
                return p;
            }
        }
        return null;
    }

    public BinderTypes.BoardAccessLevel getAccessLevel() {
        BoardUserProfile me = getCurrentUserMember();
        return me != null ? me.getBoardAccessLevel() : BinderTypes.BoardAccessLevel.BOARD_NO_ACCESS;
    }

    public BinderTypes.BoardUserStatus getType() {
        BoardUserProfile me = getCurrentUserMember();
        return me != null ? me.getBoardRole() : null;
    }

    public BinderTypes.BoardUserStatus getUserStatus() {
        return getType();
    }

    public boolean isMember() {
        return getType() == BinderTypes.BoardUserStatus.BOARD_MEMBER;
    }

    public boolean isOwner() {
        return getAccessLevel() == BinderTypes.BoardAccessLevel.BOARD_OWNER;
    }

    public boolean isReadOnly() {
        return getAccessLevel() == BinderTypes.BoardAccessLevel.BOARD_READ;
    }

    public boolean canEdit() {
        BinderTypes.BoardAccessLevel acl = getAccessLevel();
        return acl == BinderTypes.BoardAccessLevel.BOARD_OWNER || acl == BinderTypes.BoardAccessLevel.BOARD_READ_WRITE;
    }

    public boolean canAddMembers() {
        return canEdit() && !isConversation();
    }

    public boolean isCurrentUserAdmin() {
        BoardUserProfile me = getCurrentUserMember();
        return me != null && me.isAdmin();
    }

    public boolean isSameBoard(BoardItem other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        String id = getBoardId();
        return id != null && id.equals(other.getBoardId());
    }

    // --- counts shown on a board's tile ---

    public long getPageCount() {
        Board b = board();
        return b != null ? b.getPagesCount() : 0;
    }

    public long getCommentCount() {
        Board b = board();
        return b != null ? b.getCommentsCount() : 0;
    }

    public long getMemberCount() {
        Board b = board();
        return b != null ? b.getUsersCount() : 0;
    }

    // --- times ---

    public long getUpdatedTime() {
        Board b = board();
        return b != null ? b.getUpdatedTime() : 0L;
    }

    /** Time of the last feed on the board. */
    public long getBoardUpdatedTime() {
        return getUpdatedTime();
    }

    /** Time the user last touched the entry, 0 when never. */
    public long getEntryUpdatedTime() {
        return this.userBoard != null ? this.userBoard.getUpdatedTime() : 0L;
    }

    public long getScheduledStartTime() {
        return getSessionStartTime();
    }

    // --- feeds ---

    public int getNewCount() {
        if (this.userBoard == null) {
            return 0;
        }
        Board b = board();
        long seen = this.userBoard.getLastFeedSequence();
        int count = 0;
        if (b != null) {
            for (ObjectFeed f : b.getFeedsList()) {
                if (f.getSequence() > seen) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean hasNewContent() {
        return getNewCount() > 0;
    }

    public long getUnreadCount() {
        Board b = board();
        return b != null ? b.getTodosCount() : 0;
    }

    public boolean isReady() {
        Board b = board();
        return b != null && b.getFeedsCount() > 0;
    }

    /** Builds a FeedItem on the latest feed of the board, or returns null when it has none. */
    public FeedItem getLatestFeed() {
        Board b = board();
        if (b == null || b.getFeedsCount() == 0) {
            return null;
        }
        FeedItem item = new FeedItem(this.session);
        item.setFeed(b.getFeeds(b.getFeedsCount() - 1));
        return item;
    }

    public List<ResourceItem> getTodos() {
        List<ResourceItem> list = new ArrayList<ResourceItem>();
        Board b = board();
        if (b == null) {
            return list;
        }
        for (int i = 0; i < b.getTodosCount(); i++) {
            ResourceItem item = new ResourceItem(this.session);
            item.bindWithIndex(this.loader, null, b.getTodos(i).getClientUuid());
            item.setResource(b.getTodos(i));
            list.add(item);
        }
        return list;
    }

    public BoardResource getLatestItem() {
        Board b = board();
        if (b == null || b.getResourcesCount() == 0) {
            return null;
        }
        BoardResource res = new BoardResource(this.session);
        res.setResolver(this.loader);
        com.belrazo.media.Messages.BoardResource r = b.getResources(b.getResourcesCount() - 1);
        res.setResource(com.belrazo.media.Messages.BoardResource.newBuilder().setName(r.getName())
                .setSequence(r.getSequence()).build(), b.getId());
        return res;
    }

    // --- meet session ---

    private BoardSession session() {
        Board b = board();
        return b != null && b.getSessionsCount() > 0 ? b.getSessions(0) : null;
    }

    /** The meet's session key: how the ring subscribes to it and how a meet in progress is told. */
    public String getSessionKey() {
        BoardSession s = session();
        return s != null ? s.getSessionKey() : null;
    }

    public String getAgenda() {
        BoardSession s = session();
        return s != null ? s.getAgenda() : null;
    }

    public String getMeetId() {
        BoardSession s = session();
        return s != null ? s.getSessionKey() : null;
    }

    public long getSessionStartTime() {
        BoardSession s = session();
        return s != null ? s.getScheduledStartTime() : 0L;
    }

    public long getSessionEndTime() {
        BoardSession s = session();
        return s != null ? s.getScheduledEndTime() : 0L;
    }

    /** Time the meet actually started. */
    public long getActualStartTime() {
        BoardSession s = session();
        return s != null ? s.getStartTime() : 0L;
    }

    /** Time the meet actually ended. */
    public long getActualEndTime() {
        BoardSession s = session();
        return s != null ? s.getEndTime() : 0L;
    }

    public long getStartTime() {
        return getActualStartTime() > 0 ? getActualStartTime() : getSessionStartTime();
    }

    public long getEndTime() {
        return isEnded() ? getActualEndTime() : getSessionEndTime();
    }

    public boolean isStarted() {
        return getActualStartTime() > 0 && !isEnded();
    }

    public boolean isEnded() {
        return getActualEndTime() > 0;
    }

    public boolean isMeetStarted() {
        return isStarted() && !isEnded();
    }

    public boolean isMeetingStarted() {
        return isStarted();
    }

    public boolean isMeetingEnded() {
        return isEnded();
    }

    public boolean isUpcoming() {
        return isTrialBoard() && !isStarted() && getSessionStartTime() > System.currentTimeMillis();
    }

    /** A meet without its session loaded can't be edited until it is synced. */
    public boolean needsSync() {
        return isTrialBoard() && session() == null;
    }

    // --- urls ---

    private String resolve(String filename, String path) {
        if (this.loader == null || this.avatarFailed || path == null) {
            return null;
        }
        String url = this.loader.sendRequest(filename, path, this);
        if (url == null || url.length() == 0) {
            this.avatarFailed = true;
            return null;
        }
        return url;
    }

    public void clearAvatarFailure() {
        this.avatarFailed = false;
    }

    public String getThumbnailPath() {
        Board b = board();
        if (b == null || b.getThumbnailSequence() <= 0) {
            return null;
        }
        return "/board/" + b.getId() + "/" + b.getThumbnailSequence();
    }

    public String getCoverKey() {
        String path = getThumbnailPath();
        return path != null ? getBoardId() + "_" + board().getThumbnailSequence() : null;
    }

    public String getAvatarUrl() {
        return resolve(getCoverKey(), getThumbnailPath());
    }

    public String getCoverUrl() {
        return getAvatarUrl();
    }

    public String getThumbnailUrl() {
        return getAvatarUrl();
    }

    public String getBoardUrl() {
        return getMeetId();
    }
}
