/*
 * Abstract adapter with a source list `allItems` and a displayed list `filteredItems`. Each
 * mutator changes `allItems` under `lock`, then refresh rebuilds `filteredItems` and reapplies the
 * stored filter text synchronously. Matching and sort order come from the subclass's matches and
 * getComparator. The methods shown here do not call notifyDataSetChanged.
 */
package com.belrazo.binder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FilterableDynamicArrayAdapter<T> extends BaseAdapter {
    /**
     * Displayed list, created in init and rebuilt in place by refresh and applyFilter; getCount,
     * getItem and indexOf all read it.
     */
    public List<T> filteredItems = null;
    /**
     * Source list; the only constructor makes it a new empty ArrayList.
     */
    public List<T> allItems = null;

    protected final Object lock = new Object();;

    protected LayoutInflater inflater;

    // The resource indicating what views to inflate to display the content of
    // this array adapter in a drop down widget.
    private int dropDownResId;

    private Context context;
    private int layoutResId;
    /**
     * Last non-null text given to applyFilter; refresh reapplies it after every mutation.
     */
    private String filterText = null;

    public FilterableDynamicArrayAdapter(Context context) {
        init(context, 0, new ArrayList<T>());
    }

    public void add(T object) {
        synchronized (lock) {
            allItems.add(object);
        }
        refresh();
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            allItems.addAll(collection);
        }
        refresh();
    }

    /**
     * index is a position in allItems, not in the filtered list, and must lie in
     * 0..allItems.size() or List.add throws.
     */
    public void insert(T object, int index) {
        synchronized (lock) {
            allItems.add(index, object);
        }
        refresh();
    }

    public void remove(T object) {
        synchronized (lock) {
            allItems.remove(object);
        }
        refresh();
    }

    public void clear() {
        synchronized (lock) {
            allItems.clear();
        }
        refresh();
    }

    /**
     * Sorts only the filtered list, so the next refresh restores allItems order. An
     * IllegalArgumentException, which Collections.sort can throw for a comparator that breaks its
     * contract, is logged rather than thrown.
     */
    public void sortItems() {
        try {
            Collections.sort(filteredItems, getComparator());
        } catch (IllegalArgumentException e) {
            Logger.logErrorWithThrowable("FilterableDynamicArrayAdapter", "sort()", e);
        }
    }

    /**
     * The copy and the filter run under one lock, so other mutators cannot change allItems halfway
     * through the rebuild.
     */
    public void refresh() {
        synchronized (lock) {
            filteredItems.clear();
            filteredItems.addAll(allItems);
            applyFilter(filterText);
        }
    }

    /**
     * filteredItems starts as a separate copy of the given list, so later changes to allItems show
     * only after refresh. With a null context, nothing is assigned.
     */
    private void init(Context context, int dropDownResId, List<T> items) {
        if (context == null) {
            return;
        }
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dropDownResId = dropDownResId;
        this.layoutResId = dropDownResId;

        allItems = items;
        filteredItems = new ArrayList<T>();
        if (allItems != null) {
            filteredItems.addAll(allItems);
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public T getItem(int position) {
        return filteredItems.get(position);
    }

    /**
     * Returns a position in the filtered list, which can differ from the item's position in
     * allItems.
     */
    public int indexOf(T object) {
        return filteredItems.indexOf(object);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, layoutResId);
    }

    /**
     * bindView runs for new and recycled views alike, so it has to overwrite any old content.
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
     * Returns without change when both old and new text are empty, or when the new text is null
     * (the stored text is kept). Otherwise it stores the text and rebuilds from allItems. For
     * example, with a prefix-testing matches, [a1, b2, a3] and "a" leave [a1, a3]. An empty string
     * after a non-empty one is still passed to matches.
     */
    public void applyFilter(String filterText) {
        if (TextUtils.isEmpty(this.filterText) && TextUtils.isEmpty(filterText)) {
            return;
        }

        if (filterText == null) {
            return;
        }

        this.filterText = filterText;
        List<T> itemsRemove = new ArrayList<T>();

        filteredItems.clear();
        filteredItems.addAll(allItems);

        // Failing items are collected first and removed afterwards, because removing from a list
        // while looping over it with for-each throws ConcurrentModificationException.
        for (T item : filteredItems) {
            if (!matches(item, filterText)) {
                itemsRemove.add(item);
            }
        }

        filteredItems.removeAll(itemsRemove);
    }

    protected abstract View newView(Context context, int position, ViewGroup parent, int layoutResId);

    protected abstract void bindView(View view, Context context, int position);

    public abstract boolean matches(T obj, String filterText);

    /**
     * Used only by sortItems.
     */
    protected abstract Comparator<? super T> getComparator();

}
