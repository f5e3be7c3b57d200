/*
 * Shows the user's blocked friends as a searchable list with a letter index, and lets a long press
 * on a row start removing a block. Loading starts from initView: when BaseUtil reports blocked
 * entries a FriendDataTask runs, otherwise a BlockedListLoader thread is started. A
 * LOCAL_FRIENDS_LOADED broadcast delivers the app's local friends, which filterFriends narrows to
 * blocked URIs and buildLetterIndex puts into the adapter and the letter map. The remove-block
 * result broadcasts close the progress dialog and show a toast, and on success they drop the
 * friend last picked from the list.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.adapter.FriendsListAdapter;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.view.ChoiceDialog;
import com.talletia.moa.view.LetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BolckFriendsActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    Handler handler;

    /**
     * Cleared in onPause, and startFriendLoad does nothing while it is false, so a load is only
     * started while the screen is in front.
     */
    private boolean resumed = true;

    /**
     * Set when a FriendDataTask is started, so a second call to startFriendLoad cannot launch
     * another one.
     */
    boolean loading;

    int pendingLoads = 1;

    int loadState = 0;

    /**
     * Kept so onDestroy can pass it to BaseUtil.cancelTasks; it stays null if no load was started.
     */
    private FriendDataTask loadTask;

    private LetterListView letterListView;

    Toast overlayToast;

    HashMap<String, Integer> letterIndex;

    FriendsListAdapter friendListAdapter;

    ListView friendListView;

    TextView noticeText;

    ProgressDialog progressDialog;

    /**
     * Set by both item click handlers. The REMOVE_BLOCK_SUCCESS branch removes the row with its
     * URI, so it must still point at the friend the removal was started for.
     */
    ContactsFriendsModel selectedFriend;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ActionConstants.BroadcastActions.LOCAL_FRIENDS_LOADED.equals(action)) {
                filterFriends(MOAApp.getMOAContext().getLocalFriendsList());
            } else if (ActionConstants.BroadcastActions.REMOVE_BLOCK_SUCCESS.equals(action)) {
                // Checked first because the dialog may already be gone, for example after the user
                // cancels it, which setCancelable(true) allows.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context,
                        getString(R.string.str_puls_block_remove_success),
                        Toast.LENGTH_SHORT).show();
                // Drops only the row whose URI matches the friend picked most recently, so the
                // list updates without a reload.
                friendListAdapter.removeByUri(selectedFriend.getUri());
            } else if (ActionConstants.BroadcastActions.REMOVE_BLOCK_FAILURE.equals(action)) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context,
                        getString(R.string.str_puls_block_remove_failure),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    int loadedCount;

    List<Object> filteredFriends = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bolck_friends);
        initView();
    }

    private void initView() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_title_remove));
        progressDialog.setCancelable(true);
        noticeText = (TextView) findViewById(R.id.notice_message_text);
        handler = new BlockFriendsHandler(this);
        resumed = true;
        loading = false;
        pendingLoads = 1;
        if (MOAApp.getMOAContext().isLoadFriendCompleted())
            loadedCount++;

        friendListAdapter = new FriendsListAdapter(this);
        overlayToast = new Toast(this);
        overlayToast.setGravity(Gravity.CENTER, 0, 0);
        overlayToast.setView(View.inflate(this, R.layout.contact_overlay, null));
        friendListView = (ListView) findViewById(R.id.elv_friend_list);
        EditText etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);
        friendListView.setAdapter(friendListAdapter);
        friendListView.setOnItemClickListener(this);
        friendListView.setOnItemLongClickListener(this);
        letterListView = (LetterListView) findViewById(R.id.llv_quick_search);
        letterListView.setOnTouchingLetterChangedListener(new LetterSelectionListener(
                this));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionConstants.BroadcastActions.LOCAL_FRIENDS_LOADED);
        intentFilter.addAction(ActionConstants.BroadcastActions.REMOVE_BLOCK_SUCCESS);
        intentFilter.addAction(ActionConstants.BroadcastActions.REMOVE_BLOCK_FAILURE);
        // The receiver is registered here for the three actions and unregistered in onDestroy, so
        // these broadcasts are handled only while the activity exists.
        registerReceiver(receiver, intentFilter);
        loadFriends();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((EditText) findViewById(R.id.et_search)).setText("");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void loadFriends() {
        // When BaseUtil reports blocked entries, the friend data task is started from this thread.
        // Otherwise BlockedListLoader runs on a new background thread.
        if (BaseUtil.hasBlocked()) {
            startFriendLoad();
            loadState = 0;
        } else {
            new Thread(new BlockedListLoader(this)).start();
        }
    }

    @Override
    protected void showToast(String msg) {
        // Whatever msg is passed, the toast shows the str_contact_block_roaster_zearo string.
        Toast.makeText(this, getString(R.string.str_contact_block_roaster_zearo),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        noticeText.setVisibility(View.GONE);
        unregisterReceiver(receiver);
        friendListAdapter.release();
        BaseUtil.cancelTasks(new FriendDataTask[]{loadTask});
    }

    /**
     * Synchronized, so checking resumed and loading and then setting loading happen as one step. A
     * call made while paused, or while a task is already running, returns without doing anything.
     */
    final synchronized void startFriendLoad() {
        if (!resumed || loading)
            return;
        loadTask = new FriendDataTask(this, new BlockFriendsLoadCallback(this),
                14);
        pendingLoads--;
        loading = true;
        loadTask.execute("true");
    }

    final void filterFriends(List<Object> objects) {
        // Rebuilds the blocked subset from scratch on each call and keeps the input order. Every
        // element is cast to ContactsFriendsModel, so the list must hold only such models.
        filteredFriends.clear();
        for (int i = 0; i < objects.size(); i++) {
            if (BaseUtil.isBlocked(((ContactsFriendsModel) objects.get(i))
                    .getUri()))
                filteredFriends.add(objects.get(i));
        }
        // buildLetterIndex reads the row list from the first element, so a copy of filteredFriends
        // is wrapped in a one-element list. Because of the copy, a later clear() of
        // filteredFriends cannot change the list handed to the adapter.
        List<Object> wrapped = new ArrayList<Object>();
        wrapped.add(new ArrayList<Object>(filteredFriends));
        buildLetterIndex(wrapped);
    }

    /**
     * Takes objects.get(0) as the rows and gives them to the adapter. noticeText is GONE when the
     * adapter has rows and VISIBLE when it is empty. The letter map is rebuilt from nothing on
     * each call.
     */
    final synchronized void buildLetterIndex(List<Object> objects) {
        List<Object> list = (List<Object>) objects.get(0);
        friendListAdapter.setItems(list);
        noticeText.setVisibility(friendListAdapter.getCount() > 0 ? View.GONE
                : View.VISIBLE);
        letterIndex = new HashMap<String, Integer>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null)
                continue;
            ContactsFriendsModel friendsModel = (ContactsFriendsModel) list.get(i);
            String currentStr = BaseUtil.getSortLetter(friendsModel.getPyName());
            // Row 0 is compared with " ", so its letter is recorded unless that letter is " "
            // itself.
            String previewStr = (i - 1) >= 0 ? BaseUtil
                    .getSortLetter(((ContactsFriendsModel) list.get(i - 1))
                            .getPyName()) : " ";
            // Records the first row of each run of equal letters: letters A, A, C give A at 0 and
            // C at 2. If a letter comes back after a different one, put replaces its position with
            // the later row.
            if (!previewStr.equals(currentStr)) {
                String letters = BaseUtil.getSortLetter(friendsModel.getPyName());
                letterIndex.put(letters, i);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering is done by the adapter on every keystroke, using the query with surrounding
        // spaces trimmed.
        friendListAdapter.search(s.toString().trim());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        selectedFriend = (ContactsFriendsModel) friendListAdapter
                .getItem(position);
        // Type 0 opens the phone detail screen with the phone and name. Any other type opens the
        // company detail screen, with the friend's URI passed as jid.
        if (selectedFriend.getFriendType() == 0) {
            Intent intent = new Intent(mContext, PhoneDetailActivity.class);
            intent.putExtra("flag_phone",
                    selectedFriend.getPhone());
            intent.putExtra("flag_name",
                    selectedFriend.getName());
            startActivity(intent);
        } else {
            Intent intentDetail = new Intent(BolckFriendsActivity.this,
                    CompanyDetailActivity.class);
            intentDetail.putExtra("name",
                    selectedFriend.getName());
            intentDetail.putExtra("jid",
                    selectedFriend.getUri());
            intentDetail.putExtra("block", "block");
            // isfavourite is true only when getUsedIxin returns exactly "A".
            if ("A".equals(selectedFriend.getUsedIxin())) {
                intentDetail.putExtra("isfavourite", true);
            } else {
                intentDetail.putExtra("isfavourite", false);
            }
            startActivity(intentDetail);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        selectedFriend = (ContactsFriendsModel) friendListAdapter
                .getItem(position);

        ChoiceDialog choiceDialog = new ChoiceDialog(
                mContext,
                R.string.str_chat_opeartion,
                mContext.getResources().getStringArray(R.array.remove_block));
        choiceDialog.setTitle(selectedFriend.getName());
        choiceDialog
                .setItemClickListener(new BlockFriendsItemClickListener(this,
                        choiceDialog));
        choiceDialog.show();

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
