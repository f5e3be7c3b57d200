/*
 * Row model with title and subtitle text, an optional string resource id, a checked flag, a view
 * type and an arbitrary data object.
 */
package com.belrazo.binder.adapter;

public class ListItem
{
  /**
   * No setter here, so it stays 0 unless a subclass sets it; RowViews shows this resource instead
   * of the title when it is non-zero.
   */
  protected int resId;
  private int index = 0;
  protected CharSequence subtitle;
  protected CharSequence title;
  protected boolean checked;

  protected int type;

  protected Object data;

  public ListItem()
  {
  }

  /**
   * This constructor starts checked as true, while the no-argument one leaves it false;
   * RowListAdapter uses type as the view type, so it must be in 0–4 there.
   */
  public ListItem(final CharSequence title, final CharSequence subtitle, final int type)
  {
    this.title = title;
    this.subtitle = subtitle;
    this.checked = true;
    this.type = type;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public CharSequence getSubtitle()
  {
    return subtitle;
  }

  public CharSequence getTitle()
  {
    return title;
  }

  public int getResId()
  {
    return resId;
  }

  public void setTitle(CharSequence title) {
    this.title = title;
  }

  public boolean isChecked()
  {
    return checked;
  }

  public void setChecked(final boolean checked)
  {
    this.checked = checked;
  }

  public int getType()
  {
    return type;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public Object getData() {
    return data;
  }
}
