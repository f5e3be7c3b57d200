/*
 * Lets the user pick friends to receive the ShareStatue passed in the "share" extra, then routes
 * the choice onward. onCreate reads that extra and builds the list with a search box and a letter
 * bar. It then binds a check-mode SelectFriendAdapter and, once a user id is known, loads friends
 * through a FriendDataTask. Search edits, row taps and the confirm button all go through the
 * adapter: no selection shows a toast, one selection opens ChattingActivity, and two or more start
 * group creation on a background thread. The loadTask field is shared by loadFriends and
 * showListAfterReload and decides whether a new load may start.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.adapter.SelectFriendAdapter;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.model.ShareStatue;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.VoiceDialogHelper;
import com.talletia.moa.view.LetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 转发分享功能---选择好友列表页面
 */
public class SelectFriendsShareActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
    SelectFriendAdapter adapter;
    /**
     * Maps each sort letter to the list index where its run of friends begins; updateSections
     * rebuilds it from scratch on every call.
     */
    HashMap<String, Integer> letterIndexMap;
    public List<List<ContactsFriendsModel>> sectionedFriends;
    ListView friendListView;
    Button checkedOkButton;
    Toast overlayToast;
    /** 需要分享的日志、找图对象 */
    ShareStatue shareStatus;
    private EditText searchInput;
    private FriendDataTask loadTask;
    private LetterListView letterListView;
    private String[] sectionLetters;
    private Handler updateHandler;
    /**
     * Registered for both data-refresh and login-change broadcasts, but reloads only on a login
     * change while a user id is set; even then loadFriends does nothing while an earlier task is
     * still held in loadTask.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ActionConstants.BroadcastActions.ACTION_LOGIN_STATE_CHANGED.equals(action)
                    && UserInfo.getInstance().getUserId() != null) {
                loadFriends();
            }
        }
    };
    /**
     * Built once with this activity and given to the adapter in setupAdapter as its item click
     * listener.
     */
    private android.view.View.OnClickListener adapterClickListener = new ContactCheckClickListener(
            this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_friends_chat);
        // The share extra is read first; setupAdapter has to follow initViews because it binds the
        // adapter to friendListView, which initViews looks up.
        readShareExtra();
        initViews();
        setupAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the text runs onTextChanged, so the adapter filter is reset with an empty string
        // each time the screen comes back.
        searchInput.setText("");
    }

    private void readShareExtra() {
        shareStatus = (ShareStatue) getIntent().getSerializableExtra("share");
        // After removal, later reads of this Intent no longer see the shared object; shareStatus
        // keeps the reference.
        getIntent().removeExtra("share");
    }

    private void initViews() {
        searchInput = (EditText) this.findViewById(R.id.et_search);
        searchInput.addTextChangedListener(this);
        View headerView = View.inflate(this, R.layout.friend_list_header, null);
        // 分享时隐藏列表中群组、公众号、好友推荐的显示
        headerView.findViewById(R.id.tv_bee2c_group).setVisibility(View.GONE);
        headerView.findViewById(R.id.tv_bee2c_puser).setVisibility(View.GONE);
        headerView.findViewById(R.id.tv_recommed_friend).setVisibility(View.GONE);
        friendListView = (ListView) this.findViewById(R.id.elv_friend_list);
        friendListView.setOnItemClickListener(this);
        // The header is added here, before setupAdapter calls setAdapter, which older ListView
        // versions require for addHeaderView.
        friendListView.addHeaderView(headerView);
        checkedOkButton = (Button) this.findViewById(R.id.btn_checked_ok);
        // The confirm label starts with a selected count of 0.
        checkedOkButton.setText(String.format(getString(R.string.str_contact_checked_count), 0,
                29));
        letterListView = (LetterListView) this.findViewById(R.id.llv_quick_search);
        letterListView
                .setOnTouchingLetterChangedListener(new ShareLetterListener(SelectFriendsShareActivity.this));
    }

    private void setupAdapter() {
        adapter = new SelectFriendAdapter(this, false);
        this.updateHandler = new ShareAdapterRefreshHandler(SelectFriendsShareActivity.this);
        adapter.setHandler(updateHandler);
        adapter.setItemClickListener(this.adapterClickListener);
        this.sectionedFriends = new ArrayList<List<ContactsFriendsModel>>();
        overlayToast = new Toast(this);
        overlayToast.setGravity(Gravity.CENTER, 0, 0);
        overlayToast.setView(View.inflate(this, R.layout.contact_overlay, null));
        friendListView.setAdapter(adapter);
        adapter.enableCheckMode();
        IntentFilter filter = new IntentFilter(ActionConstants.BroadcastActions.ACTION_DATA_REFRESH);
        filter.addAction(ActionConstants.BroadcastActions.ACTION_LOGIN_STATE_CHANGED);
        // Balanced by unregisterReceiver in onDestroy; both run once per activity instance.
        this.registerReceiver(refreshReceiver, filter);
        // With no user id, no load starts here; the receiver starts one later when a login change
        // arrives with an id set.
        if (UserInfo.getInstance().getUserId() != null) {
            loadFriends();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(refreshReceiver);
        adapter.release();
        BaseUtil.cancelTasks(loadTask, loadTask);
    }

    /**
     * Starts at most one load: while loadTask is non-null, later calls return without work, so a
     * fresh load needs loadTask cleared first, as showListAfterReload does. synchronized stops two
     * threads from both seeing null and starting two tasks.
     */
    final synchronized void loadFriends() {
        if (this.loadTask == null) {
            this.loadTask = new FriendDataTask(this, new ShareFriendsLoadCallback(this), 15);
            loadTask.execute(false);
        }
    }

    /**
     * Hands the list to the adapter and rebuilds the letter index; every item must be a
     * ContactsFriendsModel, and a section opens only where an item's letter differs from the
     * previous one, so the list is expected grouped by letter. Example: letters A, A, B give
     * letterIndexMap {A=0, B=2} and sectionLetters [A, null, B]. If one letter shows up in two
     * separate runs, put keeps the later run's index.
     */
    final synchronized void updateSections(List<Object> data) {
        String letter;
        int i = 0;
        adapter.setItems(data);
        letterIndexMap = new HashMap<String, Integer>();
        sectionLetters = new String[data.size()];
        for (i = 0; i < data.size(); i++) {
            ContactsFriendsModel model = (ContactsFriendsModel) data.get(i);
            letter = BaseUtil.getSortLetter(model.getPyName());
            // Index 0 is compared with a single space, so the first item opens a section unless
            // its own letter is a space.
            String previousLetter = (i - 1) >= 0 ? BaseUtil
                    .getSortLetter(((ContactsFriendsModel) data.get(i - 1)).getPyName()) : " ";
            if (!previousLetter.equals(letter)) {
                letter = BaseUtil.getSortLetter(model.getPyName());
                letterIndexMap.put(letter, i);
                sectionLetters[i] = letter;
            }
        }
    }

    /**
     * Acts only while the reload view is visible: it hides that view, clears loadTask so the
     * loadFriends guard lets a new task start, shows the list and reloads.
     */
    private synchronized void showListAfterReload() {
        if (findViewById(R.id.view_reload).getVisibility() != View.GONE) {
            findViewById(R.id.view_reload).setVisibility(View.GONE);
            loadTask = null;
            friendListView.setVisibility(View.VISIBLE);
            loadFriends();
        }
    }

    @Override
    public void afterTextChanged(Editable search) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters on every edit with the raw text, without trimming.
        adapter.search(s.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_checked_cancel: {
                finish();
            }
                break;
            case R.id.tv_select_group: { // 选择群组
                Intent to_gr = new Intent();
                // Passes the share object under the key SelectGroupActivity reads; this screen
                // closes only when something is being shared, so plain group picking can come back
                // here.
                to_gr.setClass(this, SelectGroupActivity.class);
                to_gr.putExtra("send_msg_content_share", shareStatus);
                startActivity(to_gr);
                if (shareStatus != null) {
                    finish();
                }
            }
                break;
            case R.id.btn_reload: {
                this.showListAfterReload();
            }
                break;
            case R.id.btn_checked_ok: {
                // The branch depends on the selection size: zero shows a limit toast, exactly one
                // opens a direct chat, and two or more go to createChatWithSelected.
                if (adapter.getSelectedFriends().size() == 0) {
                    Toast.makeText(SelectFriendsShareActivity.this,
                            R.string.toast_chat_limit_select, Toast.LENGTH_LONG).show();
                } else if (adapter.getSelectedFriends().size() == 1) {
                    // With one selected friend the loop body runs once: it fills the chat extras
                    // from that friend, starts ChattingActivity, finishes and breaks.
                    Intent intent = new Intent(this, ChattingActivity.class);
                    for (ContactsFriendsModel friend : adapter.getSelectedFriends()) {
                        intent.putExtra("name", friend.getName());
                        intent.putExtra("jid", friend.getUri());
                        intent.putExtra("number", friend.getPhone());
                        intent.putExtra("send_msg_content_share", shareStatus);
                        startActivity(intent);
                        finish();
                        break;
                    }
                } else {
                    createChatWithSelected();
                }
            }
                break;
        }
    }

    private void createChatWithSelected() {
        // The progress dialog cannot be cancelled by the user; CreateGroupTask receives it and
        // runs on its own thread.
        ProgressDialog dialog = ProgressDialog
                .show(this, null, getString(R.string.dialog_title_create_chat_root), false, false);
        new Thread(new CreateGroupTask(this, dialog)).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 skips the header row; a tap on the header itself is ignored.
        if (position < friendListView.getHeaderViewsCount()) {
            return;
        }
        // Subtracting one turns the list position into an adapter index, given the single header
        // added in initViews.
        ContactsFriendsModel model = (ContactsFriendsModel) adapter.getItem(position - 1);
        String title = this.getString(R.string.dialog_title_tip);
        this.getString(R.string.dialog_message_select_friend, model.getName());
        this.getString(R.string.dialog_ok);
        // The confirmation dialog gets the tip title and a listener that holds the tapped friend.
        VoiceDialogHelper.showShareDialog(mContext, title, new ShareToContactClickListener(
                SelectFriendsShareActivity.this, model));
    }
}
