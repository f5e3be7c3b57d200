/*
 * Backs a contacts list that shows two row kinds: person rows for node types 3 and 4, and rows for
 * node type 5 that use the division layout. newView inflates the layout and caches its child views
 * in a ViewHolder tag. bindView fills that holder and works out each item's index letter, which
 * drives the section headers, the SectionIndexer lookups and sort(). Filtering copies the full
 * list once into originalItems and replaces items with the matches. pushState and popState save
 * and restore snapshots of the visible items on a stack.
 */
package com.belrazo.binder.contacts;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.adapter.FilterableArrayAdapter;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.MXAvatarImageView;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class ContactsAdapter extends FilterableArrayAdapter<ContactItem<?>> implements SectionIndexer {

    /**
     * When true, person rows show a checkbox that reflects the item's selected state; rows already
     * on screen keep their old state until they are bound again.
     */
    private boolean showCheckbox;
    /**
     * When true, person rows get an empty avatar path, so the avatar view only has the item's
     * index key to work from.
     */
    private boolean avatarHidden = false;
    /**
     * Each entry is a copy of items taken by pushState(). popState() restores them last in, first
     * out.
     */
    private Stack<List<ContactItem<?>>> backStack = new Stack<>();

    /**
     * Compares index letters only: "@" sorts before everything, "#" after everything, and items
     * with the same letter compare as equal.
     */
    private Comparator<ContactItem<?>> comparator = new ContactComparator(this);

    public ContactsAdapter(Context context) {
        super(context);
    }

    /**
     * The order depends on index letters that setSectionHeader stores during binding, so items
     * that have not been bound yet sort by whatever letter they already hold.
     */
    public void sort() {
        super.sort(comparator);
    }

    /**
     * Maps node types 3 and 4 to view type 0 and type 5 to view type 1, which matches the count of
     * 2 from getViewTypeCount. Any other node type gives -1.
     */
    @Override
    public int getItemViewType(int position) {
        int ret = -1;
        ContactItem<?> c = (ContactItem<?>) getItem(position);
        switch (c.getNodeType()) {
            case 3:
            case 4:
                ret = 0;
                break;
            case 5:
                ret = 1;
                break;
        }
        return ret;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Person rows take their header letter from the title and type-5 rows from the display name.
     * Any other node type binds nothing.
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        ContactItem<?> c = (ContactItem<?>) super.getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        switch (c.getNodeType()) {
            case 3:
            case 4:
                bindPersonItem(view, c);
                setSectionHeader(c.getTitle(), c, holder, position);
                break;
            case 5:
                bindDivisionItem(view, c);
                setSectionHeader(c.getDisplayName(), c, holder, position);
                break;
        }
    }

    /**
     * Derives the index letter from the first character of text, so text must not be empty or
     * substring throws. A Latin letter is used as is, a CJK ideograph becomes its pinyin initial,
     * and anything else becomes "#". The header is shown only on the first row in its section: for
     * "Adam", "Alice", "Bob", both A rows map to section 65, getPositionForSection(65) returns 0,
     * so only row 0 shows "A".
     */
    private void setSectionHeader(String text, ContactItem<?> c, ViewHolder holder, final int position) {
        String key = text.substring(0, 1).toUpperCase();

        if (key.matches("[A-Z]")) {
            c.setIndexLetter(key.toUpperCase());
        } else if (key.matches("[\u4e00-\u9fa5]+")) {
            String pinyin = ContactItem.pinyinInitial(key);
            c.setIndexLetter(pinyin);
        } else {
            c.setIndexLetter("#");
        }

        // Both lookups read the index letters already stored on the items, so this check relies on
        // earlier rows having been bound first.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.sectionView.setVisibility(View.VISIBLE);
            holder.sectionView.setText(c.getIndexLetter());
        } else {
            holder.sectionView.setVisibility(View.GONE);
        }
    }

    private void bindDivisionItem(View view, ContactItem<?> item) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.nameView.setText(item.getDisplayName());
        holder.avatarView.setAvatarPictureResource(R.drawable.business_directory);
    }

    private void bindPersonItem(View view, ContactItem<?> item) {
        // For node types 3 and 4 the value must be the board's ContactItem, or this cast throws
        // ClassCastException.
        com.belrazo.binder.board.ContactItem c = (com.belrazo.binder.board.ContactItem) item.getValue();
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.nameView.setText(ContactItem.nameOf(c));
        holder.subtitleView.setVisibility(View.VISIBLE);
        holder.subtitleView.setText(c.getAddress());
        holder.subtitleView.setTextColor(Color.BLACK);
        // The avatar, subtitle and checkbox are all reset on every bind, because recycled views
        // keep the state of the row they showed before.
        holder.avatarView.setShapeType(0);
        String uri = "";
        if (!avatarHidden) {
            URI thumbnailUri = c.getThumbnailUri();
            uri = (thumbnailUri != null) ? thumbnailUri.getPath() : "";
        }
        // The index key goes to the avatar alongside the path and is the only input when the path
        // is empty.
        holder.avatarView.setAvatarPicture(uri, ContactItem.getIndexKey(c));
        holder.avatarView.setOnline(c.isAvailable());
        holder.checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.isSelected());
        holder.indicatorView.setImageResource(R.drawable.section_belrazo_contacts);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view = null;
        ContactItem<?> c = (ContactItem<?>) getItem(position);
        ViewHolder holder = new ViewHolder();
        if (c.getNodeType() == 5) {
            view = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.people_list_division_department_item, null);
            holder.sectionView = (TextView) view.findViewById(R.id.catalog);
            holder.nameView = (TextView) view.findViewById(R.id.tv_title);
            holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
            holder.indicatorView = (ImageView) view.findViewById(R.id.iv_disclosure);
            // Removes any click listener from the indicator, so clicks fall through to the row
            // itself.
            holder.indicatorView.setOnClickListener(null);
            /*
             * Font
			 */
            ui.typeface.FontHelper.applyFontFromAsset(context, holder.sectionView, "fonts/ProximaNova-Reg.otf");
        } else {
            view = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.people_list_item, null);
            holder.sectionView = (TextView) view.findViewById(R.id.catalog);
            holder.nameView = (TextView) view.findViewById(R.id.tv_title);
            holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
            holder.indicatorView = (ImageView) view.findViewById(R.id.iv_indicator);
            holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);

            ui.typeface.FontHelper.applyFontFromAsset(context, holder.sectionView, "fonts/ProximaNova-Reg.otf");
            ui.typeface.FontHelper.applyFontFromAsset(context, holder.nameView, "fonts/ProximaNova-Reg.otf");
            ui.typeface.FontHelper.applyFontFromAsset(context, holder.subtitleView, "fonts/ProximaNova-Reg.otf");
        }

        // Registers the view with ViewRecycler, tied to this adapter.
        ViewRecycler.trackView(this, view);
        view.setTag(holder);
        return view;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactsFilter();
        }
        return filter;
    }

    /**
     * Compares the adapter's filterText, not the filter's prefix argument, as a case-insensitive
     * substring using Locale.ENGLISH. It checks the title (display name for type 5), then the
     * alias or name, then the secondary name. For example, filterText "AL" matches the title
     * "Sally" because "sally".indexOf("al") is 1.
     */
    @Override
    protected boolean matches(ContactItem<?> c) {
        if (c == null) {
            return false;
        }
        if (TextUtils.isEmpty(filterText)) {
            return true;
        }

        String title = null;
        if (c.getNodeType() == 5) {
            title = c.getDisplayName();
        } else {
            title = c.getTitle();
        }
        if (TextUtils.isEmpty(title)) {
            return false;
        }

        String matchText = filterText.toString().toLowerCase(Locale.ENGLISH);
        int matchIndex = title.toLowerCase(Locale.ENGLISH).indexOf(matchText);
        if (matchIndex != -1) {
            return true;
        }

        // An empty alias or name ends the search with false, so the secondary name is never
        // checked for that item.
        title = c.getAliasOrName();
        matchIndex = -1;
        if (!TextUtils.isEmpty(title)) {
            matchIndex = title.toLowerCase(Locale.ENGLISH).indexOf(matchText);
        } else {
            return false;
        }
        if (matchIndex != -1) {
            return true;
        }

        String secondaryText = c.getSecondaryName();
        if (!TextUtils.isEmpty(secondaryText)) {
            // The query is lowercased but secondaryText is not, so this step is case-sensitive
            // toward the secondary name.
            matchIndex = secondaryText.indexOf(matchText);
            return matchIndex != -1;
        }
        return false;
    }

    /**
     * Returns the first visible item whose alias or name equals name ignoring case, or null when
     * name is null or nothing matches. Each item's alias or name must be non-null.
     */
    public ContactItem<?> findByName(String name) {
        if (name != null) {
            for (int i = 0; i < getCount(); i++) {
                ContactItem<?> item = (ContactItem<?>) getItem(i);
                if (item.getAliasOrName().toLowerCase().equals(name.toLowerCase())) {
                    return (ContactItem<?>) getItem(i);
                }
            }
        }
        return null;
    }

    /**
     * Ignores null and any item already present. Presence is tested by identity (==), not
     * equals(), in a linear scan.
     */
    @Override
    public void add(ContactItem<?> object) {
        if (object != null) {
            for (int i = 0; i < this.getCount(); i++) {
                if ((ContactItem<?>) getItem(i) == object) {
                    return;
                }
            }
            super.add(object);
        }
    }

    private class ContactsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filtering run snapshots the full list, and every later run filters that
            // snapshot rather than the already-filtered items.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<ContactItem<?>>(items);
                }
            }

            // An empty prefix restores a copy of every original item.
            if (TextUtils.isEmpty(prefix)) {
                ArrayList<ContactItem<?>> list;
                synchronized (lock) {
                    list = new ArrayList<ContactItem<?>>(originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String value = prefix.toString().toLowerCase();
                ArrayList<ContactItem<?>> list;
                synchronized (lock) {
                    list = new ArrayList<ContactItem<?>>(originalItems);
                }
                final int count = list.size();
                final ArrayList<ContactItem<?>> newValues = new ArrayList<ContactItem<?>>();
                for (int i = 0; i < count; i++) {
                    final ContactItem<?> c = list.get(i);
                    if (matches(c)) {
                        newValues.add(c);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        /**
         * Swaps the visible list. An empty result calls notifyDataSetInvalidated instead of
         * notifyDataSetChanged.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (List<ContactItem<?>>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    private static class ViewHolder {
        TextView sectionView;
        MXAvatarImageView avatarView;
        TextView nameView;
        TextView subtitleView;
        ImageView indicatorView;
        CheckBox checkBox;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * The section is a character code, as returned by getSectionForPosition. This returns the
     * first position whose uppercased index letter starts with that character, or -1 if none does.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < super.getCount(); i++) {
            String letter = ((ContactItem<?>) super.getItem(i)).getIndexLetter().toUpperCase();
            char firstChar = letter.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the code of the first character of the stored index letter, for example "B" gives 66
     * and "#" gives 35.
     */
    @Override
    public int getSectionForPosition(int position) {
        ContactItem<?> c = (ContactItem<?>) super.getItem(position);
        return c.getIndexLetter().charAt(0);
    }


    public void setAvatarHidden(boolean avatarHidden) {
        this.avatarHidden = avatarHidden;
    }

    /**
     * Pushes a copy of the visible items, so later changes to items do not affect the saved state.
     */
    public void pushState() {
        if (backStack != null) {
            List<ContactItem<?>> list = new ArrayList<>();
            list.addAll(items);
            backStack.push(list);
        }
    }

    /**
     * Does nothing on an empty stack. Otherwise it replaces the adapter contents with the most
     * recently pushed list.
     */
    public void popState() {
        if (backStack != null) {
            if (!backStack.isEmpty()) {
                super.clear();
                super.addAll(backStack.pop());
            }
        }
    }

    public boolean isStackEmpty() {
        return backStack != null ? backStack.isEmpty() : true;
    }
}
