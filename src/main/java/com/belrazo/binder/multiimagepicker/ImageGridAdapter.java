/*
 * Feeds a photo grid from a media cursor: each cell shows the file in the _data column as a square
 * thumbnail loaded by Picasso, and selected cells are dimmed with a tick. Selection lives in
 * selectedPaths, keyed by cursor position and filled by the owning activity's click handler. As
 * the grid's scroll listener, the adapter stops reading paths while the list moves and rebinds
 * every cell once scrolling stops.
 */
package com.belrazo.binder.multiimagepicker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.belrazo.binder.R;
import com.belrazo.binder.loader.UriScheme;
import com.belrazo.binder.util.ViewRecycler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ImageGridAdapter extends CursorAdapter implements AbsListView.OnScrollListener {
    public static final String TAG = ImageGridAdapter.class.getSimpleName();
    private final DisplayMetrics metrics;
    private final int thumbSize;
    /**
     * Static, so all instances share it and each new adapter's constructor replaces it.
     */
    private static LayoutInflater inflater;
    private final int dataColumn;
    private boolean idle = true;
    /**
     * Maps position to path for the chosen images; the positions hold only while the same cursor
     * is in use.
     */
    public HashMap<Integer, String> selectedPaths;

    @Override
    public Object getItem(final int n) {
        return getPath(n);
    }

    public ImageGridAdapter(final Activity activity, final Cursor cursor) {
        super(activity, cursor);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataColumn = cursor.getColumnIndex("_data");
        selectedPaths = new HashMap<>();
        metrics = activity.getResources().getDisplayMetrics();
        // Cells are 110dp square converted to pixels, e.g. 275 at a density of 2.5.
        thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110.0f, activity.getResources().getDisplayMetrics());
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        String string = "";
        // While scrolling the path stays empty, which skips the column read for cells that fly
        // past; the switch back to idle calls notifyDataSetChanged, so these cells bind again with
        // real paths.
        if (idle) {
            string = cursor.getString(dataColumn);
        }
        viewHolder.thumb.setTag(string);
        // The tick tag holds the row position that the cell shows.
        viewHolder.tick.setTag(cursor.getPosition());
        Picasso.with(context).load(UriScheme.FILE.wrap(string)).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).resize(thumbSize, thumbSize).centerCrop().into(viewHolder.thumb);
        if (selectedPaths.containsKey(cursor.getPosition())) {
            viewHolder.thumb.setAlpha(0.5f);
            viewHolder.tick.setVisibility(View.VISIBLE);
        } else {
            viewHolder.thumb.setAlpha(1.0f);
            viewHolder.tick.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder {
        public ImageView thumb;
        public ImageView tick;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
        // Inflated without a parent, so the layout_ params on the layout's root are not applied.
        final View inflate = inflater.inflate(R.layout.adapter_select_photos, null);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.thumb = (ImageView) inflate.findViewById(R.id.imageViewThumb);
        viewHolder.tick = (ImageView) inflate.findViewById(R.id.imageViewTick);
        inflate.setTag(viewHolder);
        // Registers the view under this adapter; the activity's onDestroy passes the same adapter
        // to ViewRecycler.releaseViews.
        ViewRecycler.trackView(this, inflate);

        return inflate;
    }

    /**
     * Moves the adapter's cursor to position before reading; for an out-of-range position
     * moveToPosition returns false and getString throws.
     */
    public String getPath(final int position) {
        final Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(dataColumn);
    }

    @Override
    public void onScroll(final AbsListView absListView, final int n, final int n2, final int n3) {
    }

    @Override
    public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                idle = true;
                notifyDataSetChanged();
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                idle = false;
                break;
            }
        }
    }

    /**
     * Copies the chosen paths in HashMap order, which is not the order they were picked in.
     */
    public ArrayList<String> getSelectedPaths() {
        final ArrayList<String> list = new ArrayList<String>();
        final Iterator<String> iterator = selectedPaths.values().iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

    public boolean hasSelection() {
        return selectedPaths.size() > 0;
    }
}
