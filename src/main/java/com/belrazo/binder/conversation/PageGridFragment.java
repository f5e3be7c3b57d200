/*
 * Shows the pages of one page group in a two-column grid and drives its actions from bus events.
 * The group and its index are static: they are set with setGroup before the fragment is created,
 * read by getPages and by PageNumberGridAdapter for labels, and reset when the hosting activity
 * finishes. The fragment registers on the shared event bus in onCreate and unregisters in
 * onDestroy, so events arrive only in between.
 */
package com.belrazo.binder.conversation;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.pageview.BasePageViewActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PageGridFragment extends BoardPagesFragment {

    /**
     * Index of the shown group. The default 0, or the reset value -1, feeds straight into the page
     * labels; -1 gives labels starting with "0-".
     */
    static int groupNumber;

    private static PageAssets pageGroup = null;

    public static void setGroup(PageAssets pageGroup0, int groupNumber0) {
        pageGroup = pageGroup0;
        groupNumber = groupNumber0;
    }

    @Override
    protected boolean isTwoColumnLayout() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    protected List<PageAssets> getPages() {
        // Without a group or a view model, the grid gets an empty list rather than null.
        if (pageGroup != null && viewModel != null) {
            return viewModel.getPagesInGroup(pageGroup);
        }
        return new ArrayList<PageAssets>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page_group, container, false);
        return rootView;
    }

    @Override
    protected void createAdapter() {
        // viewModel is passed both as the source of group membership and through the base class's
        // page handling.
        adapter = new PageNumberGridAdapter(this, getActivity(), board, viewModel);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The statics are cleared only when the activity is finishing, so a pause for rotation or
        // backgrounding keeps the group for the next instance.
        if (getActivity().isFinishing()) {
            pageGroup = null;
            groupNumber = -1;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedInstances.getSharedInstance().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap toggles the cell's check. Otherwise it closes a parent dialog, if
        // there is one, before opening the page viewer for the tapped page.
        if (isEditMode()) {
            adapter.toggle(position);
        } else {
            if (adapter != null) {
                Fragment parentFragment = super.getParentFragment();
                if (parentFragment instanceof DialogFragment) {
                    ((DialogFragment)parentFragment).dismiss();
                }
                PageAssets page = adapter.getItem(position);
                BasePageViewActivity.startPageView(getActivity(), board, page);
            }
        }
    }

    @Subscribe
    public void processEvent(Event event) {
        // Delete, share and delete-confirm run only when at least one page is checked; the copy,
        // move and edit-mode codes run regardless.
        switch (event.getCode()) {
            case 101:
                if (adapter != null) {
                    List<PageAssets> checkedItems = adapter.getCheckedItems();
                    if (checkedItems.size() > 0) {
                        // The page numbers to delete come from the event's "pages" list, not from
                        // the checked items, which only decide whether the call happens.
                        ArrayList<Integer> removedpages = event.getBundle().getIntegerArrayList("pages");
                        super.deletePages(removedpages);
                    }
                }
                break;
            case 121:
                super.openCopyMoveScreen(true);
                break;
            case 122:
                super.openCopyMoveScreen(false);
                break;
            case 123:
                if (adapter != null) {
                    List<PageAssets> checkedItems = adapter.getCheckedItems();
                    if (checkedItems.size() > 0) {
                        super.shareWholeBoard();
                    }
                }
                break;
            case 124:
                if (adapter != null) {
                    List<PageAssets> checkedItems = adapter.getCheckedItems();
                    if (checkedItems.size() > 0) {
                        super.showConfirmDelete();
                    }
                }
                break;
            case 125:
                super.setEditMode(true);
                break;
            case 126:
                super.setEditMode(false);
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    public void onDataLoaded() {
    }

    public void onLoadError(int code, String msg) {
    }

    public void onTitleChanged(String title) {
    }

    public void onProgress(int current, String total) {
    }

    public void onItemAdded(Object item) {
    }

    public void onItemRemoved(Object item) {
    }

    @Override
    public void onRangeUpdated(long fromSeq, long toSeq, Object tag) {
    }

    public void onMessage(String message) {
    }

    @Override
    public void onWarning(int code, String msg) {
    }

    public void onReset() {
    }

    @Override
    public void onRefresh() {
        // A refresh also refetches the board pages after the base handling.
        super.onRefresh();
        super.fetchBoardPages();
    }

}
