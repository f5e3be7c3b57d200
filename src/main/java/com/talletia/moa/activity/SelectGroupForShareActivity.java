/*
 * Picks a target group for a share and hands it back to the caller instead of opening a chat. The
 * list is built like the report screen's. Recent group sessions come from the local database,
 * minus the session named by the "jid" extra, and a FriendDataTask is started with the kept ids.
 * The first setMessageCount rows are session Message items and the rest GroupBean items. A tap
 * puts the chosen session id or group id under "jid" in a result Intent with code 200 and
 * finishes.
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

public class SelectGroupForShareActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    List<Object> sessionItems;
    ChatSessionAdapter sessionAdapter;
    /**
     * Session id left out of the list, read from the "jid" extra without removing it; a null value
     * skips nothing.
     */
    String targetJid;
    private ListView listView;
    private FriendDataTask searchTask, loadTask;
    private boolean fromFriend;
    /**
     * Read from and removed from the Intent in readExtras.
     */
    private ShareStatue share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_group);
        readExtras();
        initViews();
    }

    private void readExtras() {
        this.share = (ShareStatue) getIntent().getSerializableExtra("send_msg_content_share");
        getIntent().removeExtra("send_msg_content_share");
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
        BaseUtil.cancelTasks(loadTask, searchTask);
    }

    /**
     * Example: sessions g1, g2, g3 with targetJid g1 give a message count of 2 and the ids [g2,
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
        // onItemClick relies on this count to decide whether a row is a session or a group.
        sessionAdapter.setMessageCount(groupIds.size());
        loadTask = new FriendDataTask(this, new ShareGroupLoadCallback(
                SelectGroupForShareActivity.this, groupIds), 16);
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
        Intent chat = new Intent(mContext, GroupChattingActivity.class);
        // A position below the count is a session row and returns its session id; any other
        // position is a GroupBean row and returns its group id.
        if (position < sessionAdapter.getMessageCount()) {
            com.talletia.bms.model.Message model = (com.talletia.bms.model.Message) sessionAdapter
                    .getItem(position);
            Intent it = new Intent();
            it.putExtra("jid", model.getSession_id());
            // setResult comes before finish so the caller receives code 200 and the "jid" extra in
            // onActivityResult.
            this.setResult(200, it);
            this.finish();
        } else {
            GroupBean group = (GroupBean) sessionAdapter.getItem(position);
            Intent it = new Intent();
            it.putExtra("jid", group.getGroupId());
            this.setResult(200, it);
            this.finish();
        }
    }
}
