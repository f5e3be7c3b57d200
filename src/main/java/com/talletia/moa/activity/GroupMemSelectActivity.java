/*
 * Lets the user pick one group member to mention. onCreate reads the group jid and the
 * already-mentioned entries from the intent, binds the list, then loads the group's members from
 * ChatDatabaseHelper. The current user and anyone already selected are left out. Tapping a member
 * returns that member's name/userId string as select_mem_data with RESULT_OK and closes the
 * screen.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.adapter.FriendAvatarAdapter;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 群聊用  @成员 选择界面
 */
public class GroupMemSelectActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView listView;
    private FriendAvatarAdapter adapter;
    /**
     * 群聊的jid,作用在于取得此群聊的成员列表
     */
    private String groupJid;
    /**
     * 已选中的联系人,用以加载成员列表时,将其排除在外
     */
    private List<String> selectedUserIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_mem_select);
        loadIntentData();
        initListView();
        loadMembers();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_contacts_phone);
        listView.setOnItemClickListener(this);
    }

    private void loadIntentData() {
    	
        groupJid = getIntent().getStringExtra("group_jid");
        // Starts empty, so it stays a valid, possibly empty list even if parsing below fails.
        selectedUserIds = new ArrayList<String>();
        try {
            ArrayList<String> selectedUserJids = new ArrayList<String>();
            // A missing @content extra makes addAll throw, and the catch below then leaves the id
            // list empty.
            selectedUserJids.addAll(getIntent().getStringArrayListExtra("@content"));
            if (selectedUserJids == null || selectedUserJids.size() == 0) {
            } else {
            	
                for (int i = 0; i < selectedUserJids.size();
                        i++) {
                    // Keeps the part after the first slash; for example, "name/u42" yields "u42".
                    selectedUserIds.add(selectedUserJids.get(i).split("/")[1]);
                }
            }
        } catch (Exception e) {
        	
            // Any failure, such as an entry without a slash, stops parsing; ids added before it
            // are kept.
            e.printStackTrace();
        }
    }

 

    private void loadMembers() {
        Set<ContactsFriendsModel> members;
        ArrayList<ContactsFriendsModel> special = new ArrayList<ContactsFriendsModel>();
        members = ChatDatabaseHelper.getInstance(mContext).getGroupMembers(groupJid);
        // No stored members, or fewer than two, closes the screen at once.
        if (members == null || members.size() <  2) {
            finish();
            return;
        }
        String userId = UserInfo.getInstance().getUserId();

        // Each member is kept unless it is the current user or its id is in selectedUserIds; list
        // order follows the set's iteration order.
        for (Object objectMember : members) {
            boolean isExist = false;
            ContactsFriendsModel member = (ContactsFriendsModel) objectMember;
            if (selectedUserIds != null && selectedUserIds.size() != 0) {
                for (int i = 0; i < selectedUserIds.size(); i++) {
                    if (selectedUserIds.get(i).equals(member.getUserId())) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (!userId.equals(member.getUserId()) && !isExist) {
                special.add(member);  
            }
        }
        adapter = new FriendAvatarAdapter(this, special);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactsFriendsModel userModel = adapter.getFriend(position);
        // The result uses the same name/userId shape that loadIntentData splits on "/".
        String userInfo = userModel.getName() + "/" + userModel.getUserId();
        setResult(RESULT_OK, new Intent().putExtra("select_mem_data", userInfo));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

}
