package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.media.Messages.Todo;

import java.util.List;

/**
 * Base for session controllers; subclasses look up pages, entries and names by id or name, apply
 * updates and keep the roster.
 */
public abstract class AbstractSessionController extends ResourceItem {

    /**
     * Constructor to initialize AbstractSessionController.
     * <p>
     * params: session object
     */
    public AbstractSessionController(BinderSession session) {
        super(session);
    }

    public abstract int findIndexById(long pageId);

    public abstract int deleteReference(PageIdHolder reference);

    public abstract int indexOfEntry(BoardUserProfile feedItem);

    public abstract int indexOfName(String entryName);

    public abstract int indexOfPages(List<PageAssets> pages);

    @Override
    public abstract void clear();

    public abstract void applyUpdate(Todo pageItem);

    /**
     * keepPages tells the merge whether existing pages stay; what each value does is left to the
     * subclass.
     */
    public abstract void mergeResource(Todo pageItem, boolean keepPages);

    public abstract void addItem(FeedItem feedItem);

    /**
     * Roster update takes the view, lookup, listener and user id together so one call can refresh
     * all of them from entries.
     */
    public abstract void applyRosterUpdate(ViewCallback viewCallback, EntityLookup controller,
                          ResponseHandler listener, String userId, List<FeedItem> entries);

    public abstract void setScale(String entryName, float newValue);

    public abstract int findRowForId(long pageId);

    public abstract int findRowForName(String params);

    public abstract List<PageIdHolder> getItems();

    public abstract void removeItem(FeedItem feedItem);

    public abstract int size();

    public abstract PageItem createComment(String plainText);

    public abstract List<FeedItem> getEntries();

    public abstract void removeByName(String Id);

    public abstract void deleteByKey(String presenterUserId);

    /** Deletes the todo on its board, as the board's own delete of a todo does. */
    public int delete() {
        return ((BoardBase2) resolver).deleteTodo(this);
    }

    /** Whether the view is told about a reminder or attachment of the todo: only one that exists. */
    protected boolean shouldShow(Object item) {
        return item != null;
    }
}
