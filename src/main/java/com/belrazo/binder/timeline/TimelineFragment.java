/*
 * Shows board items in a filterable list. onCreate builds the TimelineAdapter, attaches
 * AdapterObserver and registers on the shared event bus and for network broadcasts; onDestroy
 * undoes all three and clears the adapter. onViewCreated wires the views and the small listener
 * classes, which call back through package fields such as adapter, searchInput, networkFlipper and
 * handler. Bus messages add, remove or replace list items and drive invite progress and offline
 * to-dos, while item clicks, the context menu and the filter popup open conversations, trial
 * boards or settings, or change the filter.
 */
package com.belrazo.binder.timeline;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BrandingConfig;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.category.AddBinderFragment;
import com.belrazo.binder.contacts.ContactItem;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.conversation.PageMemberFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.SelectMessage;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.member.BinderOptionsFragment;
import com.belrazo.binder.board.ActiveBinderHolder;
import com.belrazo.binder.board.BinderTypes.BoardUserStatus;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardCache;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.CreateChatModel;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.trial.TrialBoardFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.ProgressHud;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TimelineFragment extends BaseDialogHostFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PopupMenu.OnMenuItemClickListener, Observer {
    private static String TAG = TimelineFragment.class.getSimpleName();
    private ListView listView;
    /**
     * Created in onCreate and set to null in onDestroy, which is why bus handlers, search and menu
     * code check it; ScrollListener reads it without a check.
     */
    TimelineAdapter adapter;
    /**
     * Package-visible so ScrollListener can hide the keyboard from it; its text also decides
     * hasActiveFilter.
     */
    EditText searchInput;
    private DataSetObserver adapterObserver;
    private TextView filterLabel;
    private View headerView;
    /**
     * Child 0 is shown when going offline and child 1 after the delayed NetworkIndicatorTask runs.
     */
    ViewFlipper networkFlipper;
    private ViewFlipper titleFlipper;
    private ImageView logoView;
    private ImageButton createButton;
    /**
     * Row under the last long press, set in onCreateContextMenu and read by handleContextItem when
     * a menu entry is chosen.
     */
    private BoardItem selectedItem;

    /**
     * Runs the delayed NetworkIndicatorTask; removeMessages(0) also drops that pending task, since
     * posted runnables carry what 0.
     */
    Handler handler = new Handler();
    /**
     * Registered in onCreate for the network indication action and unregistered in onDestroy.
     */
    private BroadcastReceiver networkReceiver = new NetworkReceiver(this);

    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Subscribes onUserContactEvent and processEvent to the shared bus; onDestroy unregisters
        // before clearing adapter, so postBinderCount is never reached from event 210 with a null
        // adapter.
        SharedInstances.getSharedInstance().register(this);

        adapter = new TimelineAdapter(getActivity());
        adapterObserver = new AdapterObserver(TimelineFragment.this);
        // From here on every change or invalidation reposts the binder count and refreshes the
        // title through AdapterObserver.
        adapter.registerDataSetObserver(adapterObserver);

        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(networkReceiver,
                new IntentFilter("belrazo.intent.action.NETWORK_INDICATION"));

        Log.d(TAG, "onCreate done");
    }

    /**
     * Child 0 while the adapter is missing or empty, child 1 once it has items; does nothing
     * before the view exists.
     */
    final void updateTitleFlipper() {
        if (titleFlipper != null) {
            if (adapter == null || adapter.isEmpty()) {
                titleFlipper.setDisplayedChild(0);
            } else {
                titleFlipper.setDisplayedChild(1);
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();

        SharedInstances.getSharedInstance().unregister(this);

        if (adapter != null) {
            // The observer is detached before the adapter is released and cleared, so no late
            // notification reaches postBinderCount with a null adapter.
            adapter.unregisterDataSetObserver(adapterObserver);
            ViewRecycler.releaseViews(adapter);
            adapter = null;
        }

        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(networkReceiver);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timeline_list, container, false);
        return rootView;
    }

    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // title area
        ImageButton ibTitle = (ImageButton) rootView.findViewById(R.id.nav_slide_button);
        ibTitle.setOnClickListener(this);
        // Ten dp of left padding only, converted to pixels for the current display.
        ibTitle.setPadding(ActivityUtils.dpToPx(ApplicationDelegate.getContext(), 10.0F), 0, 0, 0);
        ibTitle.setImageResource(R.drawable.blue_navigation_back);

        headerView = rootView.findViewById(R.id.header_view);
        titleFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper_title);
        logoView = (ImageView) rootView.findViewById(R.id.iv_logo);
        networkFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper_network);
        createButton = (ImageButton) rootView.findViewById(R.id.create_conversation_button);
        createButton.setOnClickListener(this);
        // Initial visibility follows branding; setNetworkIndicator hides the button while offline
        // and applies this rule again when back online.
        createButton.setVisibility(BrandingConfig.getInstance().showNewBinder() ? View.VISIBLE : View.GONE);

        // Filter pull down menu
        filterLabel = (TextView) rootView.findViewById(R.id.binder_filter);
        filterLabel.setOnClickListener(this);
        // The label mirrors the adapter's current filter type, using the same 0, 1, 2 mapping as
        // onMenuItemClick.
        if (adapter != null) {
            switch (adapter.getFilterType()) {
                case 0:
                    filterLabel.setText(R.string.Binders);
                    break;
                case 1:
                    filterLabel.setText(R.string.Favorites);
                    break;
                case 2:
                    filterLabel.setText(R.string.Unread);
                    break;
            }
        }

        // Main binder list
        listView = (ListView) rootView.findViewById(android.R.id.list);
        View empty = rootView.findViewById(R.id.empty);
        // The empty view replaces the list whenever the adapter reports no items.
        listView.setEmptyView(empty);
        // Long presses build the menu in onCreateContextMenu; selections come back through
        // onContextItemSelected.
        listView.setOnCreateContextMenuListener(this);
        listView.setRecyclerListener(new ScrapListener(TimelineFragment.this));
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new ScrollListener(TimelineFragment.this));

        listView.setAdapter(adapter);

        searchInput = (EditText) rootView.findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new SearchTextWatcher(TimelineFragment.this));

        updateTitleFlipper();
    }

    /**
     * Builds the long-press menu for the pressed row: the header is the board title, Settings (id
     * 4) is always added, and Mark as read (id 3) only when the item has new content. Trial
     * boards, invited boards and rows without an item get the default menu instead.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if (listView == null) {
            return;
        }

        // Reads the adapter from the list, not the field, so the position is resolved against what
        // the list shows.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        selectedItem = (BoardItem) adapter.getItem(position);
        if (selectedItem == null || selectedItem.isTrialBoard() || selectedItem.getType() == BoardUserStatus.BOARD_INVITED) {
            super.onCreateContextMenu(menu, v, menuInfo);
        } else {
            menu.setHeaderTitle(BinderHelper.getBoardTitle(selectedItem));
            menu.add(0, 4, 0, R.string.Settings);
            if (selectedItem != null && selectedItem.getNewCount() > 0) {
                menu.add(0, 3, 0, R.string.Mark_As_Read);
            }
        }

    }

    /**
     * Only group 0, the group used when adding entries in onCreateContextMenu, is handled; the
     * superclass result is returned in every case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getGroupId() == 0) {
            handleContextItem(item);
        }
        return super.onContextItemSelected(item);
    }

    private void handleContextItem(MenuItem item) {
        // Ids 0 and 1 post the item on the bus with code 200 for conversations and 199 otherwise.
        // Ids 2 to 4 act only when the item does not need sync: 2 asks for to-do text, 3 marks the
        // item read, 4 opens its settings.
        switch (item.getItemId()) {
            case 0:
            case 1:
                if (selectedItem != null) {
                    if (selectedItem.isConversation()) {
                        Event e = new Event(200);
                        e.setExtra(selectedItem);
                        SharedInstances.getSharedInstance().post(e);
                    } else {
                        Event e = new Event(199);
                        e.setExtra(selectedItem);
                        SharedInstances.getSharedInstance().post(e);
                    }

                }
                break;
            case 2:
                if (selectedItem != null && !selectedItem.needsSync()) {
                    String boardId = selectedItem.getBoardId();
                    Bundle bundle = new Bundle();
                    bundle.putString("board_id", boardId);
                    // The request code 193 and the board_id extra come back through processEvent,
                    // which creates the to-do from the entered text.
                    super.showInput(ApplicationDelegate.getString(R.string.Add_a_To_Do_item), null, 193, R.string.Done,
                            bundle);
                }
                break;
            case 3:
                if (selectedItem != null && !selectedItem.needsSync()) {
                    UserContactModel.getInstance().getStore().markAsRead(selectedItem);
                }
                break;
            case 4:
                if (selectedItem != null && !selectedItem.needsSync()) {
                    Bundle arg = new Bundle();
                    arg.putString("board_id", selectedItem.getBoardId());
                    arg.putInt("binder_option_src", 1);
                    // Recorded as the active binder before the settings page starts; conversations
                    // open the member page, other binders the options page, both with source 1.
                    ActiveBinderHolder.getInstance().setActiveBinder(selectedItem);
                    if (selectedItem.isConversation()) {
                        ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class, PageMemberFragment.class.getName(),
                                arg);
                    } else {
                        ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class,
                                BinderOptionsFragment.class.getName(), arg);
                    }
                }
                break;
        }
    }

    public void onResume() {
        super.onResume();
        // Only switches the indicator on; nothing here hides it when the network is reachable.
        if (!ApplicationDelegate.getSdk().isNetworkReachable()) {
            setNetworkIndicator(true);
        }
        Log.d(TAG, "onResume");
    }

    /**
     * True when a filter must be reapplied: filter type 1 or 2, or type 0 with search text.
     * Example: type 0 with an empty field gives false, type 2 with an empty field gives true; a
     * missing view or adapter gives false.
     */
    private boolean hasActiveFilter() {

        boolean retval = true;
        if (searchInput == null || adapter == null) {
            retval = false;
        } else if (adapter.getFilterType() == 0 && TextUtils.isEmpty(searchInput.getText().toString())) {
            retval = false;
        }

        return retval;
    }

    /**
     * Applies SelectMessage bus events to the list. Types 0 and 1 add or append an item and rerun
     * the filter when one is active; 2 and 3 remove or replace without refiltering; 15 appends
     * without refiltering. Types 7 and 8 count success or failure of the invite_contacts
     * operation.
     */
    @com.squareup.otto.Subscribe
    public void onUserContactEvent(SelectMessage msg) {
        if (adapter == null) {
            return;
        }

        switch (msg.getEventType()) {
            case 0:
                adapter.addItem((BoardItem) msg.getData());
                if (hasActiveFilter()) {
                    adapter.applyFilter();
                }
                break;
            case 1: {
                BoardItem board = (BoardItem) msg.getData();
                adapter.appendItem(board);
                if (hasActiveFilter()) {
                    adapter.applyFilter();
                }
                break;
            }
            case 2:
                adapter.removeItem((BoardItem) msg.getData());
                break;
            case 3:
                adapter.replaceItem((BoardItem) msg.getData());
                break;
            case 7:
                if ("invite_contacts".equals(msg.getOperationId())) {
                    CreateChatModel.getInstance().increaseSuccess();
                    // The progress display closes only once the success count reports all invites
                    // done.
                    if (CreateChatModel.getInstance().isAllSucceeded()) {
                        ProgressHud.dismissAndRestoreOrientation();
                        ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.Send_successfully);
                    }
                }
                // Runs for every type 7 message, not only invite_contacts ones.
                shareContacts((ContactItem<?>) msg.getData(), msg.getOperationId());
                break;
            case 8:
                if ("invite_contacts".equals(msg.getOperationId())) {
                    CreateChatModel.getInstance().increaseFailure();
                    // A failed invite closes the progress display once isReady returns true;
                    // failures of other operations close it at once.
                    if (CreateChatModel.getInstance().isReady()) {
                        ProgressHud.dismissAndRestoreOrientation();
                    }
                } else {
                    ProgressHud.dismissAndRestoreOrientation();
                }
                break;
            case 15: {
                BoardItem item = (BoardItem) msg.getData();
                adapter.appendItem(item);
                break;
            }

        }
    }

    /**
     * Adds the contact's email as a one-element list with no callback; a null item does nothing.
     */
    private void shareContacts(ContactItem<?> item, String operationId) {
        if (item != null) {
            List<String> users = new ArrayList<String>();
            users.add(item.getEmail());
            UserContactModel.getInstance().addContacts(users, null);
        }
    }

    /**
     * Posts the adapter's current item count on the bus as event 145. Callers are AdapterObserver
     * and event 210; adapter is not checked here, and onDestroy unregisters both before clearing
     * it.
     */
    final void postBinderCount() {
        int binderCount = adapter.getCount();
        Event event = new Event(145);
        event.setExtra(Integer.valueOf(binderCount));
        SharedInstances.getSharedInstance().post(event);
    }

    /**
     * Opens non-trial boards where the user is a member as a conversation, and trial boards in
     * TrialBoardFragment, passed through its static setter since the arguments are null. Other
     * statuses, such as invited, are ignored.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {

        ListAdapter adapter = (ListAdapter) parent.getAdapter();
        BoardItem item = (BoardItem) adapter.getItem(position);
        if (item != null) {
            if (!item.isTrialBoard() && BoardUserStatus.BOARD_MEMBER == item.getType()) {
                // open conversation for binder/group
                MXConversationActivity.openBinderNoCall(getActivity(), item);
            } else if (item.isTrialBoard()) {
                TrialBoardFragment.setBoard(item);
                ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class, TrialBoardFragment.class.getName(), null);
            }
        }
    }

    /**
     * Handles bus Event codes: 147 and 211 show progress then send or invite, 213 shows progress
     * and adds the member named by the String extra, 210 reposts the count, and 193 carries the
     * text entered in the to-do dialog.
     */
    @com.squareup.otto.Subscribe
    public void processEvent(Event event) {

        switch (event.getCode()) {
            case 147:
                ProgressHud.show(getActivity());
                CreateChatModel.getInstance().sendInvites();
                break;
            case 193: {
                Bundle data = event.getBundle();
                if (data != null) {
                    String boardId = data.getString("board_id");
                    String todoString = event.getBundle().getString("textInput");
                    // Both the board id and the entered text must be non-empty, otherwise the
                    // input is dropped.
                    if (!TextUtils.isEmpty(boardId) && !TextUtils.isEmpty(todoString)) {
                        // A new BoardCache is opened on the member stored for this id, receives
                        // the offline to-do and is cleaned up within this call.
                        BoardBase2 board = new BoardCache(ApplicationDelegate.getSdk());
                        board.openBoard(null, UserContactModel.getInstance().getMember(boardId));
                        board.createOfflineTodo(todoString, null);
                        board.cleanup();
                    }
                }
                break;
            }
            case 213:
                ProgressHud.show(getActivity());
                UserContactModel.getInstance().addMember((String) event.getExtra(), null, null);
                break;
            case 210:
                postBinderCount();
                break;
            case 211:
                ProgressHud.show(getActivity());
                CreateChatModel.getInstance().inviteAndClear();
                break;
            default:
                break;
        }

    }

    /**
     * Ignored when detached or after onDestroy; otherwise the text is stored as the adapter's
     * filter text and the filter rerun, with the matching done by the adapter.
     */
    final void onSearchTextChanged(CharSequence text) {
        if (super.isDetached() || adapter == null) {
            return;
        }

        adapter.setFilterText(text.toString());
        adapter.applyFilter();

    }

    /**
     * The navigation button finishes the whole activity, the create button opens AddBinderFragment
     * in a stack activity, and the filter label opens the filter popup.
     */
    @Override
    public void onClick(View v) {

        final int id = v.getId();
        if (id == R.id.nav_slide_button) {
            TimelineFragment.super.getActivity().finish();
        } else if (id == R.id.create_conversation_button) {
            ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class, AddBinderFragment.class.getName(), null);
        } else if (id == R.id.binder_filter) {
            showFilterMenu(v);
        }

    }

    private void showFilterMenu(View v) {
        if (adapter == null) {
            Log.e(TAG, "binderFilterPressed(), adapter is null");
            return;
        }

        PopupMenu menu = new PopupMenu(getActivity(), v);

        menu.setOnMenuItemClickListener(this);
        MenuInflater inflater = menu.getMenuInflater();
        Menu menuItems = menu.getMenu();
        inflater.inflate(R.menu.menu_binder_filter, menuItems);
        // Checks the entry at index filterType, so the menu resource must list all, favorites and
        // unread in that order, matching types 0, 1 and 2.
        menuItems.getItem(adapter.getFilterType()).setChecked(true);
        menu.show();
    }

    public void update(Observable observable, Object data) {
    }

    /**
     * Sets the label and the filter type together; any other id changes nothing. Returning false
     * leaves the click unconsumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        final int id = item.getItemId();
        if (id == R.id.menu_all_binders) {
            filterLabel.setText(R.string.Binders);
            adapter.setFilterType(0);
        } else if (id == R.id.menu_favorites) {
            filterLabel.setText(R.string.Favorites);
            adapter.setFilterType(1);
        } else if (id == R.id.menu_unread) {
            filterLabel.setText(R.string.Unread);
            adapter.setFilterType(2);
        }

        return false;
    }

    /**
     * When offline, shows the flipper on child 0, hides the create button and switches to child 1
     * after 15 seconds. When online, hides the flipper and shows the button again if branding
     * allows it.
     */
    void setNetworkIndicator(boolean offline) {
        if (networkFlipper != null) {
            if (offline) {
                networkFlipper.setVisibility(View.VISIBLE);
                if (createButton != null) {
                    createButton.setVisibility(View.GONE);
                }
                networkFlipper.setDisplayedChild(0);
                // Cancels the previous countdown, so repeated offline calls restart the 15 second
                // delay.
                handler.removeMessages(0);
                handler.postDelayed(new NetworkIndicatorTask(TimelineFragment.this), 15000L);
            } else {
                // Going online drops a pending NetworkIndicatorTask before hiding the flipper.
                handler.removeMessages(0);
                networkFlipper.setVisibility(View.GONE);
                if (createButton != null && BrandingConfig.getInstance().showNewBinder()) {
                    createButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
