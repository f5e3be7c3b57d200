package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.events.SessionListener;
import com.belrazo.binder.resource.BinderListener;

import java.util.List;

/**
 * Abstract board model that combines page-list storage with session, response and lookup
 * callbacks. Methods that return int give a request status code.
 */
public abstract class BoardBase2 extends BoardPageList implements SessionListener, MeetingStore, ResponseHandler, EntityLookup, BinderListener {

    /**
     * Sort keys for board contents.
     */
    public enum SortOrder {
        Date,
        Name,
        User
    }

    public BoardBase2(BinderSession session) {
        super(session);
    }

    public abstract boolean isLoaded();

    public abstract boolean isStored();

    public abstract boolean isInitialized();

    public abstract String getTitle();

    public abstract ConnectHelper.BoardAccessLevel getAccess();

    public abstract BoardItem getBoardItem();

    public abstract int getPendingCount();

    public abstract long getLastActivity();

    public abstract long getCreatedTime();

    public abstract boolean isAvailable();

    public abstract boolean isOwner();

    public abstract boolean isCurrentMember();

    public abstract void setOfflineMode(boolean enabled);

    public abstract int getFeedCount();

    public abstract int getResourceCount();

    public abstract int getMemberCount();

    public abstract List<ResourceItem> getResourceItems();

    public abstract List<ResourceItem> getFolderItems();

    public abstract List<FeedItem> getFeedItems();

    public abstract List<PageAssets> getPages();

    public abstract List<BoardUserProfile> getMembers();

    public abstract String getBoardId();

    public abstract String getBoardTitle();

    public abstract String getBoardTitle2();

    public abstract String getBoardName();

    public abstract PageAssets getPageById(long keyid);

    public abstract BoardPageAssets getPageAssetsById(long keyid);

    public abstract ResourceItem findItemById(long keyid);

    public abstract void clearCache();

    /**
     * Loads the board and reports the outcome to the given listener.
     */
    public abstract void loadBoard(BoardListener listener, BoardItem boardItem);

    public abstract void refreshBoard(BoardListener listener, BoardItem boardItem);

    /**
     * When reload is true the board is fetched again rather than served from the cache.
     */
    public abstract void loadBoardFrom(BoardListener listener, BoardItem boardItem, boolean reload);

    public abstract void openBoard(BoardListener boardListener, BoardItem boardItem);

    public abstract void setSyncing(boolean flag);

    /**
     * Returns a status code.
     */
    public abstract int moveFeedItem(FeedItem moving, BoardItem group);

    public abstract void setListener(BoardListener listener);

    public abstract int addBoardItem(BoardItem boardItem);

    public abstract int setDefaultAccess(ConnectHelper.BoardAccessLevel access);

    public abstract int setItemHidden(ResourceItem hiding, boolean flag);

    public abstract int reorderItems(List<ResourceItem> sorted);

    public abstract int setItemFlag(ResourceItem flagging, boolean flag);

    public abstract int removeMember(BoardUserProfile member);

    public abstract int setMemberAccess(BoardUserProfile member, ConnectHelper.BoardAccessLevel acc);

    public abstract int addResource(BoardResource resource);

    public abstract int addResourceToBoard(BoardResource resource, BoardItem boardItem);

    public abstract int addResourceItem(ResourceItem resourceItem);

    public abstract int moveResourceItem(ResourceItem moving, ResourceItem group);

    public abstract void removeResourceItem(ResourceItem resourceItem);

    public abstract int addItemToBoard(ResourceItem resourceItem, BoardItem boardItem);

    public abstract int setNotification(boolean notify);

    public abstract int renamePage(PageAssets page, String named);

    public abstract int movePagesByName(List<PageAssets> pages, String groupName, boolean grouping);

    public abstract int movePagesTo(List<PageAssets> pages, BoardItem boardItem, boolean spliting);

    public abstract int attachPage(String name, PageAssets attaching, Object parent);

    /**
     * Uploads the file at path under the given parent, using the display name. Returns a status
     * code.
     */
    public abstract int uploadFile(String displayName, Object parent, String path);

    public abstract int deletePage(PageAssets page);

    public abstract int removePages(List<PageAssets> pages);

    public abstract int copyPagesTo(List<PageAssets> pageAssets, BoardItem boardItem, boolean track);

    public abstract int shareWithAccess(final List<String> userIds, final ConnectHelper.BoardAccessLevel accessLevel, final String message);

    public abstract int createFeedItem(String type, String content, long justification, BoardItem boardItem);

    public abstract int inviteEmails(List<String> emails, String message);

    /**
     * Returns a page URL sized to the requested width and height in pixels.
     */
    public abstract String getPageUrlSized(PageAssets page, int width, int height);

    public abstract int copyPagesWithName(List<PageAssets> pages, String name, boolean grouping);

    /**
     * Groups the given pages under a front page.
     */
    public abstract int createPageGroup(List<PageAssets> pages, List<BoardPageAssets> paths, BoardItem boardItem,
            PageAssets frontPage, boolean b);

    /**
     * When clear is true, the current invitation state is reset before the invite is sent.
     */
    public abstract int inviteMembersWithAccess(List<String> eMails, List<String> formalNames, final ConnectHelper.BoardAccessLevel accessLevel,
            final String message, boolean clear);

    public abstract int emailPages(List<PageAssets> pageAssets, List<String> eMails, String message);

    public abstract int inviteMembersFull(List<String> eMails, List<String> formalNames, List<String> names, String mapping,
                                          boolean clear, ConnectHelper.BoardAccessLevel accessLevel);

    public abstract int countPages(List<PageAssets> toCount);

    public abstract BoardBase getPageModel(ResourceItem path, BoardPageAssetsHandler listener);

    public abstract String getGroupName(String name);

    public abstract ViewCallbackResource openResourceView(PageAssets item, ViewCallback handler);

    /**
     * Reports how many bytes of blob have been sent so far.
     */
    public abstract void onFeedItemProgress(FeedItem item, final String blob, long sent);

    public abstract PageItem createPageItem(String typeOf, String pageName, long estimatedSize, String thumb);

    public abstract PageAssets createPageFromSource(String title, long size, long fileType, String resized, PageAssets source);

    public abstract void releaseBoardBase(ViewCallbackResource boardReleasing);

    /**
     * Returns the index of the item with the given name.
     */
    public abstract int getIndexOfName(String keyString);

    public abstract int indexOfFeed(String id);

    public abstract PageAssets findPageByName(String nameString);

    public abstract PageAssets findPageInList(List<PageAssets> pages, String nameString, PageAssets pageAssets);

    public abstract ResourceItem findResourceItem(String nameString);

    public abstract FeedItem findFeedItem(String nameString);

    public abstract BoardPageAssets findPageAssets(String nameString);

    public abstract String createVideoPageUrl(String name, long timestamp, long length, String uid, String display, long length2, PageAssets parent);

    public abstract String createNotePageUrl(String id, long timestamp, long size, String uid, String name, String ext,
                                             long length, PageAssets data);

    public abstract String getPageUrl(String code, PageAssets td);

    public abstract ViewCallbackResource getPageModelOf(PageAssets to);

    public abstract String getPageUrlWithListener(PageAssets to, BinderListener listener);

    public abstract int countResourceItem(ResourceItem resourceItem);

    public abstract List<PageAssets> getPagesInGroup(PageAssets selected);

}
