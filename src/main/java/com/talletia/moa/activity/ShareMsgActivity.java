/*
 * Lets the user pick a contact to share a titled link with, and returns the pick to the caller as
 * an activity result. The title, url and jid extras are read once from the launching intent.
 * Contacts load in the background through a FriendDataTask, while the search box filters the
 * adapter and a letter strip drives quick search. A contact tap, the tv_ixin action or a group
 * chosen in SelectGroupForShareActivity ends the screen with the target jid, title and url in the
 * result intent.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.adapter.FriendsIndexAdapter;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.view.LetterListView;

public class ShareMsgActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Created at most once by loadContacts, which is synchronized so two calls cannot start two
     * loads; onDestroy hands it to BaseUtil.cancelTasks.
     */
    private FriendDataTask loadTask;
    /**
     * These three are copied from the launching intent in initViews. Title and url are echoed into
     * every result intent, and jid is also passed to the loader.
     */
    private String jid;
    private String title;
    private String url;
    /**
     * Package-visible, like friendList and contactAdapter, so helpers in this package such as
     * ShareMsgLetterListener, which receives this activity, can reach them.
     */
    Toast overlayToast;
    ListView friendList;

    private Button backButton;
    private TextView titleView;
    FriendsIndexAdapter contactAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_forward);
        initViews();
        // Runs after initViews so friendList and contactAdapter exist before the list is
        // invalidated and the load starts.
        refreshList();
    }

    private void initViews() {
        
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        jid = getIntent().getStringExtra("jid");

        //对搜索到的结果adapter进行初始化
        contactAdapter = new FriendsIndexAdapter(this);

        overlayToast = new Toast(this);
        overlayToast.setGravity(Gravity.CENTER, 0, 0);
        overlayToast.setView(View.inflate(this, R.layout.contact_overlay, null));

        LetterListView letterList = (LetterListView) findViewById(R.id.llv_quick_search);

        friendList = (ListView) findViewById(R.id.elv_friend_list);
        LayoutInflater inflate = LayoutInflater.from(this);
        // 分享时隐藏头布局
        View headView = inflate.inflate(R.layout.friend_list_header, null);
        headView.findViewById(R.id.tv_bee2c_group).setVisibility(View.GONE);
        headView.findViewById(R.id.tv_bee2c_puser).setVisibility(View.GONE);
        headView.findViewById(R.id.tv_recommed_friend).setVisibility(View.GONE);
        headView.findViewById(R.id.tv_add_new_friends).setVisibility(View.GONE);
        // The header is added before setAdapter, as older ListView versions require. It occupies
        // list position 0, which is why onItemClick shifts positions by one.
        friendList.addHeaderView(headView);
        EditText searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(this);
		
		//将字母注册事件
        letterList.setOnTouchingLetterChangedListener(new ShareMsgLetterListener(this));

        friendList.setAdapter(contactAdapter);
        friendList.setOnItemClickListener(this);
        

        backButton = (Button) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.tv_name);
        backButton.setOnClickListener(this);
        titleView.setText(getResources().getString(R.string.str_chat_sel_share));
        findViewById(R.id.v_forward_title_relativelayout).setVisibility(View.VISIBLE);
    }

    protected void refreshList() {
        friendList.invalidateViews();
        // Without a signed-in user id no load starts and the list stays empty.
        if (UserInfo.getInstance().getUserId() != null) {
            loadContacts();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int listPosition, long id) {
        // A tap on the header (position 0) picks nothing; contact rows are shifted down by one to
        // the adapter index.
        int position = listPosition;
        if (position <= 0) {
            return;
        }
        position--;  // adapter 下标

        // For example, tapping list position 3 reads adapter item 2.
        ContactsFriendsModel user = (ContactsFriendsModel) contactAdapter.getItem(position);
        if (user != null) {
            String mobilephone = user.getPhone();
            String userUri = user.getUri();
            user.getName();
            user.getHomePhone();

            ChatDatabaseHelper databaseHelper = ChatDatabaseHelper.getInstance(mContext);
            // A contact who is not a chat friend is addressed by phone number instead of URI. With
            // no phone number the share is refused with a long toast and the screen stays open.
            if (!databaseHelper.isFriend(userUri)) {
                if (TextUtils.isEmpty(mobilephone)) {
                    Toast.makeText(mContext, "该好友没有手机号又不是i信用户,不能发送消息！", Toast.LENGTH_LONG).show();
                    return;
                }
                userUri = user.getPhone();
            }
            
            Intent intent = new Intent();
            intent.putExtra("jid", userUri);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            // Result code 200 marks a single contact or chat target; jid, title and url travel in
            // the intent.
            setResult(200, intent);
            finish();
        }
    }

    //textwatcher
    @Override
    public void afterTextChanged(Editable s) {
        String keyName = s.toString();
        contactAdapter.filter(keyName);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Do Nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do Nothing
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Shares to the fixed BaseUtil.teamName conversation. The ChattingActivity component
            // on the intent starts nothing here, because the intent is only returned as the
            // result.
            case R.id.tv_ixin:
                Intent intent = new Intent(this, ChattingActivity.class);
                intent.putExtra("jid", BaseUtil.teamName);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                setResult(200, intent);
                finish();
                break;
            case R.id.tv_select_group:
                // Reuses the launching intent, with its title, url and jid extras, to open the
                // group picker; its answer arrives in onActivityResult.
                Intent selectGroupIntent = getIntent();
                selectGroupIntent.setClass(this, SelectGroupForShareActivity.class);
                startActivityForResult(selectGroupIntent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a 200 from the group picker counts. The picked target already in its intent is
        // passed up with title and url added again.
        if (resultCode == 200) {
            intent.putExtra("title", title);
            intent.putExtra("url", url);

            // Code 400 sets the group path apart from the 200 returned for a contact tap or
            // tv_ixin.
            setResult(400, intent);

            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseUtil.cancelTasks(loadTask, loadTask);
    }
	
	/**
	 * Asynchronously Loading Contact List
	 */
	private synchronized void loadContacts()
    { 
    	// A call made while a task already exists does nothing, so refreshList can run again
    	// without a duplicate load. The task receives false and the jid.
    	if (loadTask == null) { 
    		loadTask = new FriendDataTask(this, new ShareMsgFriendsLoadCallback(this), 0); 
    		loadTask.execute(false, jid); 
    	}
    }
}
