/*
 * Keeps the full feed in a private list and shows only a window of its newest entries through the
 * parent ChatAdapter. The window starts with the last 30 entries, and each loadMore places up to
 * 30 older ones above them. Every change to the visible rows is followed by updateDateSeparators,
 * and additions and removals change the private list and the visible rows together.
 */
package com.belrazo.binder.chat;

import android.content.Context;


import java.util.ArrayList;
import java.util.List;

public class PagedFeedAdapter extends ChatAdapter {

    private List<FeedItem> items = new ArrayList<>();

    public PagedFeedAdapter(Context context) {
        super(context);
    }

    /**
     * A null list is ignored and leaves the current items in place.
     */
    public void replaceItems(List<FeedItem> itemList) {
        if (itemList != null) {
            clearItems();
            items.addAll(itemList);
            updateVisibleItems();
        }
    }

    public void clearItems() {
        items.clear();
        super.clear();
        super.updateDateSeparators();
    }

    /**
     * Matches by reference identity, not by equals.
     */
    public boolean containsEvent(com.belrazo.binder.board.FeedItem event) {
        if (items != null) {
            for (FeedItem item : items) {
                if (item.getEvent() == event) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addItem(FeedItem item) {
        items.add(item);
        super.add(item);
        super.updateDateSeparators();
    }

    /**
     * Matches by reference and walks the private list and the visible rows with the same index.
     */
    public void removeEvent(com.belrazo.binder.board.FeedItem event) {
        for (int i = 0; i < items.size(); i++) {
            if (event == items.get(i).getEvent()) {
                items.remove(i);
            }
            if (i < super.getCount()) {
                if (event == super.getItem(i).getEvent()) {
                    super.remove(super.getItem(i));
                    super.updateDateSeparators();
                }
            }
        }
    }

    /**
     * Example: with 100 items and 30 visible, startPos is 30; since 100 is at least 60, items 40
     * to 69 are inserted at rows 0 to 29. With 50 items and 30 visible, items 0 to 19 are inserted
     * instead.
     */
    public void loadMore() {
        int LOAD_COUNT = 30;
        int startPos = super.getCount();
        if (items.size() < startPos + LOAD_COUNT) {
            for (int i = 0; i < items.size() - startPos; i++) {
                super.insert(items.get(i), i);
            }
        } else {
            for (int i = 0; i < LOAD_COUNT; i++) {
                super.insert(items.get(items.size() - startPos - LOAD_COUNT + i), i);
            }
        }
        super.updateDateSeparators();
    }

    /**
     * Shows all items when there are 30 or fewer. Otherwise it shows only the last 30; for
     * example, 45 items show indices 15 to 44. An empty list adds nothing.
     */
    private void updateVisibleItems() {
        int LOAD_COUNT = 30;
        if (items.size() > 0 && items.size() < LOAD_COUNT + 1) {
            super.addAll(items);
        } else if (items.size() > LOAD_COUNT){
            for (int i = items.size() - LOAD_COUNT; i < items.size(); i++) {
                super.add(items.get(i));
            }
        }
        super.updateDateSeparators();
    }
}
