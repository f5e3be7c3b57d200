/*
 * Wraps one board's SDK session (a BoardBase2 cache) and turns its BoardListener callbacks into
 * DataMessage events on the shared event bus. Each event has a fixed numeric code and carries the
 * affected page, member, feed item or resource. Instances come from static factories: some only
 * resolve the board's category, while others also load the board or open it by id, so that
 * callbacks reach this presenter or a supplied listener. The board, its category, a dirty flag and
 * the session are shared by the query and edit methods. release ends the session, after which most
 * session-backed methods fall back to a default or do nothing.
 */
package com.belrazo.binder.board;

import android.text.TextUtils;
import android.util.Log;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.DataMessage;
import com.belrazo.binder.util.BinderHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for board business logic like sending or receiving board data
 */
public class BoardPresenter implements BoardListener {
    private static final String TAG = BoardPresenter.class.getSimpleName();
    private BoardItem board;
    /**
     * Category the board is filed under; it falls back to the library's default category when the
     * board has no category of its own.
     */
    private Category boardConfig;
    /**
     * SDK board cache that delivers the callbacks below; every constructor creates one and release
     * sets it to null.
     */
    private BoardBase2 session;
    /**
     * Set by setBoardConfig when the category actually changes and read by saveIfChanged; nothing
     * in this class clears it again.
     */
    private boolean dirty;
    /**
     * Becomes true on the first successful load callback and then stays true.
     */
    private boolean boardLoaded = false;

    /**
     * Lightweight constructor: it resolves the category but neither loads the board nor attaches a
     * listener, so no callbacks arrive until registerListener is called with true.
     */
    private BoardPresenter(BoardItem board) {
        this.board = board;
        // A board that is not filed under any category gets the library's default category
        // instead.
        this.boardConfig = LibraryManager.getInstance().getCategoryOf(board);
        if (this.boardConfig == null) {
            this.boardConfig = LibraryManager.getInstance().getDefaultCategory();
        }
        this.session = ApplicationDelegate.getSdk().createBoardCache();
    }

    /**
     * Does the same category lookup as the plain constructor, then hands initBoard to
     * registerListener: true starts loading with the given listener or, if that is null, this
     * presenter.
     */
    private BoardPresenter(BoardItem board, boolean initBoard, boolean allowPostNotification,
                           BoardListener listener) {
        this.board = board;
        this.boardConfig = LibraryManager.getInstance().getCategoryOf(board);
        if (this.boardConfig == null) {
            this.boardConfig = LibraryManager.getInstance().getDefaultCategory();
        }
        this.session = ApplicationDelegate.getSdk().createBoardCache();
        registerListener(initBoard, allowPostNotification, listener);
    }

    /**
     * Opens the board by id. The listener is set first so that it is in place before openBoard
     * runs.
     */
    private BoardPresenter(String boardId, boolean allowPostNotification, BoardListener listener) {
        session = ApplicationDelegate.getSdk().createBoardCache();
        if (listener != null) {
            session.setListener(listener);
        } else {
            session.setListener(this);
        }
        session.openBoard(boardId);
        // The board item is read only after openBoard, because the category lookup below needs it.
        board = session.getBoardItem();
        boardConfig = LibraryManager.getInstance().getCategoryOf(board);
        if (boardConfig == null) {
            boardConfig = LibraryManager.getInstance().getDefaultCategory();
        }
    }

    /**
     * With register true, the session loads the board and reports to the given listener, or to
     * this presenter when it is null; allowPostNotification is passed straight through. With
     * register false, the session's listener is cleared whatever listener is passed.
     */
    public void registerListener(boolean register, boolean allowPostNotification, BoardListener listener) {
        if (register) {
            if (listener != null) {
                session.loadBoardFrom(listener, board, allowPostNotification);
            } else {
                session.loadBoardFrom(this, board, allowPostNotification);
            }
        } else {
            if (listener != null) {
                session.setListener(null);
            } else {
                session.setListener(null);
            }
        }
    }

    public BoardItem getBoard() {
        return board;
    }

    /**
     * Loads the board with this presenter as the listener, so the session's callbacks become bus
     * messages.
     */
    public static BoardPresenter openBoard(BoardItem board, boolean allowPostNotification) {
        return BoardPresenter.ofBoardWithListener(board, true, allowPostNotification, null);
    }

    /**
     * Only resolves the category; no board load and no listener.
     */
    public static BoardPresenter ofBoard(BoardItem board) {
        return new BoardPresenter(board);
    }

    public static BoardPresenter ofBoardWithListener(BoardItem board, boolean init, boolean allowPostNotification,
                                                     BoardListener boardListener) {
        return new BoardPresenter(board, init, allowPostNotification, boardListener);
    }

    /**
     * Opens the board by id with this presenter as the listener.
     */
    public static BoardPresenter ofBoardId(String boardId) {
        return new BoardPresenter(boardId, false, null);
    }

    /**
     * reset does nothing, so after release this still returns null and callers must handle that.
     */
    public BoardBase2 getSession() {
        if (session == null) {
            reset();
        }
        return session;
    }

    public Category getBoardConfig() {
        return boardConfig;
    }

    /**
     * Ignores null. It replaces the category and marks the presenter dirty when no category was
     * set or the new id differs from the current one. Passing a category with the same id leaves
     * both the category and dirty as they were, so saveIfChanged only acts after a real change.
     */
    public void setBoardConfig(Category cfg) {
        if (cfg != null) {
            if (boardConfig == null) {
                boardConfig = cfg;
                dirty = true;
            } else if (cfg.getId() != boardConfig.getId()) {
                boardConfig = cfg;
                dirty = true;
            }
        }
    }

    /**
     * Skips the store call when the title already equals the current display name
     * (TextUtils.equals treats two nulls as equal), and does nothing when the library has no
     * controller.
     */
    public void renameBoard(String title) {
        if (!TextUtils.equals(getDisplayName(), title)) {
            AbstractResourceStore store = LibraryManager.getInstance().getController();
            if (store != null) {
                store.renameEntry(board, title);
            }
        }
    }

    /**
     * False without a session. Otherwise the session's pending count is passed to
     * isErrorRecoverable, so the result is false only when that count equals one of the two codes
     * it rejects.
     */
    public boolean isSessionHealthy() {
        return session == null ? false : isErrorRecoverable(session.getPendingCount());
    }

    /**
     * Returns false for exactly two codes and true for every other value, including zero and
     * negatives.
     */
    public boolean isErrorRecoverable(int error) {
        if (error == 10103) {
            return false;
        }
        if (error == 10002) {
            return false;
        }
        return true;
    }

    /**
     * Returns false only when there is no session. True means the message was handed to the
     * session, not that it was delivered; both extra arguments are passed as null.
     */
    public boolean sendCommand(String msg) {
        if (session == null) {
            return false;
        } else {
            session.sendRequest(msg, null, null);
            return true;
        }
    }

    /**
     * Asks for the board's view token (the share link); true when the request went out, its answer
     * arrives as onViewTokenReady/onViewTokenFailed.
     */
    public boolean requestShare() {
        return session != null && session.requestViewToken() == 10001;
    }

    public void reset() {
        // intentionally left empty
    }

    /**
     * Cleans up the session and drops the reference, so a second call does nothing; afterwards
     * getSession returns null.
     */
    public void release() {
        if (session != null) {
            session.cleanup();
            session = null;
        }
    }

    /**
     * True only for owner or read-write access on the board item, and false when no board is set.
     */
    public boolean canManageBoard() {
        return board != null && (board.getAccessLevel() == BinderTypes.BoardAccessLevel.BOARD_OWNER || board.getAccessLevel() == BinderTypes.BoardAccessLevel.BOARD_READ_WRITE);
    }

    // BoardListener

    @Override
    public void onBoardSyncBegin() {
        // Every callback that posts follows one pattern: build a DataMessage with a fixed code and
        // this presenter as sender, attach data, and post it on the shared bus. Failure callbacks
        // put the error code in flags and the info text in tag.
        DataMessage msg = new DataMessage(53, BoardPresenter.this);
        // Sync messages carry the board item itself rather than a page.
        msg.setData(board);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onPageCreated(PageAssets page) {
        Log.d(TAG, "boardPageCreated broadCase Action_boardPageCreated");
        DataMessage msg = new DataMessage(48, this);
        msg.setData(page);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onPageUpdated(PageAssets page) {
        DataMessage msg = new DataMessage(49, this);
        msg.setData(page);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onPageRemoved(PageAssets page) {
        DataMessage msg = new DataMessage(51, this);
        msg.setData(page);
        SharedInstances.getSharedInstance().post(msg);
    }

    /**
     * Bulk reloads post nothing; receivers only see the per-page created, updated and removed
     * events.
     */
    @Override
    public void onPagesReloaded() {
        // do nothing
    }

    @Override
    public void onMemberAdded(BoardUserProfile user) {
        DataMessage msg = new DataMessage(5, BoardPresenter.this);
        msg.setData(user);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onMemberRemoved(BoardUserProfile user) {
        DataMessage msg = new DataMessage(6, BoardPresenter.this);
        msg.setData(user);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onMemberPermissionChanged(BoardUserProfile user) {
        DataMessage msg = new DataMessage(7, BoardPresenter.this);
        msg.setData(user);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onMembersReloaded() {
        // do nothing
    }

    @Override
    public void onBoardUpdateFailed(int errorCode, String info) {
        DataMessage msg = new DataMessage(56, this);
        msg.setFlags(errorCode);
        msg.setTag(info);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onAddMembersSuccess() {
        DataMessage msg = new DataMessage(13, BoardPresenter.this);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onAddMembersFailed(int errorCode, String info) {
        DataMessage msg = new DataMessage(14, BoardPresenter.this);
        msg.setFlags(errorCode);
        msg.setTag(info);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onAddMembersByEmailSuccess() {
        DataMessage msg = new DataMessage(58, this);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onAddMembersByEmailFailed(int errorCode, String info) {
        DataMessage msg = new DataMessage(57, this);
        msg.setFlags(errorCode);
        msg.setTag(info);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onRemoveMemberSuccess() {
        DataMessage msg = new DataMessage(3, BoardPresenter.this);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onRemoveMemberFailed(int errorCode, String info) {
        DataMessage msg = new DataMessage(4, BoardPresenter.this);
        msg.setFlags(errorCode);
        msg.setTag(info);
        SharedInstances.getSharedInstance().post(msg);
    }

    /**
     * Page load results are ignored here; no message is posted for either outcome.
     */
    @Override
    public void onPagesLoaded(List<PageAssets> list, String s) {
    }

    @Override
    public void onPagesLoadFailed(int i, String s, String s1) {
    }

    @Override
    public void onArchiveSuccess(String s, String bp) {
        // The first string goes into data and the second into payload, so receivers must read both
        // fields.
        DataMessage msg = new DataMessage(1, BoardPresenter.this);
        msg.setData(s);
        msg.payload = bp;
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onArchiveFailed(int errorCode, String info) {
        DataMessage msg = new DataMessage(2, BoardPresenter.this);
        msg.setFlags(errorCode);
        msg.setTag(info);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onPrintProgress(long size, long total, Object obj) {
        DataMessage msg = new DataMessage(109, this);
        // Receivers unpack a three-element array in this order: amount done, total, then the print
        // object, with both longs boxed.
        msg.setData(new Object[]{size, total, obj});
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onPrintSuccess(Object obj) {
        DataMessage msg = new DataMessage(108, this);
        msg.setData(obj);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onPrintFailed(Object obj) {
        DataMessage msg = new DataMessage(107, this);
        msg.setData(obj);
        SharedInstances.getSharedInstance().post(msg);
    }

    /**
     * Export callbacks post nothing.
     */
    @Override
    public void onExportProgress(long size, long total, Object obj) {
    }

    @Override
    public void onExportSuccess(Object obj) {
    }

    @Override
    public void onExportFailed(Object obj) {
    }

    @Override
    public void onPageItemAdded(PageItem page) {
        DataMessage msg = new DataMessage(12, BoardPresenter.this);
        msg.setData(page);
        SharedInstances.getSharedInstance().post(msg);
    }

    /**
     * Item updates post nothing; only additions, syncs and deletions of page items are handled.
     */
    @Override
    public void onPageItemUpdated(PageItem page) {
    }

    @Override
    public void onPageItemSynced(PageItem page) {
        DataMessage msg = new DataMessage(52, this);
        msg.setData(page);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onFeedAdded(FeedItem feed) {
        DataMessage msg = new DataMessage(8, BoardPresenter.this);
        msg.setData(feed);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onFeedUpdated(FeedItem feed) {
        DataMessage msg = new DataMessage(9, BoardPresenter.this);
        msg.setData(feed);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onFeedDeleted(FeedItem feed) {
        DataMessage msg = new DataMessage(50, this);
        msg.setData(feed);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onAttachmentUploadProgress(FeedItem feed, double progress) {
        DataMessage msg = new DataMessage(101, this);
        // Data is a two-element array: the feed item, then the progress boxed as a Double.
        msg.setData(new Object[]{feed, progress});
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onAttachmentUploaded(FeedItem feed) {
        DataMessage msg = new DataMessage(100, this);
        msg.setData(feed);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onAttachmentSaved(FeedItem feed) {
        DataMessage msg = new DataMessage(10, this);
        msg.setData(feed);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onPageAudioPlaybackStarted(String s, String s1, PageItem page) {
        // Audio playback messages carry only their code; the page or feed item and the strings are
        // dropped.
        DataMessage msg = new DataMessage(103, BoardPresenter.this);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onPageAudioPlaybackFailed(int i, String s1, PageItem page) {
        DataMessage msg = new DataMessage(104, BoardPresenter.this);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onFeedAudioPlaybackStarted(String s, String s1, FeedItem feedItem) {
        DataMessage msg = new DataMessage(105, BoardPresenter.this);
        SharedInstances.getSharedInstance().post(msg);
    }

    public String getDisplayName() {
        // The title comes from the board item through BinderHelper, not from the session, so this
        // works after release.
        return BinderHelper.getBoardTitle(board);
    }

    public List<BoardUserProfile> getMembers() {
        // Returns a new empty list when there is no session, so this branch never yields null;
        // otherwise the session's list is returned as is.
        return session == null ? new ArrayList<BoardUserProfile>() : session.getMembers();
    }

    /**
     * Returns the member flagged as the current user, or null if there is none.
     */
    private BoardUserProfile findCurrentUserMember() {
        List<BoardUserProfile> members = getMembers();
        if (members != null) {
            // Returns the first member flagged as the current user and skips null entries; a null
            // list from the session also gives null.
            for (BoardUserProfile profile : members) {
                if (profile != null && profile.isCurrentUser()) {
                    return profile;
                }
            }
        }
        return null;
    }

    /**
     * Decides from the current user's own member record, not from the board item. It returns false
     * when that record is missing or is neither owner nor read-write, and false when the target is
     * null, is the current user, or is an owner. Example: a read-write user editing a read-only
     * member gets true, but editing the owner gets false.
     */
    public boolean canEditMember(BoardUserProfile profile) {
        // only owner or read-write member can edit others
        BoardUserProfile me = findCurrentUserMember();
        boolean allowed = false;
        if (me != null) {
            allowed = me.getBoardAccessLevel() == BinderTypes.BoardAccessLevel.BOARD_READ_WRITE || me.getBoardAccessLevel() == BinderTypes.BoardAccessLevel.BOARD_OWNER;
            if (profile == null || profile.isCurrentUser()
                    || profile.getBoardAccessLevel() == BinderTypes.BoardAccessLevel.BOARD_OWNER) {
                allowed = false;
            }
        }
        return allowed;
    }

    /**
     * Moves the board to the current category only after setBoardConfig has flagged a change, and
     * only if a controller exists. The board item is read from the session, so call this before
     * release. dirty stays set afterwards, so a later call repeats the move.
     */
    public void saveIfChanged() {
        if (dirty) {
            AbstractResourceStore store = LibraryManager.getInstance().getController();
            if (store != null) {
                store.moveEntry(session.getBoardItem(), getBoardConfig());
            }
        }
    }

    @Override
    public void onFeedUploadProgress(FeedItem feedItem, long uploadSize, long totalSize) {

    }

    /**
     * Does nothing without a session. Otherwise setNotification is called with the argument only
     * when the session's current flag differs from it.
     */
    public void setMuted(boolean muted) {
        if (session != null) {
            boolean enabled = !!session.isNotificationOn();
            if (enabled != muted) {
                session.setNotification(muted);
            }
        }
    }

    public boolean isActive() {
        // Active means that a session exists and its notification flag is on.
        return session != null && !!session.isNotificationOn();
    }

    @Override
    public void onFeedAudioPlaybackFailed(int code, String info, FeedItem feedItem) {
        DataMessage msg = new DataMessage(106, BoardPresenter.this);
        msg.setFlags(code);
        msg.setTag(info);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onFeedAudioPlaybackStopped(String s, String s1, FeedItem feedItem) {

    }

    @Override
    public void onFeedAudioStopFailed(int i, String s1, FeedItem feedItem) {

    }

    @Override
    public void onResourceConvertStarted(String s, String s1, BoardResource boardResource) {
        DataMessage msg = new DataMessage(110, BoardPresenter.this);
        msg.setData(s);
        // The start message carries the string in data and the resource in payload; the failure
        // message below carries only the code and the text.
        msg.setPayload(boardResource);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onResourceConvertFailed(int i, String s, BoardResource boardResource) {
        DataMessage msg = new DataMessage(111, BoardPresenter.this);
        msg.setFlags(i);
        msg.setTag(s);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onBoardDeleteSuccess() {
        DataMessage msg = new DataMessage(16, BoardPresenter.this);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onBoardDeleteFailed(int errorCode, String info) {
        DataMessage msg = new DataMessage(17, BoardPresenter.this);
        msg.setFlags(errorCode);
        msg.setTag(info);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onMemberStatusChanged(BoardUserProfile profile) {
    }

    @Override
    public void onSessionReady() {
        DataMessage msg = new DataMessage(60, BoardPresenter.this);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onPageUploadProgress(PageAssets pageAssets, long uploadSize, long totalSize) {
    }

    @Override
    public void onPageDownloadProgress(PageAssets pageAssets, long downloadSize, long totalSize) {
    }

    @Override
    public void onBoardLoadSuccess(boolean hasRecovered) {
        Log.d(TAG, "onBoardLoadSuccess");
        // Set before posting, so any receiver that queries isBoardLoaded already sees true; the
        // recovery flag travels in payload.
        boardLoaded = true;
        DataMessage msg = new DataMessage(54, this);
        msg.payload = hasRecovered;
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onBoardLoadFailed() {
        Log.d(TAG, "onBoardLoadFailed");
        // A failure leaves boardLoaded as it was, so it stays true if an earlier load succeeded.
        DataMessage msg = new DataMessage(59, this);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onBoardUpToDate() {
        Log.d(TAG, "onBoardUpToDate");
        DataMessage msg = new DataMessage(61, this);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onShareFileUploading(FeedItem feedItem, int uploadSize, int totalSize) {
        DataMessage msg = new DataMessage(18, BoardPresenter.this);
        // Data array order: feed item, uploaded size, then total size, with the ints boxed.
        msg.setData(new Object[]{feedItem, uploadSize, totalSize});
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onBoardCopyFailed(int i, String s) {

    }

    @Override
    public void onBoardCopySuccess(String s) {

    }

    @Override
    public void onPageCopyFailed(int i, String s, PageAssets pageAssets) {

    }

    @Override
    public void onPageCopySuccess(String s, PageAssets pageAssets) {

    }

    @Override
    public void onMeetInfoUpdated() {
        Log.d(TAG, "onMeetInfoUpdated");
    }

    @Override
    public void onMeetRequestFailed(int i, String s) {

    }

    @Override
    public void onMeetRequestSuccess(String s) {

    }

    @Override
    public void onResourceUploading(BoardResource boardResource, long l, long l1) {
        DataMessage msg = new DataMessage(112, BoardPresenter.this);
        // The order differs from the print progress message: uploaded, total, then the resource.
        msg.setData(new Object[]{l, l1, boardResource});
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onResourceUploaded(BoardResource boardResource) {
        DataMessage msg = new DataMessage(113, BoardPresenter.this);
        msg.setData(boardResource);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onResourceUploadFailed(BoardResource boardResource) {
        DataMessage msg = new DataMessage(114, BoardPresenter.this);
        msg.setData(boardResource);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onPageItemDeleted(PageItem pageItem) {
        // Unlike the other callbacks, this posts no message and instead removes the item's local
        // file if it exists. getPath must not return null, because File rejects a null path with a
        // NullPointerException.
        File f = new File(pageItem.getPath());
        if(f.exists()){
            Log.d(TAG,"f.getPath="+f.getPath());
            f.delete();
        }
    }

    @Override
    public void onResourceFileAdded(ResourceItem resourceItem) {
        DataMessage msg = new DataMessage(115, BoardPresenter.this);
        msg.setData(resourceItem);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onResourceFileRenamed(ResourceItem resourceItem) {
        DataMessage msg = new DataMessage(116, BoardPresenter.this);
        msg.setData(resourceItem);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onResourceFileDeleted(ResourceItem resourceItem) {
        DataMessage msg = new DataMessage(117, BoardPresenter.this);
        msg.setData(resourceItem);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onSessionEnded() {
    }

    @Override
    public void onSessionEndFailed(int i, String s) {

    }

    @Override
    public void onResourcesSynced() {
        // Carries no data, only the code.
        DataMessage msg = new DataMessage(118, BoardPresenter.this);
        SharedInstances.getSharedInstance().post(msg);
    }

    @Override
    public void onOwnerTransferred() {

    }

    @Override
    public void onOwnerTransferFailed(int i, String s) {

    }

    @Override
    public void onInviteSuccess(String s) {

    }

    @Override
    public void onInviteFailed(int i, String s) {

    }

    @Override
    public void onDownloadSuccess(Object o) {

    }

    @Override
    public void onDownloadFailed(Object o) {

    }

    @Override
    public void onDownloadProgress(long l, long l1, Object o) {

    }

    @Override
    public void onShareSuccess(String s) {

    }

    @Override
    public void onShareFailed(int i, String s) {

    }

    public boolean isOwner() {
        // False when no board is set; otherwise it uses the board item's own owner flag rather
        // than its access level.
        return board == null ? false : board.isOwner();
    }

    public boolean isBoardLoaded() {
        return boardLoaded;
    }

    public String getBoardTitle() {
        // Reads the title from the session, so this is null after release, unlike getDisplayName,
        // which uses the board item.
        return session == null ? null : session.getTitle();
    }

    public boolean isOffline() {
        // False without a session, so a released presenter reports that it is not offline.
        return session == null ? false : session.isPushOff();
    }

    /**
     * Wraps one email in a list and invites it with read-write access, passing null as the last
     * argument. Does nothing without a session; the email itself is not checked.
     */
    public void inviteUser(String email) {
        if (session != null) {
            List<String> emails = new ArrayList<>();
            emails.add(email);
            session.inviteMembers(emails, BinderTypes.BoardAccessLevel.BOARD_READ_WRITE, null);
        }
    }
}
