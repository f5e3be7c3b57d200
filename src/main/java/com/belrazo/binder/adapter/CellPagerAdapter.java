/*
 * Splits a flat list of int pairs (an icon resource and a label resource) into pages, one
 * GridCellAdapter per page, with two grid rows per page. The constructor copies the data and
 * builds every page up front. computeColumns derives the column count from the screen width and
 * stores the columns and width fields. instantiateItem later inflates a GridView for each page
 * using those fields and the shared click listener. Each page uses the same indicator icon through
 * ItemIndexProvider.
 */
package com.belrazo.binder.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrazo.binder.R;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.widget.ItemIndexProvider;

import java.util.ArrayList;
import java.util.List;

public class CellPagerAdapter extends PagerAdapter implements ItemIndexProvider{
    private List<GridCellAdapter> pages = new ArrayList<GridCellAdapter>();
    /**
     * The full flat list; pages holds the same entries cut into page-sized chunks, with filler at
     * the end.
     */
    private List<int[]> items = new ArrayList<int[]>();
    private Context context;
    /**
     * columns and columnWidth are set as a side effect of computeColumns inside buildPages and
     * read in instantiateItem, so buildPages must run first.
     */
    private int columns;
    private int columnWidth;

    private AdapterView.OnItemClickListener listener;
    
    public CellPagerAdapter(List<int[]> data, Context context,
            AdapterView.OnItemClickListener listener) {
        this.context = context;
        items.clear();
        items.addAll(data);
        this.listener = listener;
        buildPages();
    }

    private void buildPages() {
        pages.clear();

        // The local columns shadows the field, but computeColumns assigns both, so they hold the
        // same value.
        int pagesize, columns;

        columns = computeColumns(items.size());
        // each page holds two rows of cells
        pagesize = columns * 2;

        // For example, 13 items with 4 columns give a page size of 8 and ceil(13/8) = 2 pages.
        // Zero items give zero pages.
        int countPage = (int) Math.ceil(items.size() * 1.0 / pagesize);

        for (int i = 0; i < countPage; i++) {
            List<int[]> temp = new ArrayList<int[]>();
            for (int j = 0; j < pagesize; j++) {
                // The bounds check stops the last page at the end of the list; the gap is filled
                // in addPage.
                if ((i * pagesize + j) < items.size()) {
                    temp.add(items.get(i * pagesize + j));
                }
            }
            addPage(temp, pagesize);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // force all pages to be recreated upon dataset change
        return POSITION_NONE;
    }

    private void addPage(List<int[]> data, int pagesize) {
        // With 13 items and a page size of 8, the second page gets 5 items plus 3 {0, 0} fillers,
        // so every grid shows a full page of cells. GridCellAdapter draws the fillers blank
        // because their label id is 0.
        if (data.size() < pagesize) {
            for (int i = data.size(); i < pagesize; i++) {
                data.add(new int[] { 0, 0 });
            }
        }

        GridCellAdapter adapter = new GridCellAdapter(data);
        pages.add(adapter);
        adapter.notifyDataSetChanged();
    }

    private int computeColumns(int count) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // columnWidth first holds the full display width in pixels, not a column width;
        // instantiateItem divides it by the column count.
        columnWidth = wm.getDefaultDisplay().getWidth();
        // compute the number of columns from the screen width in dp, rounded
        columns = (int) (((ActivityUtils.pxToDp(context, (float) columnWidth) + 881) / 297) + 0.5);

        return columns;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView view = (GridView) View.inflate(container.getContext(),
                R.layout.layout_addview_gridview, null);
        view.setNumColumns(columns);
        // For example, a 1080 px display with 4 columns gives 1080 / 4 + 10 = 280 px per column.
        view.setColumnWidth(columnWidth / columns + 10);
        view.setAdapter(pages.get(position));
        // The listener is shared by all pages. The position it receives is within one page's grid,
        // and the id is the cell's label resource, or 0 for a filler.
        view.setOnItemClickListener(listener);
        // The view is appended to the container.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // True only for the same instance, because instantiateItem returns the GridView itself as
        // the page key.
        return arg0 == arg1;
    }

    @Override
    public int getIconResId(int position) {
        // Every page uses the same indicator drawable.
        return R.drawable.add_page_indicator;
    }
}
