/*
 * Lets the user pick friends from a loaded list for one of four purposes: starting a new group
 * chat, adding members to an existing group, inviting to a Belrazo binder, or inviting to a meet.
 * initData reads the intent extras to choose the mode and set preselectedCount. bindListeners then
 * starts a FriendDataTask through startLoad; reload and onDestroy also use the shared loadTask
 * field. Item clicks toggle selection in AddFriendsAdapter and block new picks once selected plus
 * preselected reaches maxMemberCount. The confirm button sends the selection to an invite call,
 * createChat, or addMembersInBackground, depending on the mode.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXException;
import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.moa.R;
import com.talletia.moa.adapter.AddFriendsAdapter;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.view.LetterListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Myfriends
 *
 */
public class MyFriendsActivity extends BaseActivity implements TextWatcher,View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * Tracks friend selection and filtering; selections plus preselectedCount are capped at
	 * maxMemberCount.
	 */
	AddFriendsAdapter contactAdapter;
	private EditText searchEdit;
	Button confirmButton;
	ListView contactsList = null;
	TextView emptyView = null; 
	private boolean fromGroupChat;
	/** 群聊可选成员的最大数量,读取字符串资源文件*/
	int maxMemberCount;
	/**
	 * In group-chat mode this is set to the size of friend_list minus one.
	 */
	int preselectedCount;//If it is an invitation，0
	private boolean fromBelrazoInvite;
	private boolean fromBelrazoMeet;
	String binderId;
	/**
	 * Set only when none of the invite, meet or group-chat modes apply, from the "jid" extra.
	 */
	ContactsFriendsModel jidContact;
	
	@Override
	protected void onCreate(Bundle  savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_my_friends);
		initViews();
		initData();
		bindListeners();
	}
	
	private FriendDataTask loadTask;

	/**
	 * Synchronized and guarded by the null check, so repeated calls start at most one task until
	 * reload clears loadTask.
	 */
	private synchronized void startLoad(){
		if(loadTask == null){
			loadTask = new FriendDataTask(this,new MyFriendsLoadCallback(this),15);
			loadTask.execute(false);
		}
	}
	/** 初始化控件*/
	private void initViews(){
		// The Toast holds the contact_overlay view and goes to LetterSelectHandler, so touching a
		// letter can show feedback in the screen centre.
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		View contactOverlay = View.inflate(this, R.layout.contact_overlay, null);
		toast.setView(contactOverlay);
		confirmButton = (Button) findViewById(R.id.btn_checked_ok);
		contactsList = (ListView) findViewById(R.id.lv_contacts_phone);
		emptyView = (TextView) findViewById(R.id.empty);
		LetterListView llvQuickSearch = (LetterListView) this.findViewById(R.id.llv_quick_search);
		LetterSelectHandler indexOnTouchChangeListener = new LetterSelectHandler(this,toast);
		llvQuickSearch.setOnTouchingLetterChangedListener(indexOnTouchChangeListener);
	}
	
	
	/** 设置数据 */
	private void initData() {
	    // parseInt throws NumberFormatException if the string resource is not a plain integer.
	    maxMemberCount = Integer.parseInt(getString(R.string.str_group_name_maxlength));
	    contactAdapter = new AddFriendsAdapter(this);
		contactsList.setAdapter(contactAdapter);

		fromGroupChat = getIntent().getBooleanExtra("is_from_Group_chat", false);
		fromBelrazoInvite = getIntent().getBooleanExtra("is_from_belrazo_invite_to_group_chat", false);
		fromBelrazoMeet = getIntent().getBooleanExtra("is_from_belrazo_invite_to_group_meet", false);
		binderId = getIntent().getStringExtra("binderID");

		// A Belrazo invite counts as an invite only with a non-empty binderID; without one it falls
		// through to the meet, group chat and single-contact checks.
		if(fromBelrazoInvite && !TextUtils.isEmpty(binderId)){
			preselectedCount =0;
		}else if(fromBelrazoMeet){
			preselectedCount =0;
		}else if (fromGroupChat) {
			// Friends already in the group are excluded from selection. With a list of 4 entries,
			// preselectedCount becomes 3; a null list leaves it at 0.
			ArrayList<ContactsFriendsModel> list = getIntent().getParcelableArrayListExtra("friend_list");
			if(list != null){
				fromGroupChat = true;
				contactAdapter.addExcludedFriends(list);
				preselectedCount = list.size()-1;
			}
		}else{
			jidContact = getIntent().getParcelableExtra("jid");
		}

        //显示选择的数量
        confirmButton.setText(String.format(getString(R.string.str_contact_checked_count), preselectedCount,maxMemberCount));
    }
	/** 按钮进行监听 */
	private void bindListeners(){
		searchEdit = (EditText) findViewById(R.id.et_search_phone);
		
		searchEdit.addTextChangedListener(this);
		contactsList.setOnItemClickListener(this);
		// Loading starts only after the adapter exists and the listeners are bound, so results
		// land in a ready list.
		startLoad();
	}
	/**
	 * Only clears loadTask and shows the loading view while the retry view is visible, then calls
	 * startLoad() to begin a new load.
	 */
	private synchronized void reload(){
		View reload = findViewById(R.id.view_reload);
		// Acts only while the retry view is showing, which keeps a running load from being
		// replaced.
		if(reload.getVisibility() != View.GONE){
			loadTask = null;
			findViewById(R.id.view_load).setVisibility(View.VISIBLE);
			reload.setVisibility(View.GONE);
			startLoad();
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops an outstanding friend load so it does not report back to a destroyed activity.
		if(loadTask != null && !loadTask.isCancelled()){
			loadTask.cancelTask();
		}
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each text change re-filters the adapter with the whole current search string.
		contactAdapter.filter(s.toString());
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_checked_cancel: //Cancel
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_reload:
			//Reload
			reload();
			break;
		// Group-chat, invite and meet modes need at least one selected friend, while a new chat
		// needs at least two. For example, one selection in a new chat shows the group-chat limit
		// toast and returns.
		case R.id.btn_checked_ok:
			//Determine to create a chat group
			if(fromGroupChat){
				//增加成员
				if (contactAdapter.getSelectedCount() ==0) {
					Toast.makeText(this,R.string.toast_chat_limit_select, Toast.LENGTH_LONG).show();
					return;
				}
			}else{
				if(fromBelrazoInvite){
					if (contactAdapter.getSelectedCount() ==0) {
						Toast.makeText(this,R.string.toast_chat_limit_select, Toast.LENGTH_LONG).show();
						return;
					}
					final List<String> users = new ArrayList<String>();
					users.addAll(contactAdapter.getSelectedUserIds());
					// The activity finishes immediately and does not wait for the invite result,
					// which goes to InviteToGroupListener together with the user list.
					MXChatManager.getInstance().inviteByUniqueIds(binderId, users, new InviteToGroupListener(this,users));
					finish();
					return;
				}else if(fromBelrazoMeet){
					if (contactAdapter.getSelectedCount() ==0) {
						Toast.makeText(this,R.string.toast_chat_limit_select, Toast.LENGTH_LONG).show();
						return;
					}
					final List<String> users = new ArrayList<String>();
					users.addAll(contactAdapter.getSelectedUserIds());
					MXChatManager.getInstance().inviteParticipants(null,users,null);
					finish();
					return;
				}
				//当为群聊时，不能通过单聊的形式选择人员
			   if (contactAdapter.getSelectedCount() < 2) {
					Toast.makeText(this, R.string.toast_group_chat_limit_select, Toast.LENGTH_LONG).show();
					return;
				}
			}
			if(fromGroupChat){
				//邀请成员则添加进Moxtra 群组
				addMembersInBackground();
			}else{
				//直接进行群组创建
				createChat();
			}
			break;
		
			
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only adding an unselected friend is blocked at the cap; a selected friend can still be
		// toggled off. With max 10 and preselected 3, tapping a new friend after 7 picks shows the
		// max toast, while tapping a picked one deselects it and the label reads 9/10.
		if (!contactAdapter.getSelectedModels().contains(contactAdapter.getFriend(position)) && contactAdapter.getSelectedCount()+this.preselectedCount == maxMemberCount) {
			Toast.makeText(this,  getString(R.string.toast_group_chat_max_select, maxMemberCount), Toast.LENGTH_LONG).show();
		} else {
			contactAdapter.onClick(position);
			confirmButton.setText(String.format(getString(R.string.str_contact_checked_count), contactAdapter.getSelectedCount()+this.preselectedCount,maxMemberCount));   //显示选择数量
		}
	}


	/**
	 * Collects the user IDs of the selected models and names the chat with the title template
	 * filled with the current date-time. CreateChatListener receives the model set. An invalid
	 * account is only printed, so the user sees nothing.
	 */
	private void createChat(){
		new StringBuilder();
		Set<ContactsFriendsModel> selectedModels = contactAdapter.getSelectedModels();
		final List<String> users = new ArrayList<String>(selectedModels.size());
		for(ContactsFriendsModel each:selectedModels){
			users.add(each.getUserId());
		}

		try {
			String dateTime = BaseUtil.currentDateTime();
			String name = mContext.getResources().getString(R.string.belrazo_group_chat_title,dateTime);
			MXChatManager.getInstance().createChat(name, users, new CreateChatListener(this,selectedModels));
		} catch (MXException.AccountManagerIsNotValid e) {
			e.printStackTrace();
		}
	}

	final void sendUpgradeMsgs() throws Exception {
		// Starting at -1 with a pre-increment numbers the suffixes from 0, giving
		// "push_publicaccount0", then "push_publicaccount1". Any exception from sending stops the
		// loop and propagates to the caller.
		int i = -1;
		for(String uri:contactAdapter.getSelectedUris()){
			MOAConnection.getInstance().sendUpgradeMsg(uri, "push_publicaccount"+ ++i);
		}
	}

	/**
	 * The member count is read from the adapter before the current user is appended to the set
	 * below. The passed set is modified in place, and the database save then includes the current
	 * user.
	 */
	final void saveGroup(Set<ContactsFriendsModel> selectedModels,String groupId){

		GroupBean gb = new GroupBean();
		gb.setGroupId(groupId);
		gb.setGroupUri(UserInfo.getInstance().getUserId());
		gb.setCurNum(contactAdapter.getSelectedModels().size());
		app.addGroup(gb);
		//将群组状态设置在开启时状态
		ChatDatabaseHelper.getInstance(mContext).updateGroupStatus(groupId, 1);

		//The current user and the user added to the list to save to the database
		ContactsFriendsModel cfm = new ContactsFriendsModel();
		cfm.setUri(UserInfo.getInstance().getUserId());
		cfm.setName(UserInfo.getInstance().getUserName());
		cfm.setUserId(UserInfo.getInstance().getUserId());
		selectedModels.add(cfm);

		ChatDatabaseHelper.getInstance(mContext).saveMembers(selectedModels,groupId);
	}


	private void addMembersInBackground(){
		// The dialog cannot be cancelled and is handed to AddMembersToGroupTask, which runs on a
		// plain new thread off the UI thread.
		final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.dialog_title_add_member),false,false) ;
		Runnable dowork = new AddMembersToGroupTask(this,dialog);
		new Thread(dowork).start();
	}
}
