package com.belrazo.binder.widget.uitableview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.adapter.UiTableViewFactory;
import com.belrazo.binder.widget.ListViewLayout;
import com.belrazo.binder.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.model.TableCell;
import com.belrazo.binder.widget.uitableview.view.SimpleTableCell;
import com.belrazo.binder.widget.uitableview.view.UITableView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sectioned tables of the binder screens: sections are laid out header first, rows report
 * clicks with their index path, and each row draws the background of its place in the section.
 */
@RunWith(RobolectricTestRunner.class)
public class UITableViewTest {

    /** One row, then three, each titled by its place, as the screens' UiTableViewFactory adapters build them. */
    static class TwoSections extends UiTableViewFactory {
        String prefix = "";

        @Override
        public int getSectionCount() {
            return 2;
        }

        @Override
        public int getRowCount(int section) {
            return section == 0 ? 1 : 3;
        }

        @Override
        public TableCell getCell(Context context, IndexPath indexPath) {
            TableCell cell = new TableCell();
            cell.setTitle(prefix + indexPath.getSection() + "," + indexPath.getRow());
            cell.setAccessory(AccessoryType.DISCLOSURE);
            return cell;
        }

        @Override
        public SimpleTableCell getCellView(Context context, IndexPath indexPath, TableCell cell, SimpleTableCell recycled) {
            SimpleTableCell view = super.getCellView(context, indexPath, cell, recycled);
            view.setTitle(cell.getTitle());
            view.setAccessory(cell.getAccessory());
            return view;
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String title(View cell) {
        return ((TextView) cell.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void tableShowsSectionsAndReportsRowAndAccessoryClicks() {
        UITableView table = new UITableView(activity);
        table.setAdapter(new TwoSections());
        final IndexPath[] clicked = new IndexPath[2];
        table.setOnCellClickListener((view, path) -> clicked[0] = path);
        table.setOnCellAccessoryClickListener((view, path) -> clicked[1] = path);
        activity.setContentView(table);
        table.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 480, 2000);

        ListAdapter adapter = table.getAdapter();
        // header, row | header, row, row, row
        assertEquals(6, adapter.getCount());
        assertEquals("1,1", title(table.getChildAt(4)));

        table.performItemClick(table.getChildAt(4), 4, 4);
        assertEquals(1, clicked[0].getSection());
        assertEquals(1, clicked[0].getRow());

        // a header takes no clicks
        clicked[0] = null;
        table.performItemClick(table.getChildAt(2), 2, 2);
        assertNull(clicked[0]);

        table.getChildAt(1).findViewById(R.id.accessory).performClick();
        assertNotNull(clicked[1]);
        assertEquals(0, clicked[1].getSection());
        assertEquals(0, clicked[1].getRow());
    }

    @Test
    public void rowsDrawTheBackgroundOfTheirPlaceInTheSection() {
        UITableView table = new UITableView(activity);
        table.setAdapter(new TwoSections());
        ListAdapter adapter = table.getAdapter();

        assertEquals(R.drawable.input_single, background(adapter.getView(1, null, table)));
        assertEquals(R.drawable.input_top, background(adapter.getView(3, null, table)));
        assertEquals(R.drawable.input_middle, background(adapter.getView(4, null, table)));
        assertEquals(R.drawable.input_bottom, background(adapter.getView(5, null, table)));
    }

    private static int background(View cell) {
        InsetDrawable inset = (InsetDrawable) cell.getBackground();
        return shadowOf(inset.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listLayoutRebindsItsCellsWhenTheDataChange() {
        ListViewLayout layout = new ListViewLayout(activity);
        TwoSections adapter = new TwoSections();
        layout.setAdapter(adapter);
        assertEquals(6, layout.getChildCount());
        View row = layout.getChildAt(5);
        assertEquals("1,2", title(row));

        adapter.prefix = "new ";
        layout.notifyDataChanged();
        // the same cell views are rebound in place
        assertEquals(row, layout.getChildAt(5));
        assertEquals("new 1,2", title(row));

        final IndexPath[] clicked = new IndexPath[1];
        layout.setOnCellClickListener((view, path) -> clicked[0] = path);
        row.performClick();
        assertEquals(1, clicked[0].getSection());
        assertEquals(2, clicked[0].getRow());
    }
}
