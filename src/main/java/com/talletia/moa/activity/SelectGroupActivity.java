/*
 * Lists the user's groups so that a message or shared item can go to one of them. Tapping a row
 * either confirms forwarding of a ShareStatue handed over by the friend picker or opens a group
 * chat. Groups load through a FriendDataTask when a user id is known, and again on login and
 * group-change broadcasts. Each edit of the search box starts a separate filter task over
 * searchCandidates with the trimmed keyword. The text passed on comes from the "msg_txt" extra,
 * read at tap time.
 */
package com.talletia.moa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.talletia.bms.model.GroupBean;
import com.talletia.moa.R;
import com.talletia.moa.adapter.GroupAdapter;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.model.ShareStatue;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.VoiceDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群组列表（群组转发情况、好友转发群组两种情况）
 */
public class SelectGroupActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener {
    List<Object> searchCandidates, recentGroups;
    List<Object> filteredGroups;
    GroupAdapter groupAdapter;
    private ListView groupListView;
    private FriendDataTask searchLoadTask, groupLoadTask;
    String searchKeyword;
    /**
     * Set from the "from_friend" extra; when true, opening a plain group chat leaves this screen
     * on the back stack.
     */
    boolean fromFriend;
    /** 需要分享的日志、找图对象 */
    ShareStatue shareStatus;
    /**
     * A login change reloads only while a user id is set; a group change reloads every time.
     * ACTION_DATA_REFRESH is registered too but matches neither branch, so it triggers no reload.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ActionConstants.BroadcastActions.ACTION_LOGIN_STATE_CHANGED.equals(action)) {
                if (UserInfo.getInstance().getUserId() != null) {
                    loadGroups();
                }
            } else if (ActionConstants.BroadcastActions.ACTION_GROUP_CHANGED.equals(action)) {
                loadGroups();
            }
        }
    };
    Handler forwardResultHandler = new ForwardResultHandler(SelectGroupActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_group);
        readShareExtra();
        initViews();
    }

    private void readShareExtra() {
        // Reads the key SelectFriendsShareActivity uses for the share object, then removes it so
        // later reads of this Intent do not see it.
        shareStatus = (ShareStatue) getIntent().getSerializableExtra("send_msg_content_share");
        getIntent().removeExtra("send_msg_content_share");
    }

    private void initViews() {
        fromFriend = getIntent().getBooleanExtra("from_friend", false);
        getIntent().removeExtra("from_friend");
        groupAdapter = new GroupAdapter(this);
        groupListView = (ListView) this.findViewById(R.id.elv_friend_list);
        groupListView.setOnItemClickListener(this);
        ((EditText) this.findViewById(R.id.et_search)).addTextChangedListener(this);
        groupListView.setAdapter(groupAdapter);
        searchCandidates = new ArrayList<Object>();
        this.recentGroups = new ArrayList<Object>();
        IntentFilter filter = new IntentFilter(ActionConstants.BroadcastActions.ACTION_DATA_REFRESH);
        filter.addAction(ActionConstants.BroadcastActions.ACTION_LOGIN_STATE_CHANGED);
        filter.addAction(ActionConstants.BroadcastActions.ACTION_GROUP_CHANGED);
        // Balanced by unregisterReceiver in onDestroy.
        this.registerReceiver(refreshReceiver, filter);
        if (UserInfo.getInstance().getUserId() != null) {
            loadGroups();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((EditText) this.findViewById(R.id.et_search)).setText("");
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(refreshReceiver);
        groupAdapter.release();
        // Only the tasks currently held in the two fields are passed to cancelTasks; tasks those
        // fields held earlier and then replaced are not passed.
        BaseUtil.cancelTasks(groupLoadTask, searchLoadTask);
    }

    /**
     * No guard: every call replaces groupLoadTask with a new task, so several broadcasts in a row
     * can start several loads, and only the newest stays referenced.
     */
    final synchronized void loadGroups() {
        groupLoadTask = new FriendDataTask(this, new GroupListLoadCallback(SelectGroupActivity.this), 16);
        groupLoadTask.execute();
    }

    /**
     * Swaps the reload view for the list without starting a new load.
     */
    private synchronized void showListAfterReload() {
        if (findViewById(R.id.view_reload).getVisibility() != View.GONE) {
            findViewById(R.id.view_reload).setVisibility(View.GONE);
            groupListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimming means "  abc " filters the same as "abc".
        searchKeyword = s.toString().trim();
        searchGroups();
    }

    private void searchGroups() {
        // A new task starts on every edit, with the candidate list first and the keyword second;
        // searchLoadTask keeps only the latest one.
        searchLoadTask = new FriendDataTask(mContext, new GroupFilterLoadCallback(
                SelectGroupActivity.this), 4);
        searchLoadTask.execute(searchCandidates, searchKeyword);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.btn_checked_cancel: {
                finish();
            }
                break;
            case R.id.btn_reload: {
                this.showListAfterReload();
            }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String msg = getIntent().getStringExtra("msg_txt");
        // The position is used directly as the adapter index because this list adds no header.
        com.talletia.bms.model.GroupBean group = (com.talletia.bms.model.GroupBean) groupAdapter
                .getItem(position);
        // With a share object the tap only opens a confirmation dialog whose listener holds the
        // group and the message text.
        if (shareStatus != null) {
            VoiceDialogHelper.showShareDialog(mContext, "", new ShareToGroupClickListener(
                    SelectGroupActivity.this, group, msg));
        } else {
            Intent chat = new Intent(mContext, GroupChattingActivity.class);
            // A null item opens nothing and leaves the screen as it is.
            if (group != null) {
                chat.putExtra("name", group.getName());
                chat.putExtra("jid", group.getGroupId());
                chat.putExtra("send_msg_content", msg);
                if (shareStatus != null) {
                    chat.putExtra("send_msg_content_share", shareStatus);
                }
                startActivity(chat);
                // In this branch shareStatus is null, so the screen finishes unless it was opened
                // with from_friend set to true.
                if (!fromFriend || shareStatus != null) {
                    finish();
                }
            }
        }
    }

}
