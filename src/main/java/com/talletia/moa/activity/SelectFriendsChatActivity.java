/*
 * Lets the user pick contacts to start a chat. FriendDataTask loads the contacts into a
 * FriendsAdapter in check mode, which the search box filters and a letter bar jumps through. On
 * confirm, no selection shows a warning and one contact opens a direct chat. Two or more contacts
 * create a group chat through MXChatManager, whose listener receives the jids and the selected
 * set. An optional share payload is read once from the starting intent and forwarded to whichever
 * chat or group screen opens next. A reload broadcast or the reload button calls loadContacts,
 * which starts a task only while loadTask is null.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXException;
import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.moa.R;
import com.talletia.moa.adapter.FriendsAdapter;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.model.ShareStatue;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.view.LetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SelectFriendsChatActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "SelectFriendsChatActivity";
	FriendsAdapter adapter;
	ListView listView;
	Toast toast;
	private LetterListView letterListView;
	private String[] sectionLetters;
	HashMap<String, Integer> letterPositions;
	private Handler handler;
	private FriendDataTask loadTask;
	public List<List<ContactsFriendsModel>> groupedContacts;
	private Button checkedOkButton;
	/**
	 * Replaced in onCreate by the integer parsed from a string resource; parseInt throws if that
	 * resource is not numeric.
	 */
	private int maxSelectCount = 50;
	private ShareStatue shareInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_select_friends_chat);
		maxSelectCount = Integer
				.parseInt(getString(R.string.str_group_name_maxlength));
		readShareExtra();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((EditText) findViewById(R.id.et_search)).setText("");
	}

	/**
	 * Removed after reading, so later reads of this intent's extras do not return the share
	 * payload again.
	 */
	private void readShareExtra() {
		shareInfo = (ShareStatue) getIntent().getSerializableExtra("share");
		getIntent().removeExtra("share");
	}

	private void initViews() {
		adapter = new FriendsAdapter(this, false);
		handler = new ChatAdapterRefreshHandler(this);
		adapter.setCallbackHandler(handler);
		groupedContacts = new ArrayList<List<ContactsFriendsModel>>();

		toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(View.inflate(this, R.layout.contact_overlay, null));

		// Every entry of the shared header layout is hidden, but the header still takes list
		// position 0.
		View headerView = View
				.inflate(this, R.layout.friend_list_header, null);
		headerView.findViewById(R.id.tv_bee2c_group).setVisibility(View.GONE);
		headerView.findViewById(R.id.tv_bee2c_puser).setVisibility(View.GONE);
		headerView.findViewById(R.id.view_1).setVisibility(View.GONE);
		headerView.findViewById(R.id.view_2).setVisibility(View.GONE);
		headerView.findViewById(R.id.tv_recommed_friend).setVisibility(
				View.GONE);
		headerView.findViewById(R.id.tv_add_new_friends).setVisibility(
				View.GONE);
		headerView.findViewById(R.id.tv_ixin).setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.elv_friend_list);
		listView.setOnItemClickListener(this);
		listView.addHeaderView(headerView);
		EditText searchTextView = (EditText) findViewById(R.id.et_search);
		searchTextView.addTextChangedListener(this);

		listView.setAdapter(adapter);
		// Turns on check mode after the adapter is attached, so taps toggle selection.
		adapter.enableCheckMode();

		checkedOkButton = (Button) findViewById(R.id.btn_checked_ok);
		// The label starts with 0 selected out of the maximum.
		checkedOkButton.setText(String.format(
				getString(R.string.str_contact_checked_count), 0,
				maxSelectCount));

		letterListView = (LetterListView) findViewById(R.id.llv_quick_search);
		letterListView
				.setOnTouchingLetterChangedListener(new ChatLetterListener(this));

		IntentFilter filter = new IntentFilter(
				BroadcastActions.ACTION_CONTACTS_UPDATED);
		filter.addAction(BroadcastActions.ACTION_RELOAD_CONTACTS);
		registerReceiver(receiver, filter);
		// Without a user id, no contacts are loaded until a reload.
		if (UserInfo.getInstance().getUserId() != null)
			loadContacts();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		adapter.unregisterIxinReceiver();
		BaseUtil.cancelTasks(loadTask, loadTask);
	}

	/**
	 * ACTION_CONTACTS_UPDATED also reaches this receiver, but only ACTION_RELOAD_CONTACTS triggers
	 * a load.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastActions.ACTION_RELOAD_CONTACTS
					.equals(action)) {
				if (UserInfo.getInstance().getUserId() != null)
					loadContacts();
			}
		}
	};

	/**
	 * While loadTask is set, further calls do nothing. Only hideReloadView clears it, which lets a
	 * new task start.
	 */
	final synchronized void loadContacts() {
		if (loadTask == null) {
			loadTask = new FriendDataTask(this, new ChatFriendsLoadCallback(
					this), 15);
			loadTask.execute(false);
		}
	}

	/**
	 * Hands the list to the adapter and records the index where each run of a sort letter begins.
	 * For sort letters A, A, B, letterPositions becomes {A:0, B:2}, and sectionLetters holds "A"
	 * at 0, "B" at 2 and null at 1. If a letter appears again in a later run, its later index
	 * replaces the earlier one.
	 */
	synchronized void buildLetterIndex(List<Object> result) {
		if (result == null || result.size() == 0)
			return;
		adapter.setData(result);
		letterPositions = new HashMap<String, Integer>();
		sectionLetters = new String[result.size()];
		for (int i = 0; i < result.size(); i++) {
			ContactsFriendsModel model = (ContactsFriendsModel) result.get(i);
			String sortLetter = BaseUtil.getSortLetter(model.getPyName());
			// A blank previous letter makes the first contact start a run unless its own sort
			// letter is also a blank.
			String lastLetter = " ";
			if (i - 1 >= 0) {
				ContactsFriendsModel lastModel = (ContactsFriendsModel) result
						.get(i - 1);
				lastLetter = BaseUtil.getSortLetter(lastModel.getPyName());
			}
			if (!lastLetter.equals(sortLetter)) {
				String letter = BaseUtil.getSortLetter(model.getPyName());
				letterPositions.put(letter, i);
				sectionLetters[i] = letter;
			}
		}
	}

	private synchronized void hideReloadView() {
		// Acts only while the reload view is visible. It hides that view, clears loadTask so
		// loadContacts can run again, and shows the list.
		if (findViewById(R.id.view_reload).getVisibility() != View.GONE) {
			findViewById(R.id.view_reload).setVisibility(View.GONE);
			loadTask = null;
			listView.setVisibility(View.VISIBLE);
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
		// Filters on every edit. The clearing in onResume also fires this with an empty string.
		adapter.search(s.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.btn_checked_cancel:
			finish();
			break;
		case R.id.tv_select_group:
			Intent intent = new Intent();
			intent.setClass(this, SelectGroupActivity.class);
			// The share payload follows to the group picker, and when sharing this screen closes
			// behind it.
			intent.putExtra("send_msg_content_share", shareInfo);
			startActivity(intent);
			if (shareInfo != null)
				finish();
			break;
		case R.id.btn_reload:
			hideReloadView();
			if (UserInfo.getInstance().getUserId() != null)
				loadContacts();
			break;
		case R.id.btn_checked_ok:
			// The number selected decides the action: none warns, one opens a direct chat, and
			// more falls through to createGroupChat.
			if (adapter.getSelected().size() == 0) {
				Toast.makeText(this, R.string.toast_chat_limit_select,
						Toast.LENGTH_LONG).show();
				return;
			} else if (adapter.getSelected().size() == 1) {
				Intent singleChatIntent = new Intent(this, ChattingActivity.class);
				Iterator<ContactsFriendsModel> it = adapter.getSelected()
						.iterator();
				// Only the single selected contact is read from the set.
				if(it.hasNext()) {
					ContactsFriendsModel model = it.next();
					singleChatIntent.putExtra("name", model.getName());
					singleChatIntent.putExtra("jid", model.getUri());
					singleChatIntent.putExtra("number", model.getPhone());
					singleChatIntent.putExtra("send_msg_content_share",
							shareInfo);
					startActivity(singleChatIntent);
					finish();
				}
				return;
			}
			
			createGroupChat();
			break;
		}
	}

	private void createGroupChat() {
		// userIds and belrazoJids are filled in the same order from the selected set.
		ArrayList<String> userIds = new ArrayList<>(adapter.getSelected().size());
		ArrayList<String> belrazoJids = new ArrayList<>(adapter.getSelected().size());

		StringBuilder groupName = new StringBuilder();
		
		Set<ContactsFriendsModel> models = adapter.getSelected();
		Iterator<ContactsFriendsModel> it = models.iterator();
		while (it.hasNext()) {
			ContactsFriendsModel model = it.next();
			belrazoJids.add(model.getUri());
			userIds.add(model.getUserId());
			Log.d(TAG, model.getName() + " userid = " + model.getUserId() +
					", uri = " + model.getUri());
			groupName.append(model.getName()).append("、");
		}

		try {
			// The title is a resource string filled with the current date and time. Only userIds
			// go to createChat, while the listener keeps the jids and the selected set.
			String title = BaseUtil.currentDateTime();
			title = this.mContext.getResources().getString(R.string.belrazo_group_chat_title, title);
			MXChatManager.getInstance().createChat(title, userIds, new CreateChatListener2(this, belrazoJids, models));
		} catch (MXException.AccountManagerIsNotValid accountManagerIsNotValid) {
			accountManagerIsNotValid.printStackTrace();
		}
	}

	void sendUpgradeMessages(ArrayList<String> jids)
			throws Exception {
		Iterator<String> jidIterator = jids.iterator();
		// Starting at -1 and incrementing before each send numbers the suffixes from 0. For
		// example, three jids get push_publicaccount0, push_publicaccount1 and
		// push_publicaccount2. A failing send stops the loop and the exception propagates.
		int seqId = -1;
		while (jidIterator.hasNext()) {
			seqId++;
			MOAConnection.getInstance().sendUpgradeMsg(jidIterator.next(),
					"push_publicaccount" + seqId);
		}
	}

	final void saveGroup(Set<ContactsFriendsModel> models, String groupId) {
		GroupBean group = new GroupBean();
		group.setGroupId(groupId);
		group.setGroupUri(UserInfo.getInstance().getUserId());
		// The count is taken from the selection before the current user is added to the members
		// below.
		group.setCurNum(adapter.getSelected().size());
		app.addGroup(group);
		ChatDatabaseHelper.getInstance(mContext).updateGroupStatus(groupId, 1);
		ContactsFriendsModel myself = new ContactsFriendsModel();
		myself.setUri(UserInfo.getInstance().getUserId());
		myself.setName(UserInfo.getInstance().getUserName());
		myself.setUserId(UserInfo.getInstance().getUserId());
		// The current user is added to the given set itself, so the saved members include them.
		models.add(myself);
		ChatDatabaseHelper.getInstance(mContext).saveMembers(models, groupId);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has one header view, so positions are shifted by one
		position--;
		// A contact not yet selected is refused once the limit is reached. Already-selected
		// contacts can still be toggled, so deselecting works at the limit.
		if (!adapter.getSelected().contains(adapter.getItem(position))
				&& adapter.getSelected().size() == maxSelectCount) {
			Toast.makeText(
					this,
					getString(R.string.toast_group_chat_max_select,
							maxSelectCount), Toast.LENGTH_LONG).show();
			return;
		}
		adapter.onClick(position);
		// Refreshes the label after the toggle, for example with 3 selected out of 50.
		checkedOkButton.setText(String.format(
				getString(R.string.str_contact_checked_count),
				adapter.getSelected().size(), maxSelectCount));
	}
	
}
