/*
 * Lets the user check several pages or page groups of a board and hands the selection on through a
 * shared event. Edit mode is on from the start. Select-all clicks, routed through
 * SelectAllClickListener, and item clicks both end in resetBottomBar, which keeps the checkbox and
 * count label in step with the adapter. The right button posts the selection with groups expanded
 * into their pages, then finishes the activity.
 */
package com.belrazo.binder.pagepick;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.BoardPageAssets;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.conversation.PagesFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.task.TaskDetailsFragment;
import com.belrazo.binder.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class PageMultiSelectFragment extends PagesFragment {
    public static final String TAG = PageSelectFragment.class.getSimpleName();
    /**
     * Both views are looked up in onViewCreated, and resetBottomBar and applySelectAll use them
     * without null checks, so neither may run before it.
     */
    private TextView selectedCountText = null;
    private CheckBox selectAllCheckBox = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selection stays on for this picker, unlike PageSelectFragment, where choice mode 1 turns
        // it off.
        super.setEditMode(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectAllCheckBox = (CheckBox) view.findViewById(R.id.btn_select_all);
        selectedCountText = (TextView) view.findViewById(R.id.tv_number_selected);

        setupSelectAll(selectAllCheckBox);

        resetBottomBar();
    }

    /**
     * Called by SelectAllClickListener after the click has already toggled the checkbox, so
     * isChecked gives the state the user just asked for.
     */
    final void applySelectAll() {
        if (selectAllCheckBox.isChecked()) {
            adapter.checkAll();
        } else {
            clearCheckedPages();
        }

        resetBottomBar();
    }

    private void setupSelectAll(CheckBox checkBox) {
        if (checkBox != null) {
            checkBox.setOnClickListener(new SelectAllClickListener(this));
        }
    }

    private void resetBottomBar() {
        // The checkbox is re-derived from the adapter each time, so unchecking one page after
        // select-all also clears it.
        if (areAllPagesChecked()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }

        int template = R.string._page_selected;
        int selected = countPages();
        // For example, 3 selected pages pick the plural template, while 0 and 1 keep the singular
        // one.
        if (selected > 1) {
            template = R.string._pages_selected;
        }
        selectedCountText.setText(getString(template, countPages()));
    }

    @Override
    protected void inflateBottomBar(ViewStub stub) {
        stub.setLayoutResource(R.layout.layout_select_page_with_group_footbar);
        stub.inflate();
    }

    protected boolean supportsSelection() {
        return true;
    }

    @Override
    protected void attachBoardListener() {
        if (viewModel != null) {
            viewModel.loadBoardFrom(this, board, true);
        }
    }

    protected void updateBottomBar() {
        updateButtonStates();
        if (adapter != null) {
            adapter.setSelectionMode(isEditMode());
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean hasFuzzy) {
        return new MultiPageToolbarConfig(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_right_text) {
            postSelectedPages();
        } else if (id == R.id.btn_left_text) {
            if (noBack) {
                ActivityUtils.finishStackActivity(getActivity());
            } else {
                super.goBack();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        resetBottomBar();
    }

    private void postSelectedPages() {
        String pageviewAcct = getArguments().getString("@pageview_activity@");
        Event e = null;
        // The caller's page-view activity name in the arguments alone picks the event code, and a
        // missing name gives a third code.
        if (pageviewAcct != null) {
            if (pageviewAcct.equals(TaskDetailsFragment.class.getName())) {
                e = new Event(190);
            } else {
                e = new Event(164);
            }
        } else {
            e = new Event(149);
        }
        // With nothing selected no event is posted, but the activity is still finished below.
        if (getAdapterPages().size() > 0) {
            e.setBundle(getArguments());
            e.extra1 = board;
            e.extra2 = getAdapterPages();

            // Groups are expanded into their member pages.
            List<PageAssets> pages = new ArrayList<>();
            // Example: a selection of group G holding pages A and B plus loose page C gives data
            // [A, B, C], extra3 [G], and extra2 the unexpanded [G, C]. A group whose page list
            // comes back null still goes into extra3 but adds no pages.
            List<BoardPageAssets> groups = new ArrayList<>();
            for (PageAssets ap : getAdapterPages()) {
                if (ap instanceof BoardPageAssets) {
                    BoardPageAssets gp = (BoardPageAssets) ap;
                    groups.add(gp);
                    List<PageAssets> ids = this.viewModel.getPagesInGroup(ap);
                    if (ids != null) {
                        pages.addAll(ids);
                    }
                } else {
                    pages.add(ap);
                }
            }

            e.extra3 = groups;
            e.setData(pages);

            SharedInstances.getSharedInstance().post(e);
        }

        ActivityUtils.finishStackActivity(getActivity());
    }
}
