/*
 * Picks pages from a board in one of two ways, set by the page_choice_mode argument. In mode 1 a
 * tap on a page ends the activity at once, with the page's thumbnail URI as the result. In any
 * other mode the list is in edit mode, and Done posts the chosen pages as a shared event before
 * finishing. SinglePageToolbarConfig reads the same mode to decide whether Done appears.
 */
package com.belrazo.binder.pagepick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.conversation.PagesFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.task.TaskDetailsFragment;
import com.belrazo.binder.util.ActivityUtils;

public class PageSelectFragment extends PagesFragment {
    public static final String TAG = PageSelectFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 1 leaves edit mode off, and any other value, including the default 2, turns it on.
        super.setEditMode(getChoiceMode() != 1);
    }

    protected boolean supportsSelection() {
        return true;
    }

    @Override
    protected void attachBoardListener() {
        if (viewModel != null) {
            // Passes false where PageMultiSelectFragment passes true for the same call.
            viewModel.loadBoardFrom(this, board, false);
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
        return new SinglePageToolbarConfig(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getChoiceMode() == 1) {
            PageAssets page = adapter.getItem(position);
            Intent intent = new Intent();
            String thumbUrl = null;
            if (page != null) {
                thumbUrl = page.getThumbnailUrl();
                // An empty or missing thumbnail URL leaves the intent without data, and the result
                // below becomes RESULT_CANCELED. A tap that yields a null item ends the same way.
                if (!TextUtils.isEmpty(thumbUrl)) {
                    intent.setData(Uri.parse(thumbUrl));
                }
            }

            ActivityUtils.finishWithResult(getActivity(),
                    TextUtils.isEmpty(thumbUrl) ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    intent);
        } else {
            super.onItemClick(parent, view, position, id);
        }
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

    private void postSelectedPages() {
        // The event code is chosen as in PageMultiSelectFragment, but the selection is posted as
        // it is, with no group expansion and no extra3 or data set.
        String pageviewAcct = getArguments().getString("@pageview_activity@");
        Event e = null;
        if (pageviewAcct != null) {
            if (pageviewAcct.equals(TaskDetailsFragment.class.getName())) {
                e = new Event(190);
            } else {
                e = new Event(164);
            }
        } else {
            e = new Event(149);
        }
        // An empty selection posts nothing, yet the activity is still finished.
        if (getAdapterPages().size() > 0) {
            e.setBundle(getArguments());
            e.extra1 = board;
            e.extra2 = getAdapterPages();
            SharedInstances.getSharedInstance().post(e);
        }

        ActivityUtils.finishStackActivity(getActivity());
    }

    // Choice mode from the arguments; 1 picks a single page, defaults to 2.
    final int getChoiceMode() {
        return getArguments() != null ? getArguments().getInt("page_choice_mode", 2)
                : 2;
    }
}
