package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;

import com.belrazo.binder.resource.BinderListener;

import java.util.List;

public abstract class BoardBase2 extends BoardPageList implements SessionListener, MeetingStore, ResponseHandler, EntityLookup, BinderListener,
        com.belrazo.binder.connection.BoardListener {

    /**
     * Three sort keys; nothing in this class reads them, so their meaning rests on subclasses and
     * callers.
     */
    public enum SortOrder {
        Date,
        Name,
        User
    }

    /**
     * Hands the session to BoardPageList; this class keeps no copy of its own.
     */
    public BoardBase2(BinderSession session) {
        super(session);
    }



    public abstract boolean isPushOff();

    public abstract boolean isInitialized();

    public abstract String getTitle();

    public abstract BinderTypes.BoardAccessLevel getAccess();

    public abstract BoardItem getBoardItem();

    public abstract int getPendingCount();



    public abstract long getCreatedTime();

    public abstract boolean isAvailable();

    public abstract boolean isOwner();



    public abstract void setPushOff(boolean enabled);

    public abstract int getFeedCount();

    public abstract int getResourceCount();

    public abstract int getMemberCount();

    /** A one-on-one chat: a conversation of two members. */
    public boolean isOneOnOne() {
        // Both conditions must hold, and && short-circuits, so getMemberCount is asked only for
        // conversations: a conversation with three members gives false, and so does a two-member
        // board that is not a conversation. getBoardItem must return non-null here.
        return getBoardItem().isConversation() && getMemberCount() == 2;
    }





    public abstract List<FeedItem> getFeedItems();

    public abstract List<PageAssets> getPages();

    public abstract List<BoardUserProfile> getMembers();

    public abstract String getBoardId();

    public abstract String getBoardDescription();

    public abstract String getLoadedBoardName();

    public abstract String getBoardName();

    public abstract PageAssets getPageById(long keyid);

    public abstract BoardPageAssets getPageAssetsById(long keyid);

    public abstract ResourceItem findItemById(long keyid);



    /**
     * All four loading methods take the board package's BoardListener and a BoardItem, and
     * loadBoardFrom also takes a reload flag. Apart from that they differ only by name here, so
     * what sets them apart lives in the subclass.
     */
    public abstract void loadBoard(BoardListener listener, BoardItem boardItem);

    public abstract void refreshBoard(BoardListener listener, BoardItem boardItem);

    public abstract void loadBoardFrom(BoardListener listener, BoardItem boardItem, boolean reload);

    public abstract void openBoard(BoardListener boardListener, BoardItem boardItem);

    public abstract void setSyncing(boolean flag);



    public abstract void setListener(BoardListener listener);



    /**
     * Overloaded by setDefaultAccess(BoardUserProfile, level) further down; a call with only an
     * access level binds to this form.
     */
    public abstract int setDefaultAccess(BinderTypes.BoardAccessLevel access);



    public abstract int reorderItems(List<ResourceItem> sorted);



    public abstract int removeMember(BoardUserProfile member);



    public abstract int addResource(BoardResource resource);





    public abstract int moveResourceItem(ResourceItem moving, ResourceItem group);



    public abstract int addItemToBoard(ResourceItem resourceItem, BoardItem boardItem);

    public abstract int setNotification(boolean notify);

    public abstract int renamePage(PageAssets page, String named);







    public abstract int uploadFile(String displayName, Object parent, String path);

    public abstract int deletePage(PageAssets page);







    public abstract int createFeedItem(String type, String content, long justification, BoardItem boardItem);

    public abstract int inviteEmails(List<String> emails, String message);

    /**
     * Creates a whiteboard page of the given width and height in pixels; returns its client uuid, or
     * null when the create fails.
     */
    public abstract String createWhiteboardPage(PageAssets page, int width, int height);







    public abstract int emailPages(List<PageAssets> pageAssets, List<String> eMails, String message);







    public abstract String getGroupName(String name);





    public abstract PageItem createPageItem(String typeOf, String pageName, long estimatedSize, String thumb);

    public abstract PageAssets createPageFromSource(String title, long size, long fileType, String resized, PageAssets source);







    public abstract PageAssets findPageByName(String nameString);



    public abstract ResourceItem findResourceItem(String nameString);



    public abstract BoardPageAssets findPageAssets(String nameString);

    public abstract String createVideoPageUrl(String name, long timestamp, long length, String uid, String display, long length2, PageAssets parent);

    public abstract String createNotePageUrl(String id, long timestamp, long size, String uid, String name, String ext,
                                             long length, PageAssets data);

    public abstract String createUrlPage(String url, PageAssets insertAfter);







    public abstract List<PageAssets> getPagesInGroup(PageAssets selected);

    public abstract boolean isNotificationOn();

    /**
     * The three invite forms differ only in their parameters: the extended one adds phone numbers
     * and names and puts the access level last, so a call that mixes up argument order may still
     * compile against another form.
     */
    public abstract int inviteMembers(List<String> emails, BinderTypes.BoardAccessLevel level, String title);

    public abstract int inviteMembersWithEmails(List<String> emails, List<String> externalEmails,
                                                BinderTypes.BoardAccessLevel level, String title, boolean isGroup);

    public abstract int inviteMembersExtended(List<String> emails, List<String> phoneNumbers, List<String> names,
                                              String title, boolean isGroup, BinderTypes.BoardAccessLevel level);

    public abstract List<ResourceItem> getSyncedTodos();

    public abstract List<ResourceItem> getPendingTodos();

    public abstract ResourceItem createOfflineTodo(String name, String path);

    public abstract int deleteTodo(ResourceItem todo);

    public abstract AbstractSessionController openTodoView(ResourceItem todo, ViewCallback callback);

    public abstract void closeTodoView(ResourceItem todo);

    public abstract int setTodoCompleted(ResourceItem todo, boolean completed);

    public abstract int setTodoHidden(ResourceItem todo, boolean hidden);

    /** Stars the todo or takes its star off: the todo's flag that setTodoHidden sends. */
    public int setFavorite(ResourceItem todo, boolean favorite) {
        // Returns setTodoHidden's result unchanged and does nothing else, so a subclass that
        // changes setTodoHidden changes this method too.
        return setTodoHidden(todo, favorite);
    }

    public abstract int leaveBoard();

    public abstract int requestViewTokenForPages(List<PageAssets> pages);

    public abstract int updateBoardName(String name);

    public abstract PageAssets createPageGroup(List<PageAssets> pages, String groupName, PageAssets beforePage);

    public abstract int updateBoardDescription(String desc);

    public abstract String getThumbnailUrl();

    public abstract int updatePagesOffline(List<PageAssets> pages);

    public abstract int countFeedItems(ResourceItem todo);

    /**
     * copyPages and movePages are overloaded on the target type, BoardItem or String board id; a
     * bare null as the target makes the call ambiguous at compile time, so it must be cast to the
     * intended type.
     */
    public abstract int copyPages(List<PageAssets> pages, BoardItem toBoard, boolean sendChatMessage);

    public abstract int movePages(List<PageAssets> pages, BoardItem toBoard, boolean sendChatMessage);

    public abstract int copyPages(List<PageAssets> pages, List<BoardPageAssets> groups, BoardItem board, PageAssets position, boolean flagged);

    public abstract int copyPages(List<PageAssets> pages, String boardId, boolean sendChatMessage);

    public abstract int movePages(List<PageAssets> pages, String toBoardId, boolean sendChatMessage);

    public abstract int copyFeedResource(FeedItem feedItem, BoardItem board);

    public abstract BoardBase getOrCreatePageModel(PageAssets assets, EventCallback callback);

    public abstract void releasePageModel(BoardBase view);

    public abstract int setDefaultAccess(BoardUserProfile member, BinderTypes.BoardAccessLevel level);

    /** The local path of the page's document (or original image), fetched through the listener when not cached yet. */
    public abstract String getPageUrl(PageAssets page, BinderListener listener);

    /** A local feed item holding the text (not sent yet), handed to the listener at once. */
    public abstract FeedItem createComment(String text);

    /** Sends the local feed item's text to the board; with length under a second it only stays local. */
    public abstract void postFeedItem(FeedItem feedItem, String title, long duration);

    public abstract int copyToBoard(BoardResource resource, BoardItem board);

    public abstract BoardItem getSelectedMeet();

    public abstract int setSelectedMeet(BoardItem meet);

    public abstract int requestViewToken();

    /** Owner, or super user of the team, among the members. */
    public abstract boolean canManageBoard();

    /** The current user is a member through the team group (may ask for another role). */
    public abstract boolean isCurrentUserMember();

    /** Uploads the file at filePath into the given board (the tag, when a String, names it). */
    public abstract int uploadFileToBoard(String filePath, BoardItem board, Object tag, String name);
}
