/*
 * Maps each ListItem's type to a row style and binds rows through RowViews, or through BlankRows
 * for type 3.
 */
package com.belrazo.binder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class RowListAdapter
    extends ObjectArrayAdapter<ListItem>
{
  public static final String TAG = RowListAdapter.class.getSimpleName();

  /**
   * Private with no setter in this class, so it stays false and bindRow's branch that clears
   * background and padding is not taken.
   */
  private boolean showDisclosure;

  /**
   * Type 2 is not listed, so it falls through to the plain row.
   */
  @Override
  protected View newView(Context context, int position, ViewGroup parent, int layoutResId)
  {
    View view;

    // view types: 0 top, 1 bottom, 3 blank, 4 spaced, anything else plain
    switch(getItemViewType(position))
    {
      case 0:
        view = RowViews.createTopRow(context);
        break;
      case 1:
        view = RowViews.createBottomRow(context);
        break;
      case 3:
        view = BlankRows.createBlankRow(context);
        break;
      case 4:
        view = RowViews.createSpacedRow(context);
        break;
      default:
        view = RowViews.createPlainRow(context);
        break;
    }

    return view;
  }

  /**
   * Relies on the holder that the create methods stored in the view tag; types other than 3 are
   * cast to RowHolder.
   */
  @Override
  protected void bindView(View view, Context context, int position)
  {
    switch(getItemViewType(position))
    {
      case 3:
        BlankRows.bindBlankRow((BlankRows.BlankRowHolder)view.getTag(), getItem(position));
        break;
      default:
        RowViews.bindRow(view, (RowViews.RowHolder)view.getTag(), getItem(position), showDisclosure);
        break;
    }
  }

  /**
   * Android requires this to be in 0..getViewTypeCount()-1, so every ListItem shown here needs a
   * type from 0 to 4.
   */
  @Override
  public int getItemViewType(int position) {
    return getItem(position).getType();
  }

  /**
   * Five view types cover the values 0–4 that getItemViewType may return.
   */
  @Override
  public int getViewTypeCount() {
    return 5;
  }

  protected RowListAdapter() {
    super(null);
  }
}
