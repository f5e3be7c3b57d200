/*
 * Abstract adapter that shows `items` and keeps the unfiltered list in `originalItems`. Each
 * mutator changes both lists under `lock` and then notifies unless notification is switched off.
 * ItemFilter copies `items` into `originalItems` the first time it runs. It then publishes a
 * filtered copy by replacing `items`. The match test reads the stored filterText, not the
 * constraint, so setFilterText comes before applyFilter. Views are recycled through obtainView,
 * and subclasses create them in newView and fill them in bindView.
 */
package com.belrazo.binder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * The displayed list; publishResults replaces it with a new list on each filter run, so
     * references to an older list go stale.
     */
    public List<T> items = null;
    /**
     * Full unfiltered list; null until the first filter run copies `items`, and while null the
     * mutators change only `items`.
     */
    public ArrayList<T> originalItems = null;

    /**
     * Guards both lists, because performFiltering copies them on a worker thread while mutators
     * run on the caller's thread.
     */
    public final Object lock = new Object();;

    protected LayoutInflater inflater;

    // The resource indicating what views to inflate to display the content of
    // this array adapter in a drop down widget.
    private int dropDownResId;

    private Context context;
    private int layoutResId;

    public FilterableArrayAdapter(Context context) {
        init(context, 0, new ArrayList<T>());
    }

    public FilterableArrayAdapter(Context context, List<T> items) {
        init(context, 0, items);
    }

    /**
     * When false, mutators skip notifyDataSetChanged; the next notifyDataSetChanged call sets it
     * back to true.
     */
    private boolean notifyOnChange = true;

    protected Filter filter;

    /**
     * Text that matches() tests against; null or empty lets every item through.
     */
    protected CharSequence filterText;

    public CharSequence getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    /**
     * Case-insensitive prefix test on toString using English lowercasing; with filterText "ap",
     * "Apple" and "apricot" match but "Grape" does not. An empty filter matches everything, and an
     * empty toString matches nothing.
     */
    protected boolean matches(T obj) {

        if (TextUtils.isEmpty(this.filterText)) {
            return true;
        }

        if (TextUtils.isEmpty(obj.toString())) {
            return false;
        }

        return obj.toString().toLowerCase(Locale.ENGLISH)
                .startsWith(this.filterText.toString().toLowerCase(Locale.ENGLISH));
    }

    /**
     * The new item is always kept in the full list but joins the visible list only if it passes
     * the current filter.
     */
    public void add(T object) {
        synchronized (lock) {
            if (originalItems != null) {
                originalItems.add(object);
            }
            if (items != null && matches(object)) {
                items.add(object);
            }
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Filter.filter runs performFiltering on a worker thread and later calls publishResults on the
     * UI thread, so `items` changes asynchronously after this returns.
     */
    public void applyFilter() {
        Filter filter = getFilter();
        if (filter != null) {
            filter.filter(this.filterText);
        }
    }

    /**
     * Unlike add, the whole collection goes into `items` without a match test, so it stays visible
     * until the next filter run.
     */
    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            if (originalItems != null) {
                originalItems.addAll(collection);
            }
            if (items != null) {
                items.addAll(collection);
            }
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    public void remove(T object) {
        synchronized (lock) {
            if (originalItems != null) {
                originalItems.remove(object);
            }
            if (items != null) {
                items.remove(object);
            }
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    public void clear() {
        synchronized (lock) {
            if (originalItems != null) {
                originalItems.clear();
            }
            if (items != null) {
                items.clear();
            }
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (lock) {
            if (originalItems != null) {
                Collections.sort(originalItems, comparator);
            }
            if (items != null) {
                Collections.sort(items, comparator);
            }
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Resetting the flag here means setNotifyOnChange(false) only holds until the next
     * notification.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    /**
     * Both constructors pass 0, so getView and getDropDownView hand the same layout id to newView;
     * the given list is kept as is, not copied.
     */
    private void init(Context context, int dropDownResId, List<T> items) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dropDownResId = dropDownResId;
        this.layoutResId = dropDownResId;

        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    public int indexOf(T object) {
        return items.indexOf(object);
    }

    /**
     * Ids are positions, so an item's id changes when filtering moves it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, layoutResId);
    }

    /**
     * newView is called only when there is no recycled view, but bindView runs for every call, so
     * bindView has to overwrite everything a recycled view may still show.
     */
    private View obtainView(int position, View convertView, ViewGroup parent, int layoutResId) {
        View view;

        if (convertView == null) {
            view = newView(context, position, parent, layoutResId);
        } else {
            view = convertView;
        }

        bindView(view, context, position);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, dropDownResId);
    }

    /**
     * One ItemFilter is created on first use and reused for every later call.
     */
    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new ItemFilter();
        return filter;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent,
            int layoutResId);

    protected abstract void bindView(View view, Context context, int position);

    private class ItemFilter extends Filter {
        /**
         * Runs on a worker thread. Both branches return a fresh copy of originalItems, so later
         * changes to either list do not affect the published result.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<T> filterList;

            // First run only: the current `items` become the full list, so it survives when
            // publishResults replaces `items`.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<T>(items);
                }
            }

            // A non-empty constraint only selects this branch; matches() uses filterText. For
            // example, [Apple, apricot, Banana] with filterText "ap" gives [Apple, apricot] and a
            // count of 2.
            if ((constraint != null && constraint.length() != 0)) {

                synchronized (lock) {
                    filterList = new ArrayList<T>(originalItems);
                }

                final int count = filterList.size();
                final ArrayList<T> newValues = new ArrayList<T>();

                // The loop walks the copy made under the lock, so add or remove calls during
                // filtering do not disturb the iteration.
                for (int i = 0; i < count; i++) {
                    T value = filterList.get(i);
                    String valueText = value.toString();

                    if (matches(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {

                synchronized (lock) {
                    filterList = new ArrayList<T>(originalItems);
                }

                results.values = filterList;
                results.count = filterList.size();
            }
            return results;
        }

        /**
         * Runs on the UI thread. An empty result calls notifyDataSetInvalidated instead of
         * notifyDataSetChanged.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
