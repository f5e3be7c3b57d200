/*
 * Adds text search to CellListAdapter. On its first run the filter copies the adapter's current
 * items into originalItems. Each run then matches a lowercased query against that full list by
 * title, subtitle or hint, and publishResults replaces the displayed items with the matches.
 * originalItems, items and lock come from FilterableArrayAdapter, and lock guards the copies made
 * from the shared lists.
 */
package com.belrazo.binder.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class SearchableCellAdapter extends CellListAdapter implements Filterable {
    /**
     * No setter is shown, so an empty query keeps every item.
     */
    private boolean showAllOnEmptyQuery = true;

    public SearchableCellAdapter(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {
        // A new filter is returned on every call; its state lives in the adapter's originalItems,
        // not in the filter.
        return new CellFilter();
    }

    /**
     * A filter matching items by title, subtitle or hint
     */
    private class CellFilter extends Filter {

        /**
         * @param item input item to check
         * @param lowercaseCharSequence lower case char sequence that the items is matching
         * @return whether the item matches
         */
        protected boolean matchesQuery(ExtendedListItem item, String lowercaseCharSequence) {
            boolean matches = true;
            // null means basically match all
            if (lowercaseCharSequence == null) {
                matches = true;
            }
            // empty string means display all regarding the configuration showAllOnEmptyQuery
            else if (lowercaseCharSequence.length() == 0) {
                matches = showAllOnEmptyQuery;
            }
            else {
                // Case-insensitive substring match: for example, the query "ma" matches the title
                // "Mail" because "mail" contains "ma". A null field is skipped rather than
                // matched.
                if ((item.title != null && item.title.toString().toLowerCase()
                        .indexOf(lowercaseCharSequence) != -1)
                        || (item.subtitle != null && item.subtitle.toString().toLowerCase()
                                .indexOf(lowercaseCharSequence) != -1)
                        || (item.hint != null && item.hint.toString().toLowerCase()
                                .indexOf(lowercaseCharSequence) != -1)) {
                    matches = true;
                } else {
                    matches = false;
                }
            }
            return matches;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first run keeps the unfiltered list. Later runs filter from that copy rather
            // than from the already filtered items, so widening a query brings items back.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<ExtendedListItem>(items);
                }
            }

            // Do the filtering
            String filterString = prefix == null ? null : prefix.toString().toLowerCase();
            ArrayList<ExtendedListItem> localItems;
            // The snapshot is taken under the lock, so the loop below works on a private copy.
            synchronized (lock) {
                localItems = new ArrayList<ExtendedListItem>(originalItems);
            }
            final int count = localItems.size();
            final ArrayList<ExtendedListItem> newItems = new ArrayList<ExtendedListItem>();

            for (int i = 0; i < count; i++) {
                final ExtendedListItem item = localItems.get(i);
                if (matchesQuery(item, filterString)) {
                    newItems.add(item);
                }
            }

            results.values = newItems;
            results.count = newItems.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // The displayed items become the filtered list, while originalItems keeps the full
            // list for the next query.
            items = (List<ExtendedListItem>) results.values;
            // An empty result calls notifyDataSetInvalidated; any match calls
            // notifyDataSetChanged.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
