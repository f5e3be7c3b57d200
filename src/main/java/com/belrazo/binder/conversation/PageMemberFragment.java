/*
 * Adapts the shared binder options screen to a member list for a page. The category section is
 * turned off, and the list is backed by a ConversationMemberItem adapter. Tapping a cell of type 9
 * closes the screen and posts event 185 or 200; any other cell goes to the base class. Invites use
 * type 10. Saving hands off to the base save when both a controller and an adapter exist, and it
 * reports success either way.
 */
package com.belrazo.binder.conversation;

import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.category.BinderInfoAdapter;
import com.belrazo.binder.board.BoardPresenter;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.member.BinderOptionsFragment;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.uitableview.model.IndexPath;

public class PageMemberFragment extends BinderOptionsFragment {

    @Override
    protected boolean showsCategory() {
        return false;
    }

    @Override
    protected BinderInfoAdapter createAdapter(BoardPresenter presenter) {
        // The adapter is stored in listAdapter too, because onRowAction and saveChanges
        // read it from there.
        listAdapter = new ConversationMemberItem(presenter, 1);
        return listAdapter;
    }

    @Override
    public void onCellClick(View cell, IndexPath indexPath) {
        // Hides the keyboard on every tap, including taps that do nothing because the adapter is
        // still null.
        UiUtils.hideKeyboard(ApplicationDelegate.getContext(), cell);
        if (listAdapter != null) {
            switch (listAdapter.getCellType(indexPath)) {
            case 9:
                openMemberProfile();
                break;
            default:
                super.onCellClick(cell, indexPath);
                break;
            }
        }
    }

    @Override
    @Subscribe
    public void processEvent(Event event) {
        super.processEvent(event);
    }

    private void openMemberProfile() {
        // The screen is closed first, so the event is posted only after this fragment has started
        // closing.
        closeScreen();

        // An optionSource of 0 posts event 185 with no payload; any other value posts event 200
        // with boardInfo attached as its extra.
        if (optionSource == 0) {
            Event event = new Event(185);
            SharedInstances.getSharedInstance().post(event);
        } else {
            Event event = new Event(200);
            event.setExtra(boardInfo);
            SharedInstances.getSharedInstance().post(event);
        }
    }

    @Override
    protected boolean saveChanges() {
        if (controller != null && listAdapter != null) {
            String boardName = listAdapter.getBinderTitle();
            if (!TextUtils.isEmpty(boardName) && !TextUtils.equals(boardName, controller.getDisplayName())) {
            }
            super.saveChanges();
        }
        // Returns true even when the controller or adapter is null and nothing was saved.
        return true;
    }

    @Override
    protected int getInviteType() {
        return 10;
    }
}
