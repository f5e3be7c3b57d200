/*
 * List adapter over ExtendedListItem in which each item's getType value selects the row shape: 0
 * top, 1 bottom, 3 header, 4 single, and any other value a plain or borderless row. newView
 * creates the view through RowCellViews, and bindView fills it, either with just the header title
 * or through the RowCellHolder that the creation step left in the view's tag.
 */
package com.belrazo.binder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CellListAdapter extends FilterableArrayAdapter<ExtendedListItem> {
    public static final String TAG = RowListAdapter.class.getSimpleName();

    private boolean hasDivider = false;

    public CellListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {

        // Header views from createHeaderRow carry no holder, so type 3 must be bound separately;
        // the default path casts the tag to RowCellHolder.
        switch (getItemViewType(position)) {
            case 3:
                RowCellViews.bindHeaderTitle(view, getItem(position));
                break;

            default:
                RowCellViews.bindRow(view, (RowCellViews.RowCellHolder) view.getTag(),
                        getItem(position), hasDivider);
                break;
        }

    }

    protected View createSingleRow(Context context, ExtendedListItem item) {
        return RowCellViews.createSingleRow(context);
    }

    private View createTopRow(Context context, ExtendedListItem item) {
        return RowCellViews.createTopRow(context);
    }

    private View createBottomRow(Context context, ExtendedListItem item) {
        return RowCellViews.createBottomRow(context);
    }

    private View createPlainRow(Context context, ExtendedListItem item) {
        // An item that is not visible gets the borderless row, which has no padding and no
        // background.
        return item.isVisible() ? RowCellViews.createPlainRow(context) : RowCellViews
                .createBorderlessRow(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view;
        // Switches on the item's type rather than the viewType parameter; the two agree because
        // getItemViewType returns the same value.
        switch (getItemViewType(position)) {
            case 0:
                view = createTopRow(context, getItem(position));
                break;
            case 1:
                view = createBottomRow(context, getItem(position));
                break;
            case 3:
                view = RowCellViews.createHeaderRow(context);
                break;
            case 4:
                view = createSingleRow(context, getItem(position));
                break;
            default:
                view = createPlainRow(context, getItem(position));
                break;
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // The value must lie from 0 to getViewTypeCount() minus one, as the adapter contract
        // requires. Type 2 has no case of its own and falls to the plain row.
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Five types cover the values 0 through 4.
        return 5;
    }
}
