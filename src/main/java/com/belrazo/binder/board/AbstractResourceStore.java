/*
 * Declares, without implementing, the operations a concrete store must supply over board items and
 * categories: joining and leaving boards, creating, renaming, moving, sharing, restoring, purging
 * and deleting entries and folders, and listing entries and folders. Most operations return an
 * int, while lookups return lists or a single Category. The session reaches UserInfoBase through
 * the constructor, and subclasses also take on the board, response and binder listener interfaces.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;

import com.belrazo.binder.resource.BinderListener;

import java.util.List;

public abstract class AbstractResourceStore extends UserInfoBase implements com.belrazo.binder.connection.BoardListener, ResponseHandler, BinderListener
{
    public AbstractResourceStore(BinderSession session) {
        super(session);
    }

    public abstract int leaveBoardById(String id);

    public abstract int createCategory(String name);

    public abstract int purgeEntry(BoardItem item);

    public abstract int joinBoardById(String id);

    public abstract int restoreFolder(Category category);



    /**
     * Single-argument restore; the overload that follows also takes a name and is chosen only when
     * a name is passed.
     */
    public abstract int restoreEntry(BoardItem item);

    /** Duplicates the board under the new name (DUPLICATEBOARD). */
    public abstract int restoreEntry(BoardItem item, String name);

    public abstract List<BoardItem> listAllEntries();

    public abstract int deleteById(String id);

    public abstract int countEntries(Category category);

    public abstract int setEntryLabel(BoardItem item, String label);

    public abstract int deleteEntry(BoardItem item);

    public abstract void addListener(MeetBoardCallback callback);

    public abstract List<BoardItem> listEntriesIn(Category category);

    public abstract List<Category> listFolders();

    public abstract Category getFolderOf(BoardItem item);

    public abstract int renameEntryById(String id, String name);

    /**
     * Grants access at one level to recipients given in three forms at once (emails, user ids and
     * team ids), with a message and a flag saying whether to notify.
     */
    public abstract int shareEntryById(String id, BinderTypes.BoardAccessLevel accessLevel, List<String> emails, List<String> userIds, List<String> teamIds, String message, boolean notify);

    public abstract int deleteEntryById(String id);

    public abstract int renameFolder(Category category, String name);

    public abstract int renameEntry(BoardItem item, String name);

    public abstract int createEntry(BoardItem item, BinderTypes.BoardAccessLevel accessLevel, List<String> emails, List<String> userIds, boolean notify, String message);

    public abstract int moveEntry(BoardItem item, Category category);
}
