/*
 * Multi-select list of binders to invite. onCreate builds a SelectBinderAdapter and fills it once
 * from UserContactModel.getFilteredMembers, sorted newest first. View setup connects the search
 * box to the adapter's filter, attaches the scroll listener and turns on multiple choice. Checking
 * rows shows or hides an Invite button in the action bar captured by SelectBinderBackConfig. The
 * right button passes the checked items to InviteTeamMembersModel, pops the fragment, posts Event
 * 212 and shows a toast when anything was selected.
 */
package com.belrazo.binder.member;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.InviteTeamMembersModel;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseListFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

public class SelectBinderFragment extends BaseListFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, ActionBarConfigurerProvider {
    private EditText searchBox;
    /**
     * Package-private so that ListScrollListener can set its scrolling flag.
     */
    ContactListAdapter adapter;
    /**
     * Set by SelectBinderBackConfig.configure and null before that.
     */
    ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before loadBinders, which skips filling it when it is null.
        adapter = new SelectBinderAdapter(this, getActivity());
        loadBinders();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.label_topic)).setVisibility(View.GONE);
        searchBox = (EditText) view.findViewById(R.id.et_search);
        searchBox.addTextChangedListener(this);
        searchBox.setOnFocusChangeListener(this);
        // Lets the adapter skip image loading while the list is moving.
        super.getListView().setOnScrollListener(new ListScrollListener(this));
        super.setListAdapter(adapter);
        // Multiple choice is what makes getCheckedItemPositions in onClick hold every checked row.
        super.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onClick(View view) {
        final int btnId = view.getId();
        if (btnId == R.id.btn_left_text) {
            ActivityUtils.popFragment(getActivity());
        } else if (btnId == R.id.btn_right_text) {
            if (adapter == null) {
                return;
            }
            List<BoardItem> selectedItems = new ArrayList<BoardItem>();
            // The array can keep entries whose value is false for rows that were unchecked, hence
            // the valueAt test. The keys are positions in the adapter's current, possibly
            // filtered, items.
            SparseBooleanArray booleanArr = super.getListView().getCheckedItemPositions();
            for (int i = 0; i < booleanArr.size(); i++) {
                if (booleanArr.valueAt(i)) {
                    selectedItems.add(adapter.getItem(booleanArr.keyAt(i)));
                }
            }
            // The call is made even when nothing is checked. Only the toast below depends on there
            // being a selection.
            InviteTeamMembersModel.getInstance().inviteMembers(selectedItems);
            ActivityUtils.popFragment(getActivity());
            SharedInstances.getSharedInstance().post(new Event(212));
            if (!selectedItems.isEmpty()) {
                ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.Send_successfully);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        if (adapter != null) {
            // The filter text is stored first, because matches reads the field rather than the
            // constraint. Clearing the search also hides the keyboard.
            adapter.setFilterText(cs.toString());
            adapter.applyFilter();
            if (TextUtils.isEmpty(cs)) {
                ActivityUtils.hideKeyboard(getActivity(), searchBox);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // One or more checked rows shows Invite; zero checked rows hides the right button.
        int checkedCount = list.getCheckedItemCount();
        if (actionBar != null) {
            if (checkedCount > 0) {
                actionBar.showRightActionButton(R.string.Invite);
            } else {
                actionBar.hideRightButton();
            }
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean isPrimary) {
        return new SelectBinderBackConfig(this);
    }

    private void loadBinders() {
        // This runs from onCreate, so the check only stops a fill for a fragment that is already
        // detached.
        if (super.isDetached()) {
            return;
        }
        // The same list is loaded once per onCreate, and later changes to the model are not picked
        // up.
        List<BoardItem> contacts = UserContactModel.getInstance().getFilteredMembers(false, false, null);
        if (adapter != null) {
            // The rebuild runs with change notification turned off and ends with a single explicit
            // notify.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(contacts);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }
}
