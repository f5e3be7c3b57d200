/*
 * Builds list rows from the row_simple_text layout. The row variants differ only in outer padding
 * and background drawable (top, bottom, single, or none). Each create method stores a RowHolder of
 * the row's child views in the view tag, and bindRow later reads that holder to fill a new or
 * recycled row from a ListItem. Because rows are recycled, bindRow sets text, colour and indicator
 * visibility on every call.
 */
package com.belrazo.binder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.R;

public class RowViews
{
  /**
   * Caches child views found once in bindHolder so binding does not search the layout again; value
   * may be null, which setValue checks.
   */
  public static class RowHolder
  {
    public TextView title;
    public TextView value;
    public View disclosure;

    public void setValue(CharSequence value)
    {
      if (this.value != null)
      {
        this.value.setText(value);
        this.value.setTextColor(Color.rgb(33, 63, 125));
      }
    }
  }

  /**
   * Only left and right padding are replaced, by row_cell_padding when paddingResId is 0; top and
   * bottom keep the row's own values. For example, a top row padded (p, p, p, 0) keeps top p and
   * bottom 0.
   */
  private static void applyPadding(Context context, View row, int paddingResId)
  {
    int padding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);

    if (paddingResId != 0)
    {
      padding = context.getResources().getDimensionPixelSize(paddingResId);
    }

    int bottomPadding = row.getPaddingBottom();
    int topPadding = row.getPaddingTop();

    row.setPadding(padding, topPadding, padding, bottomPadding);
  }


  public static void bindRow(
      View row,
      RowHolder holder,
      ListItem item,
      boolean showDisclosure)
  {
    Context context = row.getContext();
    // A padding resource id of 0 gives the default padding.
    applyPadding(context, row, 0);
    if (item.getTitle() != null)
    {
      holder.title.setText(item.getTitle());

      View disclosure = holder.disclosure;

      // This runs after applyPadding above and overrides it with zero padding and no background.
      if (showDisclosure)
      {
        row.setBackgroundDrawable(null);
        row.setPadding(0, 0, 0, 0);
      }

      if (item.isChecked())
      {
        disclosure.setVisibility(View.VISIBLE);
      }
      else
      {
        disclosure.setVisibility(View.GONE);
      }
    }
    // Reset on every bind so a recycled row does not keep an older colour.
    holder.title.setTextColor(Color.rgb(0, 0, 0));

    // A non-zero resource id wins over the title text set above.
    if (item.getResId() != 0)
    {
      holder.title.setText(item.getResId());
    }
    else
    {
      holder.title.setText(item.getTitle());
    }

    // A null subtitle clears the old value text on recycled rows.
    if(item.getSubtitle() != null)
    {
      holder.setValue(item.getSubtitle());
    }
    else
    {
      holder.setValue("");
    }

    // This runs last and decides visibility: an unchecked item gets INVISIBLE here, replacing the
    // GONE set above, so the indicator's space is kept.
    if (!item.isChecked())
    {
      holder.disclosure.setVisibility(View.INVISIBLE);
    }
    else
    {
      holder.disclosure.setVisibility(View.VISIBLE);
    }

  }


  /**
   * No top padding, so it joins the row above it visually; the other three sides use
   * row_cell_padding.
   */
  public static View createBottomRow(Context context)
  {
    LayoutInflater inflater = LayoutInflater.from(context);
    View row = inflater.inflate(R.layout.row_simple_text, null);

    View rowLayout = row.findViewById(R.id.layout_row_simple_text);

    int padding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
    row.setPadding(padding, 0, padding, padding);

    rowLayout.setBackgroundResource(R.drawable.input_bottom);


    bindHolder(row);
    return row;
  }

  /**
   * Uses the single-row background plus 20-pixel top and bottom margins; the values are raw
   * pixels, not density-scaled.
   */
  public static View createSpacedRow(Context context)
  {
    View row = createRow(context, true);

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(0, 20, 0, 20);

    row.setLayoutParams(layoutParams);
    return row;
  }

  public static View createTopRow(Context context) {
    return createRow(context, false);
  }

  /**
   * Pads the top and sides but not the bottom; single picks the stand-alone background, otherwise
   * the top-row background.
   */
  private static View createRow(Context context, boolean single) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View row = inflater.inflate(R.layout.row_simple_text, null);

    View rowLayout = row.findViewById(R.id.layout_row_simple_text);

    int padding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
    row.setPadding(padding, padding, padding, 0);

    if (single)
    {
      rowLayout.setBackgroundResource(R.drawable.input_single);
    }
    else
    {
     rowLayout.setBackgroundResource(R.drawable.input_top);
    }

    bindHolder(row);
    return row;
  }

  /**
   * Keeps the layout's own padding and background.
   */
  public static View createPlainRow(Context context)
  {
    LayoutInflater inflater = LayoutInflater.from(context);
    View row = inflater.inflate(R.layout.row_simple_text, null);

    bindHolder(row);
    return row;
  }

  /**
   * The tag must be set here before bindRow runs, because RowListAdapter casts view.getTag() to
   * RowHolder.
   */
  private static void bindHolder(View row)
  {
    RowHolder rowHolder = new RowHolder();
    rowHolder.title = (TextView) row.findViewById(R.id.tv_row_simple_text);
    rowHolder.value = (TextView) row.findViewById(R.id.tv_row_provided_value);
    rowHolder.disclosure = row.findViewById(R.id.iv_disclosure_row_simple_text);
    row.setTag(rowHolder);
  }


}
