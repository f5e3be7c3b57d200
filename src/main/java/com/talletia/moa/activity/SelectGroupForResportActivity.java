/*
 * Lists recent group chat sessions from the local chat database, leaving out the one named by the
 * "jid" extra, and opens GroupChattingActivity for the chosen row with the message to pass on.
 * loadSessions starts a FriendDataTask with the kept session ids and stores how many session rows
 * there are through setMessageCount. onItemClick uses that count to read the first rows as session
 * Message items and the rest as GroupBean items. Message type, text and share object all come from
 * the launching Intent.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.talletia.bms.model.GroupBean;
import com.talletia.moa.R;
import com.talletia.moa.adapter.ChatSessionAdapter;
import com.talletia.moa.model.ShareStatue;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupForResportActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    List<Object> sessionItems;
    ChatSessionAdapter sessionAdapter;
    /**
     * Session id to leave out of the list, from the "jid" extra; if the extra is absent it is null
     * and nothing is skipped.
     */
    String targetJid;
    private ListView listView;
    private FriendDataTask searchTask, loadTask;
    private boolean fromFriend;

    private ShareStatue share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_group);
        readExtras();
        initViews();
    }

    private void readExtras() {
        share = (ShareStatue) getIntent().getSerializableExtra("send_msg_content_share");
        getIntent().removeExtra("send_msg_content_share");
        // "jid" is read but, unlike the share extra, not removed from the Intent.
        this.targetJid = getIntent().getStringExtra("jid");
    }

    private void initViews() {
        fromFriend = getIntent().getBooleanExtra("from_friend", false);
        getIntent().removeExtra("from_friend");
        sessionAdapter = new ChatSessionAdapter(this);
        listView = (ListView) this.findViewById(R.id.elv_friend_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(sessionAdapter);
        sessionItems = new ArrayList<Object>();
        if (UserInfo.getInstance().getUserId() != null) {
            loadSessions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((EditText) this.findViewById(R.id.et_search)).setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No receiver is registered here; only the tasks are handed to cancelTasks.
        BaseUtil.cancelTasks(loadTask, searchTask);
    }

    /**
     * Rebuilds sessionItems from the database on each call and skips the session whose id equals
     * targetJid. Example: sessions g1, g2, g3 with targetJid g2 give a count of 2 and the ids [g1,
     * g3] for the task.
     */
    private synchronized void loadSessions() {
        sessionItems.clear();
        ChatDatabaseHelper dbHelper = ChatDatabaseHelper.getInstance(mContext);
        List<com.talletia.bms.model.Message> recentSessions = dbHelper.getGroupSessions();
        List<String> groupIds = new ArrayList<String>();
        for (com.talletia.bms.model.Message message : recentSessions) {
            if (message.getSession_id().equals(targetJid))
                continue;
            sessionItems.add(message);
            groupIds.add(message.getSession_id());
        }
        // onItemClick compares tapped positions against this count, so it has to match the number
        // of session rows.
        sessionAdapter.setMessageCount(groupIds.size());
        loadTask = new FriendDataTask(this, new ReportGroupLoadCallback(
                SelectGroupForResportActivity.this, groupIds), 16);
        loadTask.execute();
    }

    private synchronized void showListAfterReload() {
        if (findViewById(R.id.view_reload).getVisibility() != View.GONE) {
            findViewById(R.id.view_reload).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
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
        // Defaults to 1 when the extra is missing.
        int msgType = getIntent().getIntExtra("msg_type", 1);
        // this message type carries its content in another extra
        if (msgType == 3) {
            msg = getIntent().getStringExtra("send_msg_content");
        }
        // Positions below the count are session rows, the rest are group rows; with a count of 2,
        // position 1 is the last session and position 2 the first group.
        if (position < sessionAdapter.getMessageCount()) {
            com.talletia.bms.model.Message model = (com.talletia.bms.model.Message) sessionAdapter
                    .getItem(position);
            Intent chat = new Intent(mContext, GroupChattingActivity.class);
            if (model != null) {
                chat.putExtra("msg_type", msgType);
                // For a session row the chat name comes from getUserid, not from a group name.
                chat.putExtra("name", model.getUserid());
                chat.putExtra("jid", model.getSession_id());
                chat.putExtra("send_msg_content", msg);
                if (share != null) {
                    chat.putExtra("send_msg_content_share", share);
                }
                startActivity(chat);
                // Closes unless opened from a friend with nothing to share; for example,
                // fromFriend true with share null keeps this screen open.
                if (!fromFriend || share != null) {
                    finish();
                }
            }
        } else {
            GroupBean group = (GroupBean) sessionAdapter.getItem(position);
            Intent chat = new Intent(mContext, GroupChattingActivity.class);
            if (group != null) {
                chat.putExtra("msg_type", msgType);
                chat.putExtra("name", group.getName());
                chat.putExtra("jid", group.getGroupId());
                chat.putExtra("send_msg_content", msg);
                if (share != null) {
                    chat.putExtra("send_msg_content_share", share);
                }
                startActivity(chat);
                if (!fromFriend || share != null) {
                    finish();
                }
            }
        }

    }

}
