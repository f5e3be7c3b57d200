/*
 * Shows the contact list with a letter quick-index, a search box and a header row, filtered by a
 * contact type that is either chosen from a title popup or fixed by the launching intent. onCreate
 * builds the views, popup and dialogs and registers FriendsStatusReceiver. onResume calls
 * loadFriends, which starts FriendDataTask when loadCounter or refreshFlag asks for it. The
 * visible list comes from loadFriendsByType, which filters the static contactList and passes the
 * result to updateLetterIndex. Taps open detail or chat screens; long taps open a ChoiceDialog
 * whose options depend on friend type, phone, uri and the used-ixin flag, and remove, block and
 * favourite work runs on plain threads.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.adapter.FriendsAdapter;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.CallUtils;
import com.talletia.moa.util.Preferences;
import com.talletia.moa.view.ChoiceDialog;
import com.talletia.moa.view.ConfirmDialog;
import com.talletia.moa.view.LetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendsActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private LinearLayout titleLayout;
    private Button backButton;

    EditText searchEditText;
    ListView listView;

    private Handler handler;

    private View headerView;
    private LetterListView letterListView;
    protected FriendsAdapter adapter;
    Toast toast;

    private ImageView clearImageView;

    /**
     * Maps each sort letter to the index of its first item in the adapter data; updateLetterIndex
     * rebuilds it whenever the data is replaced.
     */
    HashMap<String, Integer> letterPositions;

    Intent intent;
    ProgressDialog progressDialog;

    /**
     * Type fixed by the launching intent. The default 100 means no fixed type, so the title popup
     * and the stored preference choose the type; any other value locks the screen to that type.
     */
    private int contactsTag;

    View selectedView;
    private TextView titleTextView;
    ImageView arrowImageView;
    PopupWindow popupWindow;
    /**
     * Static, so it is shared by every instance of this activity. getFriendsByType filters it, and
     * onTextChanged searches it but returns at once while it is null or empty.
     */
    public static List<Object> contactList = null;
    ConfirmDialog removeDialog;
    private ConfirmDialog blockDialog;
    ChoiceDialog operationDialog;
    String selectedJid;
    /**
     * True while the header row is detached; the item click handlers use it to turn a ListView
     * position into an adapter index.
     */
    private boolean headerRemoved;
    /**
     * visible and loading together gate loadFriends: no load starts while the screen is paused or
     * while a load is already running.
     */
    private boolean visible = true;
    boolean loading;
    private FriendDataTask loadTask;
    /**
     * Starts at 1 so the first onResume loads. Each started load lowers it, and the receiver puts
     * it back to 1 on change broadcasts.
     */
    int loadCounter = 1;
    /**
     * Set to 1 by change broadcasts; a positive value makes the next onResume reload, after which
     * it is cleared.
     */
    int refreshFlag = 0;
    /**
     * Raised once at creation if the app reports its friend load as completed;
     * updateSearchVisibility acts only once it exceeds 1.
     */
    int friendLoadCount;
    TextView newFriendTipView;

    List<ContactsFriendsModel> friendModels = new ArrayList<ContactsFriendsModel>();
    private List<ContactsFriendsModel> recommendList = new ArrayList<ContactsFriendsModel>();

    private BroadcastReceiver statusReceiver = new FriendsStatusReceiver(this);

    private View.OnClickListener popupClickListener = new FriendsPopupClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_friends);

        // A missing extra gives 100, the unlocked mode.
        contactsTag = getIntent().getIntExtra("contacts_tag", 100);

        initViews();
        showHeaderView();
        initDialogsAndReceiver();
        initPopupWindow();

        // In locked mode the title no longer opens the popup, and search, the add button and the
        // header are hidden; a back button is shown instead, and the title names the fixed type.
        if (contactsTag != 100) {
            titleLayout.setClickable(false);
            arrowImageView.setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_search).setVisibility(View.GONE);
            findViewById(R.id.btn_add).setVisibility(View.INVISIBLE);
            headerView.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            updateTitle(contactsTag);
        }
    }

    private void initPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_friend, null);

        popupWindow = new PopupWindow(contentView,
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow
                .setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow
                .setOnDismissListener(new PopupDismissListener(this));

        View allContacts = contentView
                .findViewById(R.id.pop_all_contacts_button);
        allContacts.setOnClickListener(popupClickListener);
        View ixinFriends = contentView
                .findViewById(R.id.pop_ixin_friends_button);
        ixinFriends.setOnClickListener(popupClickListener);
        View localContacts = contentView
                .findViewById(R.id.pop_local_contacts_button);
        localContacts.setOnClickListener(popupClickListener);

        // Starting from the all-contacts button lets highlightView reset that button's colour
        // before it marks the stored choice.
        selectedView = allContacts;
        String tag = Preferences.getEncryptedString("contacts_tag");
        // An empty stored tag defaults to 1 and is written back, so later reads such as the
        // parseInt in onTextChanged find a value.
        if (TextUtils.isEmpty(tag)) {
            tag = "1";
            Preferences.putEncryptedString("contacts_tag", "1");
        }
        // -1 selects all contacts, 1 the ixin friends, and any other value local contacts;
        // updateTitle uses the same mapping.
        int cTag = Integer.parseInt(tag);
        if (cTag == -1) {
            highlightView(allContacts);
        } else if (cTag == 1) {
            highlightView(ixinFriends);
        } else {
            highlightView(localContacts);
        }
    }

    protected void initViews() {
        titleLayout = (LinearLayout) findViewById(R.id.friend_title_pop_linearlayout);
        titleLayout.setOnClickListener(this);
        arrowImageView = (ImageView) findViewById(R.id.friend_arrow_imageview);

        titleTextView = (TextView) findViewById(R.id.title_textview);
        String tag = Preferences.getEncryptedString("contacts_tag");
        // Same default as in initPopupWindow; whichever runs first writes it.
        if (TextUtils.isEmpty(tag)) {
            tag = "1";
            Preferences.putEncryptedString("contacts_tag", "1");
        }
        updateTitle(Integer.parseInt(tag));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_title_remove));
        progressDialog.setCancelable(true);
        adapter = new FriendsAdapter(this, true);
        // The adapter reports back through this handler.
        handler = new FriendsHandler(this);
        adapter.setCallbackHandler(handler);
        // A centered toast built from the overlay layout.
        toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(View.inflate(this, R.layout.contact_overlay, null));

        searchEditText = (EditText) findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(this);
        clearImageView = (ImageView) findViewById(R.id.delete_imageview);
        clearImageView.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.elv_friend_list);

        // Inflated here but attached only by showHeaderView, which onCreate calls after this
        // method.
        headerView = LayoutInflater.from(this).inflate(R.layout.friend_list_header,
                null);
        newFriendTipView = (TextView) headerView.findViewById(R.id.tv_newfriend_tip);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        letterListView = (LetterListView) this.findViewById(R.id.llv_quick_search);
        letterListView
                .setOnTouchingLetterChangedListener(new FriendsLetterListener(this));
        backButton = (Button) this.findViewById(R.id.btn_back);
    }

    private void initDialogsAndReceiver() {
        // Resets the load gates so the first onResume finds loadCounter at 1 and starts a load.
        visible = true;
        loading = false;
        loadCounter = 1;
        if (MOAApp.getMOAContext().isLoadFriendCompleted()) {
            friendLoadCount++;
        }
        IntentFilter filter = new IntentFilter(BroadcastActions.FRIENDS_CHANGED);
        filter.addAction(BroadcastActions.ROSTER_CHANGED);
        filter.addAction(BroadcastActions.BLOCK_FRIEND_SUCCESS);
        filter.addAction(BroadcastActions.ADD_FRIEND_FAILURE);
        filter.addAction(BroadcastActions.FRIEND_ALREADY_BLOCKED);
        filter.addAction(BroadcastActions.FRIENDS_NEED_REFRESH);
        filter.addAction(BroadcastActions.LIST_DATA_CHANGED);
        filter.addAction(BroadcastActions.UNREAD_COUNT_CHANGED);
        // Unregistered in onDestroy.
        registerReceiver(statusReceiver, filter);

        blockDialog = new ConfirmDialog(this, true);
        blockDialog.setTitleText(R.string.str_puls_block_roaster);
        blockDialog.setMessage(R.string.str_puls_block_roaster_message_two);
        // This activity is the button listener, so the OK and cancel buttons arrive in onClick as
        // btn_dlg_ok and btn_dlg_cancel.
        blockDialog.setButtonsClickListener(this);

        removeDialog = new ConfirmDialog(this, true);
        removeDialog.setTitleText(R.string.str_remove_friend);
        removeDialog.setMessage(R.string.str_remove_friend_message_one);
        removeDialog.setButtonsClickListener(new FriendsDialogClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        loading = false;

        // Clearing the text fires onTextChanged, which restores the full list when contactList has
        // data.
        searchEditText.setText("");

        // On the first resume loadCounter is 1, so a load starts and the counter drops to 0. Later
        // resumes reload only after a broadcast set refreshFlag; otherwise a locked screen
        // re-filters the cached contactList.
        if ((loadCounter > 0) || (refreshFlag > 0)) {
            loadFriends();
            refreshFlag = 0;
        } else if (contactsTag != 100) {
            loadFriendsByType(contactsTag);
        }
        loadNewFriendUnreadCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, loadFriends does nothing; a change received meanwhile is kept in
        // refreshFlag for onResume.
        visible = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When this activity runs embedded in MOAMainActivty, getParent returns that host, and the
        // host handles back as well.
        backToParent();
    }

    protected void backToParent() {
        MOAMainActivty curParent = (MOAMainActivty) this.getParent();
        if (curParent != null) {
            curParent.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
        adapter.unregisterIxinReceiver();

        // Cancels the most recent load task when the activity ends.
        BaseUtil.cancelTasks(new FriendDataTask[]{loadTask});
    }

    final synchronized void loadFriends() {
        Log.i("FriendsActivity", "tag:");
        // Sets loading before execute, so a second call arriving before the load finishes returns
        // without starting another task.
        if (visible && true != loading) {
            loadTask = new FriendDataTask(this, new FriendsLoadCallback(this), 0);
            loadCounter--;
            loading = true;
            loadTask.execute("true");
        }
    }

    // Remembers the first list position of each sort letter.
    private synchronized void updateLetterIndex(List<Object> data) {
        // Null data leaves the adapter and the index unchanged. Each item's letter is compared
        // with the letter of the item before it, and index 0 is compared with a single space. For
        // example, letters A, A, B, C, C give {A=0, B=2, C=3}. The data must be grouped by letter:
        // a letter that reappears after another letter is overwritten with its later start.
        if (data != null) {
            adapter.setData(data);
            letterPositions = new HashMap<String, Integer>();
            for (int i = 0; i < data.size(); i++) {
                ContactsFriendsModel contactsModel = (ContactsFriendsModel) data
                        .get(i);
                String currentStr = BaseUtil.getSortLetter(contactsModel
                        .getPyName());

                String previewStr = (i - 1) >= 0 ? BaseUtil
                        .getSortLetter(((ContactsFriendsModel) data.get(i - 1))
                                .getPyName()) : " ";

                if (!previewStr.equals(currentStr)) {

                    String name = BaseUtil.getSortLetter(contactsModel.getPyName());

                    letterPositions.put(name, i);

                }
            }
        }
    }

    final synchronized void updateSearchVisibility() {
        // Acts only in unlocked mode and after more than one load count; the search bar is hidden
        // whenever the adapter is empty.
        if (friendLoadCount > 1 && contactsTag == 100) {
            int total = adapter.getCount();
            findViewById(R.id.ll_search).setVisibility(total > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Before any contacts are loaded, typing neither filters nor toggles the header.
        if ((contactList == null) || (contactList.size() == 0)) {
            return;
        }
        String entry = String.valueOf(s).trim();
        if (!TextUtils.isEmpty(entry)) {
            hideHeaderView();
            clearImageView.setVisibility(View.VISIBLE);
        } else {
            clearImageView.setVisibility(View.GONE);
            // A stored tag of 0 keeps the header hidden after the search is cleared, matching what
            // loadFriendsByType does for that type.
            int cTag = Integer
                    .parseInt(Preferences.getEncryptedString("contacts_tag"));
            if (cTag != 0) {
                showHeaderView();
            }
        }

        // Filtering always starts from the full contactList, not from the current adapter
        // contents.
        if (TextUtils.isEmpty(entry)) {
            adapter.restoreAll();
        } else if (contactList != null) {
            adapter.filterList(s.toString().trim(), contactList);
        }
    }

    protected void hideHeaderView() {
        // Only an attached header is removed, so repeated calls leave headerRemoved true.
        if (listView.getHeaderViewsCount() > 0) {
            headerRemoved = true;
            listView.removeHeaderView(headerView);
        }
    }

    protected void showHeaderView() {
        if (listView.getHeaderViewsCount() == 0) {
            headerRemoved = false;
            // Before Android 4.4, ListView throws if a header is added after an adapter is set, so
            // the adapter is detached and then re-attached around addHeaderView.
            listView.setAdapter(null);
            listView.addHeaderView(headerView);
            listView.setAdapter(adapter);
            // The header holds the new-friend tip, so its count is refreshed each time the header
            // is re-attached.
            loadNewFriendUnreadCount();
        }
    }

    public void loadNewFriendUnreadCount() {
        // The count is loaded off the UI thread by UnreadCountLoader.
        new BackgroundTask(mContext, new UnreadCountLoader(this)).execute(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_new_friends:
                startActivity(new Intent(this, NewFriendsActivity.class));
                break;
            case R.id.tv_ixin:
                intent = new Intent(this, ChattingActivity.class);

                intent.putExtra("name", BaseUtil.ixinServiceName);
                intent.putExtra("jid", BaseUtil.teamName);
                startActivity(intent);
                break;

            case R.id.tv_bee2c_group:
                openGroupChat();
                break;
            case R.id.tv_bee2c_puser:
                intent = new Intent(this, PUserListActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_select_group:
                intent = new Intent();
                intent.putExtra("from_friend", true);
                intent.setClass(this, SelectGroupActivity.class);
                startActivity(intent);

                break;
            case R.id.tv_recommed_friend:
                // Recommendations need friendModels to be loaded; until then a wait toast is
                // shown.
                if (!friendModels.isEmpty()) {
                    intent = new Intent(this, RecommedFriendsActivity.class);
                    // filterFriends refills recommendList, and the cast holds because that field
                    // is created as an ArrayList.
                    filterFriends(friendModels);
                    intent.putParcelableArrayListExtra("recommond_friend",
                            (ArrayList<ContactsFriendsModel>) recommendList);
                    startActivity(intent);
                } else {
                    Toast.makeText(this,
                            getString(R.string.str_please_wait_load_complete),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.friend_title_pop_linearlayout: {
                // A tap on the title opens the popup below it or closes it if it is already open.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(titleLayout, 0, 0);
                    arrowImageView
                            .setBackgroundResource(R.drawable.icon_arrow_up);
                } else {
                    popupWindow.dismiss();
                }
            }
            break;
            case R.id.btn_add:
            case R.id.btn_new_friend:
                startActivity(new Intent(this, AddFriendsActivity.class));
                break;
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.delete_imageview:
                searchEditText.setText("");
                break;
            // These two ids come from blockDialog's buttons; OK blocks the jid saved by
            // showBlockDialog.
            case R.id.btn_dlg_cancel:
                blockDialog.dismiss();
                break;
            case R.id.btn_dlg_ok:
                blockDialog.dismiss();
                blockFriendByJid(selectedJid);
                break;
        }
    }

    private void openGroupChat() {
        Intent newIntent = new Intent(this, ChattingActivity.class);
        newIntent.putExtra("name", BaseUtil.businessServiceName);
        newIntent.putExtra("jid", BaseUtil.customerName);
        newIntent.putExtra("is_b2c", true);
        startActivity(newIntent);
    }

    /**
     * Puts the previously selected popup entry back to blue_95 and marks the new one blue_86.
     */
    final void highlightView(View selected) {

        if (selectedView != null) {
            selectedView.setBackgroundColor(getResources().getColor(
                    R.color.blue_95));
        }

        selected.setBackgroundColor(getResources().getColor(R.color.blue_86));
        selectedView = selected;
    }

    private void updateTitle(int cTag) {
        int titleId;
        if (cTag == -1) {
            titleId = R.string.str_all_contacts;
        } else if (cTag == 1) {
            titleId = R.string.str_ixin_friends;
        } else {
            titleId = R.string.str_local_contacts;
        }
        titleTextView.setText(titleId);
    }

    final void loadFriendsByType(int cTag) {
        // In locked mode the fixed type overrides the argument, whatever the popup passes.
        if (contactsTag != 100) {
            cTag = contactsTag;
        }
        updateTitle(cTag);
        updateLetterIndex(getFriendsByType(cTag));
        listView.setSelection(0);
        // Type 0 (local contacts) is shown without the header row.
        if (cTag == 0) {
            hideHeaderView();
        } else {
            showHeaderView();
        }
    }

    private List<Object> getFriendsByType(int cTag) {
        List<Object> res;
        // For -1 the shared list itself is returned and may be null, which updateLetterIndex
        // ignores. Any other type gets a new list of the matching entries, which is empty when
        // contactList is null or empty.
        if (cTag == -1) {
            res = contactList;
        } else {
            res = new ArrayList<Object>();
            if (contactList != null && contactList.size() > 0) {
                for (int i = 0; i < contactList.size(); i++) {
                    ContactsFriendsModel contactsModel = (ContactsFriendsModel) contactList
                            .get(i);
                    if (contactsModel.getFriendType() == cTag) {
                        res.add(contactsModel);
                    }
                }
            }
        }
        return res;
    }

    private List<ContactsFriendsModel> filterFriends(
            List<ContactsFriendsModel> currentFriends) {
        // Keeps the friends whose phone matches no entry in the app's local user list. With phones
        // 111 and 222 and a local list holding 222, only 111 is recommended. If the local list is
        // null or empty, every friend is recommended.
        recommendList.clear();
        List<ContactsFriendsModel> contactsFriedndsModels = MOAApp.getMOAContext().getLocalUserIx();
        boolean isExists = false;
        if (contactsFriedndsModels != null && !contactsFriedndsModels.isEmpty()) {
            for (ContactsFriendsModel editModel : currentFriends) {
                isExists = false;
                for (int i = 0; i < contactsFriedndsModels.size(); i++) {
                    if (editModel.getPhone().equals(
                            contactsFriedndsModels.get(i).getPhone())) {
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    recommendList.add(editModel);
                }
            }
        } else {
            recommendList.addAll(currentFriends);
        }
        return recommendList;
    }

    private void removeFriendByNumber(String number) {
        // The progress dialog is shown first so that both outcomes dismiss the same dialog: the
        // null case right away, and the thread case through a result broadcast.
        progressDialog.show();
        if (number == null) {
            progressDialog.dismiss();
            MOAApp.getMOAContext().showToast(R.string.toast_add_friend_no_jid);
        } else {
            // Deletion runs on a new thread so the UI thread is not blocked.
            new Thread(new DeleteContactTask(this, number)).start();
        }
    }

    protected void blockFriendByJid(String jid) {
        progressDialog.show();
        if (jid == null) {
            progressDialog.dismiss();
            MOAApp.getMOAContext().showToast(R.string.toast_add_friend_no_jid);
        } else {
            // Same pattern as removeFriendByNumber; the block result arrives as a broadcast
            // handled by FriendsStatusReceiver.
            new Thread(new BlockFriendTask(this, jid)).start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // While the header is attached it takes position 0, so tapping position 3 opens adapter
        // item 2.
        int idx = headerRemoved ? position : position - 1;
        ContactsFriendsModel contactsModel = (ContactsFriendsModel) adapter.getItem(idx);
        if (contactsModel != null) {
            selectedJid = contactsModel.getUri();

            // The customer jid opens the business group chat instead of a detail screen.
            if (BaseUtil.customerName.equals(selectedJid)) {
                openGroupChat();
            } else if (contactsModel.getUsedIxin() != null
                    && (contactsModel.getUsedIxin().equals("T") || contactsModel
                    .getUsedIxin().equals("A"))) {

                Intent intent = new Intent(this, CompanyDetailActivity.class);
                intent.putExtra("info", contactsModel);
                intent.putExtra("name", contactsModel.getName());
                intent.putExtra("jid", contactsModel.getUri());
                intent.putExtra("fromWhere", "friendsAct");
                if ("A".equals(contactsModel.getUsedIxin())) {
                    intent.putExtra("isfavourite", true);
                } else {
                    intent.putExtra("isfavourite", false);
                }
                startActivity(intent);

            } else {
                // Any other contact opens the phone detail screen.
                Intent intent = new Intent(mContext, PhoneDetailActivity.class);
                intent.putExtra("flag_phone", contactsModel.getPhone());
                intent.putExtra("flag_name", contactsModel.getName());
                intent.putExtra("jid", contactsModel.getUri());
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch-down anywhere on the screen dismisses the adapter's hint and is then
                // dispatched as usual.
                adapter.dismissHint();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                   int position, long arg3) {
        // Maps the position to an adapter index in the same way as onItemClick.
        int idx = headerRemoved ? position : position - 1;
        ContactsFriendsModel contactsModel = (ContactsFriendsModel) adapter
                .getItem(idx);

        // A friend of type 0 gets the local-friend menu only if it has a phone.
        if ((contactsModel != null) && (contactsModel.getFriendType() == 0)) {

            if (contactsModel != null
                    && !BaseUtil.isEmpty(contactsModel.getPhone())) {
                if ("T".equals(contactsModel.getUsedIxin())) {
                    operationDialog = new ChoiceDialog(
                            mContext,
                            R.string.str_chat_opeartion,
                            mContext.getResources().getStringArray(
                                    R.array.ary_localfriend_opeartion));
                } else if ("A".equals(contactsModel.getUsedIxin())) {
                    operationDialog = new ChoiceDialog(
                            mContext,
                            R.string.str_chat_opeartion,
                            mContext.getResources().getStringArray(
                                    R.array.ary_localfriend_opeartion_3));
                } else {
                    operationDialog = new ChoiceDialog(
                            mContext,
                            R.string.str_chat_opeartion,
                            mContext.getResources().getStringArray(
                                    R.array.ary_localfriend_opeartion_2));
                }
                showOperationMenu(contactsModel);
            }
        } else if (contactsModel != null
                && !BaseUtil.isEmpty(contactsModel.getPhone())
                && !BaseUtil.isEmpty(contactsModel.getUri())) {
            if ("T".equals(contactsModel.getUsedIxin())) {
                operationDialog = new ChoiceDialog(
                        mContext,
                        R.string.str_chat_opeartion,
                        mContext.getResources().getStringArray(
                                R.array.ary_friend_opeartion));
            } else if ("A".equals(contactsModel.getUsedIxin())) {
                operationDialog = new ChoiceDialog(
                        mContext,
                        R.string.str_chat_opeartion,
                        mContext.getResources().getStringArray(
                                R.array.ary_friend_opeartion_3));
            } else {
                operationDialog = new ChoiceDialog(
                        mContext,
                        R.string.str_chat_opeartion,
                        mContext.getResources().getStringArray(
                                R.array.ary_friend_opeartion_2));
            }
            showOperationMenu(contactsModel);
        } else if (contactsModel != null
                && BaseUtil.isEmpty(contactsModel.getPhone())
                && !BaseUtil.isEmpty(contactsModel.getUri())) {
            if ("T".equals(contactsModel.getUsedIxin())) {
                operationDialog = new ChoiceDialog(
                        mContext,
                        R.string.str_chat_opeartion,
                        mContext.getResources().getStringArray(
                                R.array.ary_friend_jid_opeartion));
            } else if ("A".equals(contactsModel.getUsedIxin())) {
                operationDialog = new ChoiceDialog(
                        mContext,
                        R.string.str_chat_opeartion,
                        mContext.getResources().getStringArray(
                                R.array.ary_friend_jid_opeartion_3));
            } else {
                operationDialog = new ChoiceDialog(
                        mContext,
                        R.string.str_chat_opeartion,
                        mContext.getResources().getStringArray(
                                R.array.ary_friend_jid_opeartion_2));
            }
            showOperationMenu(contactsModel);
        } else if (contactsModel != null
                && !BaseUtil.isEmpty(contactsModel.getPhone())
                && BaseUtil.isEmpty(contactsModel.getUri())) {
            // In the phone-only case, used-ixin A gets the same menu as contacts without the flag.
            if ("T".equals(contactsModel.getUsedIxin())) {

                operationDialog = new ChoiceDialog(
                        mContext,
                        R.string.str_chat_opeartion,
                        mContext.getResources().getStringArray(
                                R.array.ary_friend_number_opeartion));
            } else {

                operationDialog = new ChoiceDialog(
                        mContext,
                        R.string.str_chat_opeartion,
                        mContext.getResources().getStringArray(
                                R.array.ary_friend_number_opeartion_2));
            }
            showOperationMenu(contactsModel);
        }

        // Always consumes the long click, so no item click follows it.
        return true;
    }

    private void showOperationMenu(ContactsFriendsModel contact) {
        // Uses the operationDialog assigned just before by onItemLongClick.
        operationDialog.setTitle(contact.getName());
        operationDialog.setItemClickListener(new FriendItemClickListener(this, contact));
        operationDialog.show();
    }

    protected void showRemoveDialog(ContactsFriendsModel contact) {
        // Saves the jid for the remove dialog's listener, which reads selectedJid.
        selectedJid = contact.getUri();
        removeDialog.show();
    }

    final void callContact(ContactsFriendsModel contact) {
        Intent intent = new Intent(mContext, CallSelActivity.class);
        // A number-less contact opens nothing.
        if (contact != null && !"".equals(contact.getPhone())) {
            intent.putExtra("flagCallTel", contact.getPhone());
            intent.putExtra("flagCallName", contact.getName());
            startActivity(intent);
        }
    }

    final void dialPhoneNumber(ContactsFriendsModel contact) {
        CallUtils.dialNumber(mContext, contact.getPhone());
    }

    final void openChat(ContactsFriendsModel contact) {
        if (null != contact) {
            // Contacts flagged T or A open an in-app chat. A contact without the flag but with a
            // phone gets the system SMS composer through an smsto: URI, and one without a phone
            // gets a toast.
            if ("T".equals(contact.getUsedIxin())
                    || "A".equals(contact.getUsedIxin())) {
                intent = new Intent(mContext, ChattingActivity.class);
                intent.putExtra("name", contact.getName());
                intent.putExtra("jid", contact.getUri());
                intent.putExtra("number", contact.getPhone());
                startActivity(intent);
            } else if (TextUtils.isEmpty(contact.getPhone())) {
                Toast.makeText(mContext, R.string.str_no_number_no_msg, Toast.LENGTH_SHORT).show();
            } else {
                intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + contact.getPhone()));
                startActivity(intent);
            }
        }
    }

    /** Removes the friend with the given jid from the roster, off the UI thread. */
    final void removeFriendsFromRoster(String jid) {
        new Thread(new DeleteContactTask(this, jid)).start();
    }

    final void toggleFavouriteFriend(ContactsFriendsModel contact) {
        // The progress dialog stays open until the worker thread's result dismisses it.
        progressDialog.show();
        new Thread(new ToggleBlockTask(this, contact)).start();
    }

    final void showBlockDialog(ContactsFriendsModel contact) {
        // Saves the jid for onClick, which passes it to blockFriendByJid when OK is pressed.
        selectedJid = contact.getUri();
        blockDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
