/*
 * List adapter for BoardItems. It sorts items newest first through ContactDateComparator and
 * filters them by a case-insensitive substring of the board title. It owns the two Time objects
 * the comparator writes into, and a scrolling flag that row binders and the scroll listener share.
 * newView and bindView here produce no rows, so subclasses supply them. On its first run the
 * filter copies the full item list into originalItems, and every later filtering pass works from
 * that snapshot.
 */
package com.belrazo.binder.member;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.adapter.FilterableArrayAdapter;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactListAdapter extends FilterableArrayAdapter<BoardItem> {
    private boolean scrolling = false;
    /**
     * Package-private scratch values, overwritten by ContactDateComparator on each comparison.
     */
    Time firstTime = new Time();
    Time secondTime = new Time();
    private Comparator<BoardItem> sortComparator = new ContactDateComparator(this);

    /**
     * Cached row views, stored as a row's tag. SelectBinderAdapter fills only image and title.
     */
    public class ViewHolder {
        public RoundedImageView image;
        public TextView title;
        public TextView subtitle;
        public ImageView icon;
        public RoundedImageView imageView;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView accessoryView;
    }

    public ContactListAdapter(Context context) {
        super(context);
    }

    public void sort() {
        super.sort(sortComparator);
    }

    @Override
    public int getViewTypeCount() {
        // Template items return view type 1 and all other items return 0. Both values stay below
        // this count, as ListView requires.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        BoardItem item = super.getItem(position);
        // A null item falls back to the ordinary row type.
        if (item == null) {
            return 0;
        }
        return item.isTemplate() ? 1 : 0;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards, so every search shares a single filter
        // and its snapshot.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    @Override
    protected boolean matches(BoardItem contact) {
        boolean isMatched = true;
        String title = BinderHelper.getBoardTitle(contact);
        if (TextUtils.isEmpty(title)) {
            isMatched = false;
        } else if (!TextUtils.isEmpty(filterText)) {
            int dashIndex = title.toLowerCase(Locale.ENGLISH).indexOf(filterText.toString().toLowerCase(Locale.ENGLISH));
            isMatched = (dashIndex != -1);
        }
        return isMatched;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int inflator) {
        return null;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
    }

    private class ContactFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // The full list is captured only once. Narrowing a search and then widening it
            // therefore brings back items that an earlier pass removed.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<BoardItem>(items);
                }
            }

            // An empty constraint returns a copy of the whole snapshot, not the current filtered
            // items.
            if (charSequence == null || charSequence.length() == 0) {
                ArrayList<BoardItem> tmpList;

                synchronized (lock) {
                    tmpList = new ArrayList<BoardItem>(originalItems);
                }

                results.values = tmpList;
                results.count = tmpList.size();
                return results;
            }

            String prefixStr = charSequence.toString().toLowerCase();
            ArrayList<BoardItem> originalList;

            // The snapshot is copied under the lock so that the loop below works on a stable list.
            synchronized (lock) {
                originalList = new ArrayList<BoardItem>(originalItems);
            }

            final int originalCount = originalList.size();
            final ArrayList<BoardItem> newValues = new ArrayList<BoardItem>();

            for (int i = 0; i < originalCount; i++) {
                BoardItem e = originalList.get(i);
                // Matching reads the adapter's filterText field, set through setFilterText, rather
                // than the constraint passed to this method.
                if (matches(e)) {
                    newValues.add(e);
                }
            }
            results.values = newValues;
            results.count = newValues.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list replaces items. An empty result invalidates the data set; any
            // other result only notifies a change.
            items = (List<BoardItem>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
