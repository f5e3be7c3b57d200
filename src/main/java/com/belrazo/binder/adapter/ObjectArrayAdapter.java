/*
 * Abstract list adapter over `items` that mutates `backupItems` instead whenever that list is
 * non-null. Every mutator runs under `lock`, then calls notifyDataSetChanged unless notification
 * has been switched off. getCount and getItem read only `items`. Views are recycled through
 * obtainView, and subclasses create them in newView and fill them in bindView.
 */
package com.belrazo.binder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ObjectArrayAdapter<T> extends BaseAdapter
{
  /**
   * The list the adapter reports and displays.
   */
  protected List<T> items = null;
  /**
   * When non-null, every mutator changes this list instead of `items`, so the displayed list does
   * not change until `items` is replaced.
   */
  protected ArrayList<T> backupItems = null;

  /**
   * Protects whichever list a mutator is changing; getCount and getItem read without it.
   */
  protected final Object  lock = new Object();;

  protected LayoutInflater inflater;

  // The resource indicating what views to inflate to display the content of
  // this array adapter in a drop down widget.
  private int dropDownResId;

  private Context context;
  private int layoutResId;

  public ObjectArrayAdapter(Context context) {
    init(context, 0, new ArrayList<T>());
  }

  public ObjectArrayAdapter(Context context, List<T> items) {
    init(context, 0, items);
  }

  /**
   * When false, mutators skip notifyDataSetChanged; the next notifyDataSetChanged call sets it
   * back to true.
   */
  private boolean notifyOnChange = true;

  public void add(T object) {
    synchronized (lock) {
      if (backupItems != null) {
        backupItems.add(object);
      } else {
        items.add(object);
      }
    }
    if (notifyOnChange) notifyDataSetChanged();
  }

  public void addAll(Collection<? extends T> collection) {
    synchronized (lock) {
      if (backupItems != null) {
        backupItems.addAll(collection);
      } else {
        items.addAll(collection);
      }
    }
    if (notifyOnChange) notifyDataSetChanged();
  }

  /**
   * index must lie in 0..size of the list being changed, or List.add throws
   * IndexOutOfBoundsException.
   */
  public void insert(T object, int index) {
    synchronized (lock) {
      if (backupItems != null) {
        backupItems.add(index, object);
      } else {
        items.add(index, object);
      }
    }
    if (notifyOnChange) notifyDataSetChanged();
  }

  public void remove(T object) {
    synchronized (lock) {
      if (backupItems != null) {
        backupItems.remove(object);
      } else {
        items.remove(object);
      }
    }
    if (notifyOnChange) notifyDataSetChanged();
  }

  /**
   * Removes by position, unlike remove(T), which removes the first element equal to the argument.
   */
  public void removeAt(int index) {
    synchronized (lock) {
      if (backupItems != null) {
        backupItems.remove(index);
      } else {
        items.remove(index);
      }
    }
    if (notifyOnChange) notifyDataSetChanged();
  }

  public void clear() {
    synchronized (lock) {
      if (backupItems != null) {
        backupItems.clear();
      } else {
        items.clear();
      }
    }
    if (notifyOnChange) notifyDataSetChanged();
  }

  public void sort(Comparator<? super T> comparator) {
    synchronized (lock) {
      if (backupItems != null) {
        Collections.sort(backupItems, comparator);
      } else {
        Collections.sort(items, comparator);
      }
    }
    if (notifyOnChange) notifyDataSetChanged();
  }

  /**
   * Resetting the flag here means a setNotifyOnChange(false) batch ends at the next notification.
   */
  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    notifyOnChange = true;
  }

  public boolean isNotifyOnChange() {
    return notifyOnChange;
  }

  public void setNotifyOnChange(boolean notifyOnChange) {
    this.notifyOnChange = notifyOnChange;
  }



  /**
   * Both constructors pass 0, so both res ids are equal; the given list is stored without copying,
   * so outside changes to it show up here.
   */
  private void init(Context context, int dropDownResId, List<T> items) {
    this.context = context;
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.dropDownResId = dropDownResId;
    this.layoutResId = dropDownResId;

    this.items = items;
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
   * Ids are positions, so an item's id changes when items before it are inserted or removed.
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
   * newView is called only when there is no recycled view, but bindView runs on every call, so
   * subclasses must reset all content there.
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

  protected abstract View newView(Context context, int position, ViewGroup parent, int layoutResId);
  protected abstract void bindView(View view, Context context, int position);
}
