/*
 * Lists friend invitation messages and lets the user clear them. onCreate builds the list and
 * InviteAdapter, then loadData shows the progress bar and runs a BackgroundTask with
 * NewFriendsLoader. The receiver reloads on ACTION_NEW_FRIEND_UPDATED and is registered only
 * between onResume and onPause. The cleanup button asks for confirmation through a dialog whose
 * listener is DeleteAllFriendsClickListener. clearNewFriends marks every entry read for the
 * current user and broadcasts ACTION_CLEAR_NEW_FRIENDS.
 */
package com.talletia.moa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talletia.bms.model.InviteMessageModel;
import com.talletia.moa.R;
import com.talletia.moa.adapter.InviteAdapter;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.dao.NewFriendDao;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.util.VoiceDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsActivity extends BaseActivity implements View.OnClickListener
, AdapterView.OnItemClickListener{

	private Button cleanupButton;
	List<InviteMessageModel> inviteMessages;
	private ListView friendsList;
	InviteAdapter adapter;
	ProgressBar progressBar;
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BroadcastActions.ACTION_NEW_FRIEND_UPDATED.equals(action)){
				// Runs on the main thread, so a reload can start only while the activity is
				// resumed and the receiver registered.
				loadData();
			}
		}
	};


	//用来异步加载显示数据
	private Handler messageHandler = new NewFriendsHandler(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_new_friends);
		initViews();
		loadData();
	}

	private void initViews(){
		cleanupButton = (Button) findViewById(R.id.btn_cleanup);
		cleanupButton.setOnClickListener(this);
		friendsList = (ListView) findViewById(R.id.new_friends_list);
		progressBar =(ProgressBar) findViewById(R.id.progressBar);
		// Starts empty, so cleanup does nothing until the list gains entries.
		inviteMessages = new ArrayList<InviteMessageModel>();
		adapter = new InviteAdapter(this);
		friendsList.setAdapter(adapter);
	}

	final void loadData(){
		requestInvites();
	}

	public void requestInvites(){
		progressBar.setVisibility(View.VISIBLE);
		// Each call starts a new task, so fast repeated updates can overlap loads.
		new BackgroundTask(mContext,new NewFriendsLoader(this)).execute(0);
	}

	final void clearNewFriends(){
		NewFriendDao.markAllRead("1",UserInfo.getInstance().getUserId());
		mContext.sendBroadcast(new Intent(BroadcastActions.ACTION_CLEAR_NEW_FRIENDS));
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.ACTION_NEW_FRIEND_UPDATED);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This matches the registration in onResume; unregistering without it would throw.
		unregisterReceiver(receiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_cleanup:
			// With no messages, the confirmation dialog is not shown.
			if(inviteMessages == null || inviteMessages.size() == 0){
				return;
			}
			String title = getString(R.string.dialog_title_tip);
			String desc = getString(R.string.dialog_delete_all);
			String okText = getString(R.string.dialog_ok);
			VoiceDialogHelper.showCommonDialog(mContext, title, desc, okText, new DeleteAllFriendsClickListener(this));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
