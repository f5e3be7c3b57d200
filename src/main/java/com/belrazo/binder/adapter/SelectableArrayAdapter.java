/*
 * Abstract list adapter that keeps a checked flag for each position in a SparseBooleanArray.
 * Toggling, checking all and clearing call notifyDataSetChanged. The list mutators neither notify
 * nor shift the flags. Views are created in newView and filled in bindView by subclasses.
 */
package com.belrazo.binder.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Deprecated
public abstract class SelectableArrayAdapter<T> extends BaseAdapter implements ListAdapter
{
  protected List<T> items = new ArrayList<T>();
  protected Context context;
  /**
   * Keyed by list position; a position never set reads as false.
   */
  protected SparseBooleanArray checkedStates;

  public SelectableArrayAdapter(Context context) {
    this.context = context;

    checkedStates = new SparseBooleanArray();
  }

  public Context getContext() {
    return context;
  }

  /**
   * For example, toggle(2) on a fresh adapter sets position 2 to true, and a second call sets it
   * back to false.
   */
  public void toggle(int index) {
    boolean checked = checkedStates.get(index);
    checkedStates.put(index, !checked);

    super.notifyDataSetChanged();
  }

  /**
   * Clearing first drops any flags at positions beyond the current size.
   */
  public void checkAll() {
    checkedStates.clear();

    for (int i = 0; i < items.size(); i++) {
      checkedStates.put(i, true);
    }

    super.notifyDataSetChanged();
  }

  /**
   * Only positions below the list size are counted, so leftover flags at higher positions are
   * ignored; for example, flags at 0 and 5 on a 3-item list count 1.
   */
  public int getCheckedCount() {
    int count = 0;

    for (int i = 0; i < items.size(); i++) {
      if (checkedStates.get(i)) {
        count++;
      }
    }

    return count;
  }

  /**
   * An empty list returns false even though no item is unchecked.
   */
  public boolean isAllChecked() {
    return !items.isEmpty() && getCheckedCount() == items.size();
  }

  public void clearChecked() {
    checkedStates.clear();
    super.notifyDataSetChanged();
  }

  /**
   * Returns items in position order; the local list shadows the field of the same name.
   */
  public List<T> getCheckedItems() {
    List<T> items = new ArrayList<T>();

    for (int i = 0; i < this.items.size(); i++) {
      if (checkedStates.get(i)) {
        items.add(this.items.get(i));
      }
    }

    return items;
  }

  public ArrayList<Integer> getCheckedPositions() {
    ArrayList<Integer> items = new ArrayList<Integer>();

    for (int i = 0; i < this.items.size(); i++) {
      if (checkedStates.get(i)) {
        items.add(i);
      }
    }

    return items;
  }

  /**
   * Returning false makes the list ask isEnabled for each position, which BaseAdapter answers
   * true.
   */
  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public int getCount() {
    return items != null ? items.size() : 0;
  }

  /**
   * Out-of-range positions return null instead of throwing.
   */
  @Override
  public T getItem(int position) {
    if (position < 0 || position >= getCount()) {
      return null;
    } else {
      return items != null ? items.get(position) : null;
    }
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isEmpty() {
    return items.isEmpty();
  }

  /**
   * Checked flags are not shifted: after removeAt(0), a flag set for position 1 applies to the
   * item that was at position 2. No change notification is sent.
   */
  public void removeAt(int position) {
    items.remove(position);
  }

  public void insert(int position, T item) {
    items.add(position, item);
  }

  public void add(T item) {
    items.add(item);
  }

  public void addAll(Collection<T> items) {
    if (items != null)
      this.items.addAll(items);
  }

  public void clear() {
    items.clear();
  }

  /**
   * newView runs only without a recycled view, while bindView runs every time, so bindView must
   * reset all content.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View layout;

    if (convertView == null) {
      layout = newView(context, position, parent);
    } else {
      layout = convertView;
    }

    bindView(layout, context, position);

    return layout;
  }

  protected abstract View newView(Context context, int position, ViewGroup parent);
  protected abstract void bindView(View view, Context context, int position);
}
