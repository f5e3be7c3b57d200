/*
 * Background filter for the timeline adapter: performFiltering builds a new list from the
 * adapter's original items, and publishResults installs it as the adapter's items. Copies of the
 * shared lists are taken under the adapter's lock, and the scanning runs on those copies outside
 * it. An empty constraint selects items by filterType; any other constraint keeps the items for
 * which adapter.matchesFilter returns true.
 */
package com.belrazo.binder.timeline;

import android.widget.Filter;

import com.belrazo.binder.board.BoardItem;

import java.util.ArrayList;
import java.util.List;

class ItemFilter extends Filter {
    final TimelineAdapter adapter;

    ItemFilter(TimelineAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // On the first filtering the current items are snapshotted as originalItems; every later
        // run starts from that snapshot, not from the filtered list.
        if (this.adapter.originalItems == null) {
            synchronized (this.adapter.lock) {
                this.adapter.originalItems = new ArrayList(this.adapter.items);
            }
        }
        if (constraint == null || constraint.length() == 0) {
            // Type 0 keeps everything, type 1 keeps items reporting isReady, type 2 keeps items
            // whose new count is above zero; null entries are dropped by types 1 and 2 but kept by
            // type 0.
            if (this.adapter.filterType == 0) {
                List list;
                synchronized (this.adapter.lock) {
                    list = new ArrayList(this.adapter.originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else if (this.adapter.filterType == 1) {
                List list;
                synchronized (this.adapter.lock) {
                    list = new ArrayList<>(this.adapter.originalItems);
                }
                int size = list.size();
                ArrayList favorites = new ArrayList();
                for (int i = 0; i < size; i++) {
                    BoardItem item = (BoardItem) list.get(i);
                    if (item != null && item.isReady()) {
                        favorites.add(item);
                    }
                }
                results.values = favorites;
                results.count = favorites.size();
            } else if (this.adapter.filterType == 2) {
                List list;
                synchronized (this.adapter.lock) {
                    list = new ArrayList(this.adapter.originalItems);
                }
                int size = list.size();
                ArrayList unread = new ArrayList();
                for (int i = 0; i < size; i++) {
                    BoardItem item = (BoardItem) list.get(i);
                    if (item != null && item.getNewCount() > 0) {
                        unread.add(item);
                    }
                }
                results.values = unread;
                results.count = unread.size();
            }
        } else {
            List list;
            synchronized (this.adapter.lock) {
                list = new ArrayList(this.adapter.originalItems);
            }
            int size = list.size();
            ArrayList newValues = new ArrayList();
            for (int i = 0; i < size; i++) {
                BoardItem item = (BoardItem) list.get(i);
                // The constraint itself is not passed on; matchesFilter decides from the adapter's
                // own state, whatever the filter type.
                if (this.adapter.matchesFilter(item)) {
                    newValues.add(item);
                }
            }
            results.values = newValues;
            results.count = newValues.size();
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        this.adapter.items = (List) results.values;
        // An empty result notifies invalidation rather than change; AdapterObserver handles both
        // by reposting the count and updating the title.
        if (results.count > 0) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter.notifyDataSetInvalidated();
        }
    }
}
