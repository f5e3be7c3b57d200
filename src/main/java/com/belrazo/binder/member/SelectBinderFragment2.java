/*
 * List screen for picking a board, after which a page picker is pushed for the chosen board.
 * onCreate builds the adapter and registers the fragment with SharedInstances so its @Subscribe
 * method receives DataMessage events, and onDestroy unregisters it and releases the adapter's
 * tracked views. reloadBinders fills the list from UserContactModel, with a spinner shown until
 * then. The search field filters the adapter on each text change, SelectBinderScrollListener sets
 * the adapter's scrolling flag, and events 13 and 14 or the right action bar button finish the
 * hosting stack activity.
 */
package com.belrazo.binder.member;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.conversation.PagesFragment;
import com.belrazo.binder.event.DataMessage;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseListFragment;
import com.belrazo.binder.pagepick.PageMultiSelectFragment;
import com.belrazo.binder.pagepick.PageSelectFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.squareup.otto.Subscribe;

import java.util.List;

public class SelectBinderFragment2 extends BaseListFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
    ActionBarConfigurerProvider{
    private final static String TAG = SelectBinderFragment2.class.getSimpleName();
    private ProgressBar loadProgress;
    private EditText searchEdit;
    private boolean sharedOnly;

    protected ContactListAdapter adapter;
    protected LinearLayout customContainer;

    private String sourceBoardId;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        // Read before the adapter is built; null when there are no arguments or no sourceBoardId
        // key, and passed to getFilteredMembers on each reload.
        sourceBoardId = getSourceBoardId();

        adapter = new SelectBinderAdapter2(this, getActivity());
        super.setListAdapter(adapter);
        SharedInstances.getSharedInstance().register(this);
    }

    /**
     * Subclasses can return false to hide the disclosure accessory on every row that
     * SelectBinderAdapter2 builds.
     */
    protected boolean allowsSelection()
    {
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the register call in onCreate; the adapter is nulled afterward, and
        // reloadBinders, onTextChanged and the scroll listener check for that null.
        SharedInstances.getSharedInstance().unregister(this);
        ViewRecycler.releaseViews(adapter);
        adapter = null;
    }

    @Subscribe
    public void onBoardViewEvent(final DataMessage msg)
    {
        switch(msg.getEventType()){
        // Either event type closes the screen by finishing the stack activity.
        case 13:
        case 14:
           closeSelf();
           break;
        default:
            break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView topLabel = (TextView)view.findViewById(R.id.label_topic);
        // Subclasses that return true from isOtherBinders get the Other_Binders label and pass
        // true as the filter flag in reloadBinders.
        if (isOtherBinders()) {
            topLabel.setText(R.string.Other_Binders);
        } else {
            topLabel.setText(R.string.All_Binders);
        }

        searchEdit = (EditText)view.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnFocusChangeListener(this);
        customContainer = (LinearLayout) view.findViewById(R.id.custom);

        super.getListView().setOnScrollListener(new SelectBinderScrollListener(this));

        loadProgress = (ProgressBar) view.findViewById(R.id.progress_load);
        loadProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // load the binder list after a short delay
        new Handler().postDelayed(new ReloadRunnable(this), 500);
    }

    protected boolean isOtherBinders() {
        return false;
    }

    protected void reloadBinders() {
        // Skips the load if the fragment has been detached by the time this runs.
        if(SelectBinderFragment2.super.isDetached()){
            return;
        }

        if (null != loadProgress) {
            loadProgress.setVisibility(View.GONE);
        }

        List<BoardItem> boardList = UserContactModel.getInstance().getFilteredMembers(sharedOnly,isOtherBinders(),sourceBoardId);

        if (null != adapter) {
            // Notification is switched off so that clearing, adding and sorting do not each
            // refresh the list; the single notifyDataSetChanged at the end redraws it once.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(boardList);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        if (position <= getListAdapter().getCount()) {
            // The keyboard is hidden before the item at this position is cast to BoardItem; a null
            // item is ignored.
            UiUtils.hideKeyboard(getActivity(), getView());

            BoardItem boardItem = (BoardItem) getListAdapter().getItem(position);
            if(boardItem != null) {
                openBinder(boardItem);
            }
        }
    }

    protected void openBinder(BoardItem board) {
        // Choice mode 2, which is also the default, opens the multi-select page picker; any other
        // value opens the single-select one.
        PagesFragment fragment = getPageChoiceMode() == 2 ? new PageMultiSelectFragment() :
            new PageSelectFragment();
        final Bundle fb = new Bundle();
        // The board id is put first and the fragment's own arguments are copied over it, so an
        // argument named boardID would replace it; the page picker also receives sourceBoardId and
        // page_choice_mode when present.
        fb.putString("boardID", board.getBoardId());
        if (getArguments() != null) {
            fb.putAll(getArguments());
        }
        ActivityUtils.pushFragment(getActivity(), fragment, fb, true);
    }

    @Override
    public void onClick(final View v) {
        final int vId = v.getId();

        if(R.id.btn_right_text == vId) {
            closeSelf();
        }
    }

    private void closeSelf()
    {
        ActivityUtils.finishStackActivity(getActivity());
    }

    @Override
    public ActionBarConfigurer createConfigurer(final boolean enableClose) {
        return new SelectBinderActionBarConfig(this);
    }

    @Override
    public void afterTextChanged(final Editable s) {

    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        if(adapter != null) {
            // Each keystroke updates the filter text and reapplies it; clearing the field also
            // hides the keyboard.
            adapter.setFilterText(s.toString());
            adapter.applyFilter();
            if(TextUtils.isEmpty(s))
                ActivityUtils.hideKeyboard(getActivity(),searchEdit);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hides the keyboard whenever the search field loses focus.
        if(!hasFocus){
            UiUtils.hideKeyboard(getActivity(), v);
        }
    }

    private String getSourceBoardId() {
        return getArguments() == null ? null : getArguments().getString("sourceBoardId");
    }

    private int getPageChoiceMode() {
        return getArguments() != null ? getArguments().getInt("page_choice_mode", 2)
            : 2;
    }
}
