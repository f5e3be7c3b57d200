/*
 * Adds a string key and a remembered selected item to ObjectArrayAdapter; both are plain fields
 * and do not affect the list or its views here.
 */
package com.belrazo.binder.adapter;

import android.content.Context;

public abstract class KeyedArrayAdapter<T> extends ObjectArrayAdapter<T>
{
  private String key;
  private T selected;

  public KeyedArrayAdapter(Context context) {
    super(context);
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public T getSelected() {
    return selected;
  }

  public void setSelected(T selected) {
    this.selected = selected;
  }
}
