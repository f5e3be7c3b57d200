/*
 * Keeps the current user's board list in memory: server categories, the user's own boards and,
 * when the user belongs to a group, the group's boards, all first built from the stored user and
 * group data and then kept current by incremental key-state messages. addListener() must run
 * first; it wraps the callback, resets the maps and loads the stored data, after which
 * onKeyState() merges changes and reports added, changed and removed items through the callback.
 * listFolders(), listEntriesIn() and countEntries() build views on demand from the shared maps and
 * the two synthetic categories. The request methods hand work to the data or content manager and
 * return a status code at once, while the outcome arrives later in onResponse(), routed by the
 * context object given with the request: either a type string or a map with "type" and "source"
 * keys.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State lives in three id-keyed maps plus two synthetic categories held in their own fields;
 * listFolders() adds the synthetic ones to the view, so they never appear in the categories map
 * itself.
 */
public class BoardListController extends AbstractResourceStore {
    private static final TagLogger LOG = TagLogger.forClass(BoardListController.class);
    /**
     * Set only in addListener(), wrapped in a ListenerDispatcher, and null until a non-null
     * callback has been given there, which is why most notification paths below check it first.
     */
    private MeetBoardCallback listener = null;
    /**
     * Server-side categories keyed by category id, holding only those not marked deleted; the
     * synthetic categories with ids 0 and 1 are kept in their own fields, not here.
     */
    private ConcurrentHashMap<Long, Category> categories;
    /**
     * The user's own boards keyed by the user board item id; an entry is added only when
     * UserInfoBase.isVisibleMember() accepts it, both at load time and in updates.
     */
    private ConcurrentHashMap<Long, BoardItem> boards;
    /**
     * Built in addListener() with id 0; null before that, in which case listFolders() leaves it
     * out.
     */
    private Category undefinedCategory;
    /**
     * Group boards keyed by the group board id, a separate id space from the keys of boards;
     * listEntriesIn() returns these for the personal category.
     */
    private ConcurrentHashMap<Long, BoardItem> userBoards;
    /**
     * Exists only while hasGroupMember() holds: created in addListener() or in updateCategories(),
     * and set back to null in updateCategories() when membership ends and a listener is set.
     */
    private Category personalCategory;

    /**
     * Only empty maps and null categories are set up here; nothing is loaded until addListener()
     * runs.
     */
    public BoardListController(final BinderSession session) {
        super(session);
        this.categories = new ConcurrentHashMap<Long, Category>();
        this.boards = new ConcurrentHashMap<Long, BoardItem>();
        this.undefinedCategory = null;
        this.userBoards = new ConcurrentHashMap<Long, BoardItem>();
        this.personalCategory = null;
    }

    @Override
    public void addListener(final MeetBoardCallback listener) {
        // addListener() resets the whole view: the maps are cleared and refilled from the user data, so
        // calling it again rebuilds the lists instead of adding to them.
        super.bindPictureProvider(null);
        this.pictureProvider = this;
        // A null callback leaves any dispatcher from an earlier call in place, so the old callback
        // keeps receiving events after the reset below.
        if (listener != null) {
            this.listener = new ListenerDispatcher(listener);
        }
        this.categories.clear();
        this.boards.clear();
        this.userBoards.clear();
        // Category id 0 collects boards without a known category
        final Messages.UserBoardCategory.UserBoardCategoryBuilder cb = Messages.UserBoardCategory.builder();
        cb.setId(0L);
        cb.setName("Undefined category");
        (this.undefinedCategory = new Category()).setCategory(cb.build());
        // The personal category is only built when the user has a group; without one,
        // personalCategory keeps whatever value it had before this call.
        if (this.hasGroupMember()) {
            this.createPersonalCategory();
        }
        // Loading runs after the maps are cleared and the synthetic categories are set, so
        // listFolders() right after this call reflects the stored data.
        this.loadData();
    }

    /**
     * Fills the three maps from the stored user and group data without notifying the listener,
     * since it runs as part of the reset in addListener(). It stops early when there is no current
     * user or no stored user info; in that case all maps stay empty. Categories marked deleted and
     * group boards marked removed are skipped, and each kept board gets this controller as its
     * avatar loader so avatar downloads come back through sendRequest() and onRemoved().
     */
    private void loadData() {
        if (this.currentUser == null) {
            return;
        }
        if (this.currentUser.getPreviousUserInfo() == null) {
            return;
        }
        // An empty category list skips the loop; the board lists below are still read.
        if (this.currentUser.getPreviousUserInfo().getCategories().size() > 0) {
            final Iterator<Messages.UserBoardCategory> iter = this.currentUser.getPreviousUserInfo().getCategories().iterator();
            while (iter.hasNext()) {
                final Messages.UserBoardCategory category = iter.next();
                if (!category.isDeleted()) {
                    final Category entry = new Category();
                    entry.setCategory(category);
                    this.categories.put(category.getId(), entry);
                }
            }
        }
        if (this.currentUser.getPreviousUserInfo().getBoardCount() > 0) {
            final Iterator<Messages.UserBoardItem> iter2 = this.currentUser.getPreviousUserInfo().getBoards().iterator();
            while (iter2.hasNext()) {
                final Messages.UserBoardItem board = iter2.next();
                // Only boards that pass isVisibleMember() are kept, the same test
                // updateCategories() applies to incremental updates.
                if (UserInfoBase.isVisibleMember(board)) {
                    final BoardItem entry2 = new BoardItem(this.binderContext);
                    entry2.setAvatarLoader(this);
                    entry2.setBoard(board);
                    this.boards.put(board.getId(), entry2);
                }
            }
        }
        // getPreviousGroup() is only reached when hasGroupMember() is true, because && stops at
        // the first false operand.
        if (this.hasGroupMember() && this.currentUser.getPreviousGroup().getBoardCount() > 0) {
            final Iterator<Messages.GroupBoard> iter3 = this.currentUser.getPreviousGroup().getBoards().iterator();
            while (iter3.hasNext()) {
                final Messages.GroupBoard board2 = iter3.next();
                if (!board2.isRemoved()) {
                    // hidden templates are not listed
                    if (board2.isHidden() && board2.getBoard().isTemplate()) {
                        continue;
                    }
                    // A hidden board that is not a template, or a template that is not hidden, is
                    // still listed; only the combination of both is skipped.
                    final BoardItem entry2 = new BoardItem(this.binderContext);
                    entry2.setAvatarLoader(this);
                    entry2.setBoard(board2.getBoard());
                    this.userBoards.put(board2.getId(), entry2);
                }
            }
        }
    }

    @Override
    public void cleanup() {
        // Unregistering from the content manager comes first so no download callback reaches this
        // controller during or after the base cleanup.
        this.binderContext.getContentManager().removeListener(this);
        // The dispatcher object stays in listener, so later null checks on listener still pass;
        // only its inner callback is cleared.
        if (this.listener != null) {
            ((ListenerDispatcher) this.listener).setListener(null);
        }
        super.cleanup();
    }

    @Override
    public void onKeyState(final String keyFrom, final Messages.SerializableMessage message) {
        if (keyFrom == null || message == null) {
            return;
        }
        if (message.hasUserInfo()) {
            this.updateCategories(keyFrom, message);
        }
        if (message.hasGroup()) {
            this.updateUserBoards(keyFrom, message);
        }
    }

    /**
     * Merges group boards from a key-state message into userBoards. For each board: hidden
     * templates are skipped; an unknown id that is not removed is added and reported with
     * onMeetAdded(); a known id marked removed is reported with onMeetRemoved() and dropped; any
     * other known id gets the new board data and onMeetChanged(). An unknown id that arrives
     * already removed is ignored. A message with no boards returns before anything changes.
     */
    private void updateUserBoards(final String keyFrom, final Messages.SerializableMessage message) {
        final Messages.Group group = message.getGroup();
        if (group == null) {
            return;
        }
        if (group.getBoardCount() == 0) {
            return;
        }
        final Iterator<Messages.GroupBoard> iter = group.getBoards().iterator();
        while (iter.hasNext()) {
            final Messages.GroupBoard board = iter.next();
            // A board already listed that now arrives as a hidden template is skipped too, so its
            // existing entry stays as it was rather than being removed.
            if (board.isHidden() && board.getBoard().isTemplate()) {
                continue;
            }
            final long id = board.getId();
            final BoardItem entry = this.userBoards.get(id);
            if (entry == null) {
                if (!board.isRemoved()) {
                    final BoardItem entry2 = new BoardItem(this.binderContext);
                    entry2.setBoard(board.getBoard());
                    this.userBoards.put(id, entry2);
                    if (this.listener != null) {
                        this.listener.onMeetAdded(entry2);
                    }
                }
            }
            else if (board.isRemoved()) {
                // The callback runs before the removal, so while it runs the entry is still in
                // userBoards and still returned by listEntriesIn() for the personal category.
                if (this.listener != null) {
                    this.listener.onMeetRemoved(entry);
                }
                this.userBoards.remove(id);
            }
            else {
                entry.setBoard(board.getBoard());
                if (this.listener == null) {
                    continue;
                }
                this.listener.onMeetChanged(entry);
            }
        }
    }

    /**
     * Works in four steps: snapshot every category's sorted board list, apply category changes,
     * apply board changes, then compare each category's new list with its snapshot to report
     * reordering. Last, the personal category is created or dropped to match current group
     * membership. Each step notifies the listener when it is set; the maps change even without a
     * listener.
     */
    private void updateCategories(final String keyFrom, final Messages.SerializableMessage message) {
        // snapshot of each category's boards, to detect reordering afterwards
        final HashMap<Long, List<BoardItem>> entriesMap = new HashMap<Long, List<BoardItem>>();
        final List<Category> categories = this.listFolders();
        if (categories == null) {
            return;
        }
        for (final Category category : categories) {
            final List<BoardItem> items = this.listEntriesIn(category);
            if (items == null) {
                continue;
            }
            // Snapshots are keyed by category id, so the later comparison finds a category again
            // even when its Category object was replaced.
            entriesMap.put(category.getCategoryId(), items);
        }
        final Messages.UserInfo2 userInfo = message.getUserInfo();
        // Category changes are applied only when stored user info exists; before data is loaded
        // such a message changes nothing here.
        if (userInfo != null && userInfo.getCategories().size() != 0 && this.currentUser != null && this.currentUser.getPreviousUserInfo() != null) {
            final Iterator<Messages.UserBoardCategory> iter = userInfo.getCategories().iterator();
            while (iter.hasNext()) {
                final Messages.UserBoardCategory category2 = iter.next();
                final long id = category2.getId();
                final Category entry = this.categories.get(id);
                if (entry == null) {
                    // A category id not seen before that already arrives deleted is ignored, so no
                    // add or remove callback fires for it.
                    if (category2.isDeleted()) {
                        continue;
                    }
                    final Category entry2 = new Category();
                    entry2.setCategory(category2);
                    this.categories.put(id, entry2);
                    if (this.listener == null) {
                        continue;
                    }
                    this.listener.onItemAdded(entry2);
                }
                else {
                    // The new data is set even for a deleted category, so the removal callback
                    // below receives the entry with its deleted state.
                    entry.setCategory(category2);
                    if (category2.isDeleted()) {
                        if (this.listener != null) {
                            // The listener is told before the category leaves the map, so during
                            // the callback it is still listed by listFolders().
                            this.listener.onItemRemoved(entry);
                        }
                        this.categories.remove(id);
                    }
                    else {
                        if (this.listener == null) {
                            continue;
                        }
                        this.listener.onItemChanged(entry);
                    }
                }
            }
        }
        if (userInfo != null && userInfo.getBoardCount() != 0 && this.currentUser != null && this.currentUser.getPreviousUserInfo() != null) {
            final Iterator<Messages.UserBoardItem> iter2 = userInfo.getBoards().iterator();
            while (iter2.hasNext()) {
                final Messages.UserBoardItem board = iter2.next();
                final long id2 = board.getId();
                final BoardItem entry3 = this.boards.get(id2);
                // For an unknown id only a visible board is added; an unknown board that fails the
                // test is dropped without any callback.
                if (entry3 == null) {
                    // New boards that fail isVisibleMember() are never added. The visibility test
                    // is the only filter here.
                    if (!UserInfoBase.isVisibleMember(board)) {
                        continue;
                    }
                    final BoardItem entry4 = new BoardItem(this.binderContext);
                    entry4.setBoard(board);
                    // The entry is put into boards before adjustBoardOrder(), so the sorted list
                    // that method reads already contains the new board; if the new board already
                    // sorts first there, no order request is sent.
                    this.boards.put(id2, entry4);
                    entry4.setAvatarLoader(this);
                    this.adjustBoardOrder(entry4);
                    if (this.listener == null) {
                        continue;
                    }
                    this.listener.onMeetAdded(entry4);
                }
                else if (!UserInfoBase.isVisibleMember(board)) {
                    // A board that was listed and now fails the visibility test is logged, removed
                    // from the map and reported with onMeetRemoved().
                    BoardListController.LOG.error("board deleted, name=" + entry3.getName());
                    this.boards.remove(id2);
                    if (this.listener != null) {
                        this.listener.onMeetRemoved(entry3);
                    }
                    // The new data is set only after the removal callback, so the listener sees
                    // the entry with its last visible data.
                    entry3.setBoard(board);
                }
                else {
                    entry3.setBoard(board);
                    if (this.listener == null) {
                        continue;
                    }
                    this.listener.onMeetChanged(entry3);
                }
            }
        }
        // Compares each category's current list with its snapshot. Example: snapshot [A, B] and
        // now [B, A] differ at index 0, so one onItemChanged() is sent and the loop stops. A size
        // change, or a category with no snapshot (one added in this message), also gives
        // onItemChanged(), so a new category gets onItemAdded() above and onItemChanged() here.
        // Categories removed in this message are not in categories2 and are not compared.
        final List<Category> categories2 = this.listFolders();
        if (categories2 != null) {
            for (final Category category3 : categories2) {
                final List<BoardItem> items2 = this.listEntriesIn(category3);
                final List<BoardItem> items3 = entriesMap.get(category3.getCategoryId());
                if (items2 != null) {
                    if (items3 != null && items2.size() == items3.size()) {
                        for (int i = 0; i < items2.size(); ++i) {
                            // The test is by reference, so an entry object replaced by a new one
                            // counts as a change even when its data is the same.
                            if (items2.get(i) != items3.get(i)) {
                                if (this.listener != null) {
                                    this.listener.onItemChanged(category3);
                                }
                                break;
                            }
                        }
                    }
                    else {
                        if (this.listener == null) {
                            continue;
                        }
                        this.listener.onItemChanged(category3);
                    }
                }
            }
        }
        // The personal category follows group membership: when membership appears it is created
        // and reported with onItemAdded(). Its boards are not loaded here; they arrive through the
        // group part of messages in updateUserBoards().
        if (this.hasGroupMember()) {
            if (this.personalCategory == null) {
                this.createPersonalCategory();
                if (this.listener != null) {
                    this.listener.onItemAdded(this.personalCategory);
                }
            }
        }
        else if (this.personalCategory != null && this.listener != null) {
            this.listener.onItemRemoved(this.personalCategory);
            this.personalCategory = null;
            this.userBoards.clear();
        }
    }

    /**
     * Builds the category that listEntriesIn() and countEntries() recognise by its id, 1, and fill
     * from userBoards. Its name is the current group name, read once at creation. Each call
     * replaces personalCategory with a new object, so callers holding the old one lose identity
     * with it.
     */
    private void createPersonalCategory() {
        // Category id 1 holds the group's boards
        final Messages.UserBoardCategory.UserBoardCategoryBuilder cb = Messages.UserBoardCategory.builder();
        cb.setId(1L);
        cb.setName(this.getGroupName());
        (this.personalCategory = new Category()).setCategory(cb.build());
        this.personalCategory.markFlagged();
    }

    /**
     * Download progress and completion are not acted on; of the download callbacks here, only
     * onRemoved() refreshes an item.
     */
    @Override
    public void onProgress(final Object data, final String resourceId, final long bytes, final long total) {
    }

    @Override
    public void onDone(final Object data, final String resourceId) {
    }

    @Override
    public void onRemoved(final Object data, final String resourceId, final String path) {
        // data is the object given to sendRequest(), which passes it through to the content
        // manager's download. For a board item the avatar failure mark is cleared and
        // onMeetChanged() lets the view reload it.
        if (data != null && data instanceof BoardItem) {
            final BoardItem entry = (BoardItem)data;
            entry.clearAvatarFailure();
            if (this.listener != null) {
                this.listener.onMeetChanged(entry);
            }
        }
    }

    @Override
    public String sendRequest(final String resourceId, final String path, final Object data) {
        // Without a binder context no download is started and null is returned; otherwise the
        // value is whatever download() returns.
        if (this.binderContext != null) {
            return this.binderContext.getContentManager().download(resourceId, path, this, data);
        }
        return null;
    }

    @Override
    public Messages.BoardResource getBoardById(final long id) {
        return null;
    }

    @Override
    public Messages.BoardResource getBoardByToken(final String guid) {
        return null;
    }

    /**
     * Routes request results by the context object given with the request. A map context carries
     * "type" and usually "source"; a string context is the type alone. Nothing happens when no
     * listener is set, and response is read without a null check, so it must not be null for the
     * known types. Contexts of any other type or unknown type names are ignored.
     */
    public void onResponse(final Messages.ClientResponse response, final Messages.OfflineRequest offlineRequest, final Object data) {
        if (this.listener == null) {
            return;
        }
        if (data != null && data instanceof Map) {
            final Map<?, ?> map = (Map<?, ?>)data;
            // COPYBOARD success starts a second request: copyBoard() duplicates the source entry
            // into the board id from this response, and that request's result comes back under
            // CREATEANDCOPYBOARD.
            if ("COPYBOARD".equals(map.get("type"))) {
                if (response.getResponseCode() == Messages.ResponseCode.RESPONSE_SUCCESS) {
                    this.copyBoard((BoardItem)map.get("source"), response.getData().getBoard().getBoardId());
                }
                else if (response.getResponseCode() == Messages.ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                    // For a limit error the code comes from the error detail; for other failures
                    // it comes from the response code.
                    this.listener.onLoadFailed(response.getError().getCode(), response.getMessage());
                }
                else {
                    this.listener.onLoadFailed(response.getResponseCode().getCode(), response.getMessage());
                }
            }
            else if ("CREATEANDCOPYBOARD".equals(map.get("type"))) {
                if (response.getResponseCode() == Messages.ResponseCode.RESPONSE_SUCCESS) {
                    // Here "source" is the target board id that copyBoard() stored, and it serves
                    // as the fallback id in handleCopyBoardResponse().
                    this.handleCopyBoardResponse(response, (String)map.get("source"));
                }
                else {
                    this.listener.onSyncError(response.getResponseCode().getCode(), response.getMessage());
                }
            }
            else if ("DUPLICATEBOARD".equals(map.get("type"))) {
                if (response.getResponseCode() == Messages.ResponseCode.RESPONSE_SUCCESS) {
                    // The fallback tag is the board id from the response, or an empty string when
                    // the response has no board.
                    final String name = (response.hasData() && response.getData().getBoard() != null) ? response.getData().getBoard().getBoardId() : "";
                    this.handleCopyBoardResponse(response, name);
                }
                else {
                    this.listener.onSyncError(response.getResponseCode().getCode(), response.getMessage());
                }
            }
            else if ("CREATEBOARD".equals(map.get("type"))) {
                // "source" is the name that renameEntryById() stored, so the detail variants of
                // the callbacks receive it.
                this.handleCreateBoardResponse(response, (String)map.get("source"));
            }
        }
        else if (data != null && data instanceof String) {
            final String type = (String)data;
            // BOARD is the context of deleteBoardQuietly() in deleteEntry().
            if ("BOARD".equals(type)) {
                if (response.getResponseCode() == Messages.ResponseCode.RESPONSE_SUCCESS) {
                    this.listener.onRequestSucceeded();
                }
                else {
                    this.listener.onLoadFailed(response.getResponseCode().getCode(), response.getMessage());
                }
            }
            else if ("CREATEBOARD".equals(type)) {
                this.handleCreateBoardResponse(response, null);
            }
            else if ("BOARDMEMBER".equals(type)) {
                if (response.getResponseCode() == Messages.ResponseCode.RESPONSE_SUCCESS) {
                    this.listener.onMembersUpdated();
                }
                else if (response.getResponseCode() == Messages.ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                    this.listener.onSyncFailed(response.getError().getCode(), response.getMessage());
                }
                else {
                    this.listener.onSyncFailed(response.getResponseCode().getCode(), response.getMessage());
                }
            }
            else if ("CATEGORY".equals(type)) {
                if (response.getResponseCode() == Messages.ResponseCode.RESPONSE_SUCCESS) {
                    this.handleCategoryResponse(response);
                }
                else {
                    this.listener.onRequestFailed(response.getResponseCode().getCode(), response.getMessage());
                }
            }
            else if ("SEARCH".equals(type)) {
                // the searched text travels with the request items
                String key = null;
                // offlineRequest is only read in this branch; key stays null when no search-text
                // item is found and is passed on as null.
                if (offlineRequest.getItemCount() > 0) {
                    for (final Messages.ResourceRequest item : offlineRequest.getItems()) {
                        if (item.getType() == Messages.ResourceRequestType.BOARD_REQUEST_SEARCH_TEXT) {
                            key = item.getValue();
                            break;
                        }
                    }
                }
                if (response.getResponseCode() == Messages.ResponseCode.RESPONSE_SUCCESS) {
                    this.notifySearchResults(response, key);
                }
                else {
                    this.listener.onRequestFailedWithDetail(response.getResponseCode().getCode(), response.getMessage(), key);
                }
            }
            else if ("SET_ISCONVERSATION".equals(type)) {
                if (response.getResponseCode() == Messages.ResponseCode.RESPONSE_SUCCESS) {
                    this.listener.onRequestSucceeded();
                }
                else {
                    this.listener.onLoadFailed(response.getResponseCode().getCode(), response.getMessage());
                }
            }
            else if ("DUPLICATEBOARD".equals(type)) {
                if (response.getResponseCode() == Messages.ResponseCode.RESPONSE_SUCCESS) {
                    final String name = (response.hasData() && response.getData().getBoard() != null) ? response.getData().getBoard().getBoardId() : "";
                    this.handleCopyBoardResponse(response, name);
                }
                else {
                    this.listener.onSyncError(response.getResponseCode().getCode(), response.getMessage());
                }
            }
        }
    }

    /**
     * Reports the result of a create-board request. A blank name selects the plain callbacks, any
     * other name the detail variants that carry it. Success builds an entry from the returned
     * board; a limit error takes its code from the error detail, every other failure from the
     * response code. Example: a failure with name "Plans" calls onStopFailedWithDetail(code,
     * message, "Plans").
     */
    private void handleCreateBoardResponse(final Messages.ClientResponse response, final String name) {
        if (this.listener == null) {
            BoardListController.LOG.error("onResponseCreateBoard(), board_list_view object is null");
            return;
        }
        if (response.getResponseCode() == Messages.ResponseCode.RESPONSE_SUCCESS) {
            if (StringUtils2.isBlank(name)) {
                this.notifyBoardCreated(response);
            }
            else {
                this.notifyBoardCreated(response, name);
            }
        }
        else if (response.getResponseCode() == Messages.ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
            if (StringUtils2.isBlank(name)) {
                this.listener.onStopFailed(response.getError().getCode(), response.getMessage());
            }
            else {
                this.listener.onStopFailedWithDetail(response.getError().getCode(), response.getMessage(), name);
            }
        }
        else if (StringUtils2.isBlank(name)) {
            this.listener.onStopFailed(response.getResponseCode().getCode(), response.getMessage());
        }
        else {
            this.listener.onStopFailedWithDetail(response.getResponseCode().getCode(), response.getMessage(), name);
        }
    }

    /**
     * Resolves the board the copy produced and reports it with onMeetSynced(). The id from the
     * response wins; when it is blank the tag is used instead, so a response without id and tag
     * "X" looks up board "X". The first board in map iteration order with that board id is
     * reported; when none matches, a new empty entry with this controller as avatar loader is
     * reported instead.
     */
    private void handleCopyBoardResponse(final Messages.ClientResponse response, final String tag) {
        if (response == null || !response.hasData() || !response.getData().isValid() || StringUtils2.isBlank(tag)) {
            // Missing data, invalid data or a blank tag all end here with a 500 sync error.
            this.listener.onSyncError(500, "copy board failed");
            return;
        }
        if (this.listener != null) {
            final String id = response.getData().getBoard().getBoardId();
            String boardId;
            if (StringUtils2.isBlank(id)) {
                boardId = tag;
            }
            else {
                boardId = id;
            }
            for (final Long l : this.boards.keySet()) {
                final BoardItem item = this.boards.get(l);
                if (StringUtils2.isBlank(item.getBoardId())) {
                    continue;
                }
                if (!item.getBoardId().equals(boardId)) {
                    continue;
                }
                this.listener.onMeetSynced(item);
                return;
            }
            final BoardItem entry = new BoardItem(this.binderContext);
            entry.setAvatarLoader(this);
            this.listener.onMeetSynced(entry);
        }
    }

    /**
     * Reports the first category in the response that is already in the categories map, which
     * loadData() and updateCategories() fill, and stops there. When the response lists categories
     * but none is known locally, a 500 fatal error is reported instead. A null category list gives
     * no callback at all.
     */
    private void handleCategoryResponse(final Messages.ClientResponse response) {
        final Messages.UserInfo2 userInfo = response.getData().getUserInfo();
        if (userInfo.getCategories() != null) {
            final Iterator<Messages.UserBoardCategory> iter = userInfo.getCategories().iterator();
            while (iter.hasNext()) {
                final Messages.UserBoardCategory category = iter.next();
                final Category entry = this.categories.get(category.getId());
                if (entry != null) {
                    this.listener.onItemSynced(entry);
                    return;
                }
            }
            this.listener.onFatalError(500, "category not found in dict");
        }
    }

    /**
     * The one-argument form passes a null source, which selects onMeetUpdated() in the overload
     * below.
     */
    public void notifyBoardCreated(final Messages.ClientResponse response) {
        this.notifyBoardCreated(response, null);
    }

    /**
     * Builds a display entry from the board in the response and hands it to the listener; the
     * entry is not stored in boards, which only changes through key-state updates and the initial
     * load. Nothing is reported when the response or its board id is missing.
     */
    public void notifyBoardCreated(final Messages.ClientResponse response, final String src) {
        if (this.listener != null && response != null && response.getData() != null && response.getData().getBoard() != null && response.getData().getBoard().getBoardId() != null) {
            final BoardItem entry = new BoardItem(this.binderContext);
            entry.setAvatarLoader(this);
            entry.setBoardEntity(response.getData().getBoard());
            if (this.listener != null) {
                if (src == null) {
                    this.listener.onMeetUpdated(entry);
                }
                else {
                    this.listener.onMeetUpdatedWithMessage(entry, src);
                }
            }
        }
    }

    @Override
    public List<Category> listFolders() {
        // Builds a new list on every call from the undefined category, all server categories and,
        // for a group member, the personal category, sorted by CategoryComparator. Before
        // addListener() the list holds at most the personal category.
        final Vector<Category> list = new Vector<Category>();
        if (this.undefinedCategory != null) {
            list.add(this.undefinedCategory);
        }
        for (final Long key : this.categories.keySet()) {
            list.add(this.categories.get(key));
        }
        if (this.hasGroupMember() && this.personalCategory != null) {
            list.add(this.personalCategory);
        }
        Collections.sort(list, new CategoryComparator());
        return list;
    }

    @Override
    public List<BoardItem> listEntriesIn(final Category cat) {
        final Vector<BoardItem> list = new Vector<BoardItem>();
        if (cat == null) {
            return list;
        }
        if (this.personalCategory != null && cat.getCategoryId() == this.personalCategory.getCategoryId()) {
            for (final Long key : this.userBoards.keySet()) {
                list.add(this.userBoards.get(key));
            }
        }
        else {
            for (final Long key : this.boards.keySet()) {
                final BoardItem entry = this.boards.get(key);
                if (entry.getCategoryId() == cat.getCategoryId()) {
                    list.add(entry);
                }
                else {
                    // boards of unknown categories also go to this one
                    if (!cat.isEmpty()) {
                        continue;
                    }
                    final Category category = this.categories.get(entry.getCategoryId());
                    if (category != null) {
                        continue;
                    }
                    list.add(entry);
                }
            }
        }
        Collections.sort(list, new BoardComparator());
        return list;
    }

    @Override
    public int countEntries(final Category cat) {
        int size = 0;
        if (cat == null) {
            return size;
        }
        if (this.personalCategory != null && cat.getCategoryId() == this.personalCategory.getCategoryId()) {
            size += this.userBoards.size();
        }
        else {
            for (final Long key : this.boards.keySet()) {
                final BoardItem entry = this.boards.get(key);
                if (entry.getCategoryId() == cat.getCategoryId()) {
                    ++size;
                }
                else {
                    if (!cat.isEmpty()) {
                        continue;
                    }
                    final Category category = this.categories.get(entry.getCategoryId());
                    if (category != null) {
                        continue;
                    }
                    ++size;
                }
            }
        }
        return size;
    }

    @Override
    public List<BoardItem> listAllEntries() {
        final Vector<BoardItem> list = new Vector<BoardItem>();
        for (final Long key : this.boards.keySet()) {
            list.add(this.boards.get(key));
        }
        for (final Long key : this.userBoards.keySet()) {
            list.add(this.userBoards.get(key));
        }
        Collections.sort(list, new BoardNameComparator());
        return list;
    }

    @Override
    public Category getFolderOf(final BoardItem entry) {
        Category category = null;
        if (entry == null) {
            return category;
        }
        // Group boards are placed in the personal category. Others are looked up by
        // category id, which gives null for unknown ids.
        if (entry.isGroupBoard()) {
            // This is null while there is no personal category, so group boards then have no
            // folder.
            category = this.personalCategory;
        }
        else {
            final long ids = entry.getCategoryId();
            category = this.categories.get(ids);
        }
        return category;
    }

    @Override
    public int deleteEntryById(final String boardId) {
        return this.renameEntryById(boardId, (String)null);
    }

    @Override
    public int renameEntryById(final String boardId, final String name) {
        int value = 200;
        if (boardId == null) {
            return 400;
        }
        if (this.binderContext == null) {
            value = 500;
        }
        else {
            final Messages.Board.BoardBuilder b = Messages.Board.builder();
            b.setGuid(UUID.randomUUID().toString());
            b.setName(boardId);
            if (StringUtils2.isBlank(name)) {
                value = this.binderContext.getDataManager().createBoard(b.build(), this, "CREATEBOARD");
            }
            else {
                final Map<String, String> data = new HashMap<String, String>();
                data.put("type", "CREATEBOARD");
                data.put("source", name);
                value = this.binderContext.getDataManager().createBoard(b.build(), this, data);
            }
        }
        return value;
    }

    @Override
    public int deleteById(final String boardId) {
        int value = 200;
        if (boardId == null) {
            return 400;
        }
        if (this.binderContext == null) {
            value = 500;
        }
        else {
            final Messages.Board.BoardBuilder b = Messages.Board.builder();
            b.setGuid(UUID.randomUUID().toString());
            b.setName(boardId);
            b.setTemplate(true);
            value = this.binderContext.getDataManager().createBoard(b.build(), this, "CREATEBOARD");
        }
        return value;
    }

    @Override
    public int renameEntry(final BoardItem entry, final String name) {
        int value = 200;
        if (this.binderContext == null || entry == null || entry.getBoardId() == null || name == null) {
            value = 500;
        }
        else {
            final Messages.Board.BoardBuilder b = Messages.Board.builder();
            b.setGuid(UUID.randomUUID().toString());
            b.setId(entry.getBoardId());
            b.setName(name);
            this.binderContext.getPingTask().cacheBoardId(name, entry.getBoardId());
            value = this.binderContext.getDataManager().updateBoard(b.build());
        }
        return value;
    }

    /**
     * Asks for a copy of the entry's board under a new name with a random guid; the source board
     * is wrapped in a user info message as its only board. The result arrives under the string
     * context DUPLICATEBOARD.
     */
    public int restoreEntry(final BoardItem entry, final String name) {
        int value = 200;
        if (this.binderContext == null || entry == null || name == null) {
            value = 500;
        }
        else {
            final Messages.Board.BoardBuilder b0 = Messages.Board.builder();
            b0.setGuid(UUID.randomUUID().toString());
            b0.setName(name);
            final Messages.Board.BoardBuilder b = Messages.Board.builder();
            b.setId(entry.getBoardId());
            final Messages.UserBoardItem.UserBoardItemBuilder bi = Messages.UserBoardItem.builder();
            bi.setBoard(b.build());
            final Messages.UserInfo2.UserInfoBuilder ub = Messages.UserInfo2.builder();
            ub.addBoard(bi.build());
            value = this.binderContext.getDataManager().duplicateBoard(ub.build(), b0.build(), this, "DUPLICATEBOARD");
        }
        return value;
    }

    /**
     * name1 is used twice: as the id of the target board and as "source" in the context, so the
     * CREATEANDCOPYBOARD handler can fall back to it when the response carries no board id. This
     * method is also what a successful COPYBOARD response calls.
     */
    public int copyBoard(final BoardItem entry1, final String name1) {
        int value = 200;
        if (this.binderContext == null || entry1 == null || entry1.getBoardId() == null || name1 == null) {
            value = 500;
        }
        else {
            BoardListController.LOG.debug("copy user board " + entry1.getBoardId() + " to " + name1);
            final Messages.Board.BoardBuilder nb = Messages.Board.builder();
            nb.setId(name1);
            final Messages.Board.BoardBuilder b = Messages.Board.builder();
            b.setId(entry1.getBoardId());
            final Messages.UserBoardItem.UserBoardItemBuilder bi = Messages.UserBoardItem.builder();
            bi.setBoard(b.build());
            final Messages.UserInfo2.UserInfoBuilder ub = Messages.UserInfo2.builder();
            ub.addBoard(bi.build());
            final Map<String, String> ctx = new HashMap<String, String>();
            ctx.put("type", "CREATEANDCOPYBOARD");
            ctx.put("source", name1);
            value = this.binderContext.getDataManager().duplicateBoard(ub.build(), nb.build(), this, ctx);
        }
        return value;
    }

    @Override
    public int joinBoardById(final String guid) {
        final Messages.Board.BoardBuilder b = Messages.Board.builder();
        b.setId(guid);
        // notification is the negation of isBoardFlagged(), so !notification passed below is the
        // board's flagged state itself.
        final boolean notification = !this.binderContext.getPingTask().isBoardFlagged(guid);
        return this.binderContext.getDataManager().joinBoardQuietly(b.build(), this, "BOARDMEMBER", !notification);
    }

    @Override
    public int leaveBoardById(final String guid) {
        final Messages.Board.BoardBuilder b = Messages.Board.builder();
        b.setId(guid);
        final boolean notification = !this.binderContext.getPingTask().isBoardFlagged(guid);
        return this.binderContext.getDataManager().leaveBoardQuietly(b.build(), this, "BOARDMEMBER", !notification);
    }

    @Override
    public int deleteEntry(final BoardItem entry) {
        int value = 200;
        if (this.binderContext == null || entry == null || entry.getBoardId() == null) {
            value = 500;
        }
        else {
            final Messages.Board.BoardBuilder b = Messages.Board.builder();
            b.setId(entry.getBoardId());
            final boolean notification = !this.binderContext.getPingTask().isBoardFlagged(entry.getBoardId());
            if (entry.isOwner()) {
                value = this.binderContext.getDataManager().deleteBoardQuietly(b.build(), this, "BOARD", !notification);
            }
            else {
                value = this.binderContext.getDataManager().leaveBoardQuietly(b.build(), this, "BOARDMEMBER", !notification);
            }
        }
        return value;
    }

    /**
     * Joins the entry's board with the BOARDMEMBER context; 500 when the context, entry or board
     * id is missing.
     */
    public int addBoardMember(final BoardItem entry) {
        int value = 200;
        if (this.binderContext == null || entry == null || entry.getBoardId() == null) {
            value = 500;
        }
        else {
            final Messages.Board.BoardBuilder b = Messages.Board.builder();
            b.setId(entry.getBoardId());
            final boolean notification = !this.binderContext.getPingTask().isBoardFlagged(entry.getBoardId());
            value = this.binderContext.getDataManager().joinBoardQuietly(b.build(), this, "BOARDMEMBER", !notification);
        }
        return value;
    }

    @Override
    public int restoreEntry(final BoardItem entry) {
        // Restoring a single entry means joining its board again, so the result is reported like
        // any other membership change.
        return this.addBoardMember(entry);
    }

    @Override
    public int purgeEntry(final BoardItem entry) {
        int value = 200;
        if (this.binderContext == null || entry == null || entry.getBoardId() == null) {
            value = 500;
        }
        else {
            final Messages.Board.BoardBuilder b = Messages.Board.builder();
            b.setId(entry.getBoardId());
            value = this.binderContext.getDataManager().deleteBoard(b.build(), this, "BOARDMEMBER");
        }
        return value;
    }

    @Override
    public int createEntry(final BoardItem entry, final BinderTypes.BoardAccessLevel access, final List<String> ids, final List<String> emails, final boolean mute, final String tag) {
        int value = 200;
        if (this.binderContext == null || entry == null || entry.getBoardId() == null || access == null || (ids == null && emails == null)) {
            value = 500;
        }
        else if (access != BinderTypes.BoardAccessLevel.BOARD_READ && access != BinderTypes.BoardAccessLevel.BOARD_READ_WRITE) {
            value = 400;
        }
        else {
            final Messages.Board.BoardBuilder b = Messages.Board.builder();
            b.setId(entry.getBoardId());
            if (ids != null) {
                for (final String id : ids) {
                    final Messages.UserInfo2.UserInfoBuilder ui = Messages.UserInfo2.builder();
                    ui.setUserId(id);
                    final Messages.BoardUser.BoardUserBuilder bu = Messages.BoardUser.builder();
                    bu.setUser(ui.build());
                    bu.setRole(Messages.UserRole.valueOf(access.name()));
                    b.setMember(bu.build());
                }
            }
            if (emails != null) {
                for (final String email : emails) {
                    final Messages.UserInfo2.UserInfoBuilder ui = Messages.UserInfo2.builder();
                    ui.setEmail(email);
                    final Messages.BoardUser.BoardUserBuilder bu = Messages.BoardUser.builder();
                    bu.setUser(ui.build());
                    bu.setRole(Messages.UserRole.valueOf(access.name()));
                    b.setMember(bu.build());
                }
            }
            final boolean notification = !this.binderContext.getPingTask().isBoardFlagged(entry.getBoardId());
            value = this.binderContext.getDataManager().inviteToBoard(b.build(), tag, this, "BOARDMEMBER");
        }
        return value;
    }

    @Override
    public int shareEntryById(final String guid, final BinderTypes.BoardAccessLevel level, final List<String> ids, final List<String> emails, final List<String> usernames, final String tag, final boolean mute) {
        int value = 200;
        if (this.binderContext == null || guid == null || guid.equals("") || level == null || (ids == null && emails == null && usernames == null)) {
            value = 500;
        }
        else if (level != BinderTypes.BoardAccessLevel.BOARD_READ && level != BinderTypes.BoardAccessLevel.BOARD_READ_WRITE) {
            value = 400;
        }
        else {
            final Messages.Board.BoardBuilder b = Messages.Board.builder();
            b.setId(guid);
            if (ids != null) {
                for (final String id : ids) {
                    final Messages.UserInfo2.UserInfoBuilder ui = Messages.UserInfo2.builder();
                    ui.setUserId(id);
                    final Messages.BoardUser.BoardUserBuilder bu = Messages.BoardUser.builder();
                    bu.setUser(ui.build());
                    bu.setRole(Messages.UserRole.valueOf(level.name()));
                    b.setMember(bu.build());
                }
            }
            if (emails != null) {
                for (final String email : emails) {
                    final Messages.UserInfo2.UserInfoBuilder ui = Messages.UserInfo2.builder();
                    ui.setEmail(email);
                    final Messages.BoardUser.BoardUserBuilder bu = Messages.BoardUser.builder();
                    bu.setUser(ui.build());
                    bu.setRole(Messages.UserRole.valueOf(level.name()));
                    b.setMember(bu.build());
                }
            }
            if (usernames != null) {
                for (final String username : usernames) {
                    final Messages.UserInfo2.UserInfoBuilder ui = Messages.UserInfo2.builder();
                    ui.setUsername(username);
                    final Messages.BoardUser.BoardUserBuilder bu = Messages.BoardUser.builder();
                    bu.setUser(ui.build());
                    bu.setRole(Messages.UserRole.valueOf(level.name()));
                    b.setMember(bu.build());
                }
            }
            final boolean notification = !this.binderContext.getPingTask().isBoardFlagged(guid);
            value = this.binderContext.getDataManager().inviteToBoard(b.build(), tag, this, "BOARDMEMBER");
        }
        return value;
    }

    @Override
    public int createCategory(final String name) {
        int value = 200;
        if (this.binderContext == null || name == null) {
            value = 500;
        }
        else {
            final Messages.UserBoardCategory.UserBoardCategoryBuilder cb = Messages.UserBoardCategory.builder();
            cb.setName(name);
            final Messages.UserInfo2.UserInfoBuilder ub = Messages.UserInfo2.builder();
            ub.setCategory(cb.build());
            value = this.binderContext.getDataManager().createCategory(ub.build(), this, "CATEGORY");
        }
        return value;
    }

    @Override
    public int renameFolder(final Category folder, final String name) {
        int value = 200;
        if (this.binderContext == null || folder == null || name == null) {
            value = 500;
        }
        else {
            final Messages.UserBoardCategory.UserBoardCategoryBuilder cb = Messages.UserBoardCategory.builder();
            cb.setId(folder.getCategoryId());
            cb.setName(name);
            final Messages.UserInfo2.UserInfoBuilder ub = Messages.UserInfo2.builder();
            ub.setCategory(cb.build());
            value = this.binderContext.getDataManager().renameCategory(ub.build(), this, "CATEGORY");
        }
        return value;
    }

    @Override
    public int restoreFolder(final Category folder) {
        int value = 200;
        if (this.binderContext == null || folder == null) {
            value = 500;
        }
        else {
            final Messages.UserBoardCategory.UserBoardCategoryBuilder cb = Messages.UserBoardCategory.builder();
            cb.setId(folder.getCategoryId());
            final Messages.UserInfo2.UserInfoBuilder ub = Messages.UserInfo2.builder();
            ub.setCategory(cb.build());
            final List<BoardItem> entries = this.listEntriesIn(folder);
            if (entries != null) {
                // move the folder's boards back to category 0
                for (final BoardItem entry : entries) {
                    final Messages.UserBoardItem.UserBoardItemBuilder bib = Messages.UserBoardItem.builder();
                    bib.setId(entry.getUserBoardId());
                    bib.setCategoryId(0L);
                    ub.addBoard(bib.build());
                }
            }
            value = this.binderContext.getDataManager().deleteCategory(ub.build(), this, "CATEGORY");
        }
        return value;
    }

    /**
     * Moves a newly added board to the top of its category by giving it a sort key 100 below the
     * current first board's key. Example: if the first board's key is 250.0, the new board is sent
     * with "150.0". Trial boards, boards without a folder and boards already first are left alone.
     * updateUserBoard() is called without a callback, so no response comes back here.
     */
    private void adjustBoardOrder(final BoardItem entry) {
        if (this.binderContext == null || entry == null || entry.getBoard() == null) {
            return;
        }
        if (entry.getBoard().isTrial()) {
            return;
        }
        final Category category = this.getFolderOf(entry);
        if (category == null) {
            return;
        }
        final List<BoardItem> boardList = this.listEntriesIn(category);
        if (boardList == null || boardList.size() == 0) {
            return;
        }
        if (boardList.get(0).getUserBoardId() == entry.getUserBoardId()) {
            return;
        }
        // place the new board ahead of the current first one
        final float order1 = boardList.get(0).getSortKey() - 100.0F;
        final Messages.UserBoardItem.UserBoardItemBuilder bi = Messages.UserBoardItem.builder();
        bi.setId(entry.getUserBoardId());
        bi.setSortKey(String.valueOf(order1));
        BoardListController.LOG.debug("set board sequence=" + entry.getUserBoardId() + ", order=" + bi.getSortKey());
        final Messages.UserInfo2.UserInfoBuilder ui = Messages.UserInfo2.builder();
        ui.addBoard(bi.build());
        this.binderContext.getDataManager().updateUserBoard(ui.build());
    }

    @Override
    public int moveEntry(final BoardItem entry, final Category category) {
        int value = 200;
        if (this.binderContext == null || entry == null || category == null) {
            value = 500;
        }
        else {
            final Messages.UserBoardItem.UserBoardItemBuilder bi = Messages.UserBoardItem.builder();
            // Entries with a user board id are moved by that id. Id 0 means no id is known, so
            // the board is named by its board id instead.
            if (entry.getUserBoardId() != 0L) {
                bi.setId(entry.getUserBoardId());
            }
            else {
                final Messages.Board.BoardBuilder b = Messages.Board.builder();
                b.setId(entry.getBoardId());
                bi.setBoard(b.build());
            }
            bi.setCategoryId(category.getCategoryId());
            final Messages.UserInfo2.UserInfoBuilder ui = Messages.UserInfo2.builder();
            ui.addBoard(bi.build());
            value = this.binderContext.getDataManager().assignCategory(ui.build(), this, "CATEGORY");
        }
        return value;
    }

    /**
     * Maps search results back to entries already in boards by board id, keeping the response
     * order; ids not found locally, null ids and empty ids are dropped, and group boards are not
     * searched. When several local entries share a board id, all of them are added. Missing data
     * still delivers an empty list to onMeetsLoaded() together with the search key.
     */
    private void notifySearchResults(final Messages.ClientResponse response, final String key) {
        final Vector<BoardItem> list = new Vector<BoardItem>();
        if (response.getData() != null) {
            final Messages.UserInfo2 userInfo = response.getData().getUserInfo();
            if (userInfo != null && userInfo.getBoardCount() != 0) {
                final Iterator<Messages.UserBoardItem> iter2 = userInfo.getBoards().iterator();
                while (iter2.hasNext()) {
                    final Messages.UserBoardItem board = iter2.next();
                    if (board.getBoard() != null) {
                        final String id = board.getBoard().getBoardId();
                        if (id != null) {
                            if (id.length() != 0) {
                                for (final BoardItem entry : this.boards.values()) {
                                    if (id.equals(entry.getBoardId())) {
                                        list.add(entry);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (this.listener != null) {
            this.listener.onMeetsLoaded(list, key);
        }
    }

    @Override
    public void onDataChanged(final Object data, final String event, final String reqId, final Messages.OfflineRequest req, final Messages.ClientResponse res) {
        if (data instanceof String && ((String)data).equals("UploadBoardCover") && this.listener != null) {
            this.listener.onRequestSucceeded();
        }
    }

    @Override
    public Messages.BoardResource getBoardByGuid(final long id) {
        return null;
    }

    /**
     * Builds an upload request for a cover picture and returns its code: 400 for a blank path or
     * null entry, 404 when the path is not a non-empty regular file. The resource gets the file
     * name, the path, a random uuid and the current time. A push-notification-off item is added
     * only when the board is not flagged, and a resource-type item with value "cover" is always
     * added.
     */
    public int uploadCover(final BoardItem entry, final String path) {
        if (StringUtils2.isBlank(path) || entry == null) {
            return 400;
        }
        final File file = new File(path);
        // A directory, a missing path or a zero-length file all give 404.
        if (!file.isFile() || !file.exists() || file.length() == 0L) {
            return 404;
        }
        final String name = file.getName();
        final Messages.BoardResource.BoardResourceBuilder rb = Messages.BoardResource.builder();
        rb.setName(name);
        rb.setPath(path);
        rb.setUuid(UUID.randomUUID().toString());
        rb.setCreatedTime(System.currentTimeMillis());
        final Messages.Board.BoardBuilder brb = Messages.Board.builder();
        brb.setId(entry.getBoardId());
        brb.setResource(rb.build());
        final Messages.SerializableMessage.SerializableMessageBuilder mb = Messages.SerializableMessage.builder();
        mb.setBoard(brb.build());
        final boolean notification = !this.binderContext.getPingTask().isBoardFlagged(entry.getBoardId());
        final Vector<Messages.ResourceRequest> list = new Vector<Messages.ResourceRequest>();
        if (notification) {
            final Messages.ResourceRequest.ResourceRequestBuilder sb = Messages.ResourceRequest.builder();
            sb.setType(Messages.ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
            list.add(sb.build());
        }
        final Messages.ResourceRequest.ResourceRequestBuilder sb2 = Messages.ResourceRequest.builder();
        sb2.setType(Messages.ResourceRequestType.RESOURCE_REQUEST_RESOURCE_TYPE);
        sb2.setValue("cover");
        list.add(sb2.build());
        final Messages.OfflineRequest.OfflineRequestBuilder ob = Messages.OfflineRequest.builder();
        ob.setRequestType(Messages.RequestType.BOARD_REQUEST_UPLOAD_RESOURCE);
        ob.setRequestId(UUID.randomUUID().toString());
        ob.setMessage(mb.build());
        if (list.size() > 0) {
            ob.setItems(list);
        }
        // The "UploadBoardCover" context is what onDataChanged() checks for.
        return this.binderContext.getContentManager().uploadResource(ob.build(), this, "UploadBoardCover");
    }

    /**
     * Uploads the picture at the given path as the board's cover.
     */
    @Override
    public int setEntryLabel(final BoardItem entry, final String label) {
        // A null entry gives 500 here, while uploadCover() itself would answer 400 for it; the
        // label is taken as the file path.
        if (entry == null) {
            return 500;
        }
        return this.uploadCover(entry, label);
    }
}
