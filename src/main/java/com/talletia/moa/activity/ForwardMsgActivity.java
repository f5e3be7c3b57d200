/*
 * Lets the user pick a contact to forward a message to, then opens ChattingActivity with that
 * message and finishes. Contacts come from a FriendDataTask started at most once per activity.
 * FriendsIndexAdapter shows them, narrowed by the search text and navigable through the letter
 * index, and four entries of the header row are hidden. The message arrives in the launching
 * intent, as send_msg_content when msg_type is 3 and as msg_txt otherwise, and goes on to the chat
 * as send_msg_content either way.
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

public class ForwardMsgActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener {
	FriendsIndexAdapter adapter;
	Toast toast;
	ListView listView;
	/**
	 * Holds the launching intent's "jid" extra, which is passed to the friend-loading task;
	 * onItemClick uses its own local jid.
	 */
	private String jid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_forward);
		initViews();
		refreshList();
	}

	private Button backButton;
	private TextView titleView;

	private void initViews() {
		jid = getIntent().getStringExtra("jid");
		adapter = new FriendsIndexAdapter(this);
		toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(View.inflate(this, R.layout.contact_overlay, null));
		listView = (ListView) findViewById(R.id.elv_friend_list);
		LetterListView lv = (LetterListView) findViewById(R.id.llv_quick_search);
		View v = LayoutInflater.from(this).inflate(R.layout.friend_list_header, null);
		v.findViewById(R.id.tv_bee2c_group).setVisibility(View.GONE);
		v.findViewById(R.id.tv_bee2c_puser).setVisibility(View.GONE);
		v.findViewById(R.id.tv_recommed_friend).setVisibility(View.GONE);
		v.findViewById(R.id.tv_add_new_friends).setVisibility(View.GONE);
		// The header takes list position 0, which is why onItemClick shifts positions by one.
		listView.addHeaderView(v);
		EditText et = (EditText) findViewById(R.id.et_search);
		et.addTextChangedListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		lv.setOnTouchingLetterChangedListener(new ForwardLetterListener(this));
		backButton = (Button) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.tv_name);
		backButton.setOnClickListener(this);
		titleView.setText(getResources().getString(R.string.str_chat_sel_forward));

		findViewById(R.id.v_forward_title_relativelayout).setVisibility(View.VISIBLE);
	}

	protected void refreshList() {
		listView.invalidateViews();
		UserInfo user = UserInfo.getInstance();
		// Friends load only when a user id is set; otherwise the list stays empty.
		if (user.getUserId() != null)
			startFriendsLoad();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
		if (position < 1) {
			return;
		}
		// Maps the ListView position to an adapter index by skipping the header. For example,
		// tapping the first contact gives position 1 and index 0.
		position = position - 1;
		ContactsFriendsModel c = (ContactsFriendsModel) adapter.getItem(position);
		if (c == null) {
			return;
		}
		String number = c.getPhone();
		String name = c.getName();
		String jid = c.getUri();
		String homephone = c.getHomePhone();
		// A contact that the chat database does not know as a friend is addressed by phone number
		// instead of URI. With no mobile number there is no address, so a toast is shown and
		// nothing opens.
		if (!ChatDatabaseHelper.getInstance(mContext).isFriend(jid)) {
			if (TextUtils.isEmpty(number)) {
				Toast.makeText(mContext, "该好友没有手机号又不是i信用户,不能发送消息！", Toast.LENGTH_LONG).show();
				return;
			}
			jid = c.getPhone();
		}
		Intent intent = new Intent(mContext, ChattingActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("jid", jid);
		// The home phone is used only when the mobile number is null; an empty mobile number is
		// passed on unchanged.
		intent.putExtra("number", number == null ? homephone : number);
		// Type 3 is passed on along with its send_msg_content; any other or missing type sends the
		// msg_txt text as plain content.
		if (getIntent().getIntExtra("msg_type", 1) == 3) {
			intent.putExtra("msg_type", 3);
			intent.putExtra("send_msg_content", getIntent().getStringExtra("send_msg_content"));
		} else {
			intent.putExtra("send_msg_content", getIntent().getStringExtra("msg_txt"));
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		adapter.filter(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_ixin:
			// Forwards to the fixed service chat named by BaseUtil.ixinServiceName and
			// BaseUtil.teamName, with the same message extras as a contact pick.
			Intent intent = new Intent(this, ChattingActivity.class);
			intent.putExtra("name", BaseUtil.ixinServiceName);
			intent.putExtra("jid", BaseUtil.teamName);
			if (getIntent().getIntExtra("msg_type", 1) == 3) {
				intent.putExtra("msg_type", 3);
				intent.putExtra("send_msg_content", getIntent().getStringExtra("send_msg_content"));
			} else {
				intent.putExtra("send_msg_content", getIntent().getStringExtra("msg_txt"));
			}
			startActivity(intent);
			finish();
			break;
		case R.id.tv_select_group:
			// Reuses the launching intent, so every forwarding extra reaches the group picker
			// unchanged.
			Intent gintent = getIntent();
			gintent.setClass(this, SelectGroupForResportActivity.class);
			startActivity(gintent);
			finish();
			break;

		default:
			break;
		}
	}

	private FriendDataTask friendsTask;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseUtil.cancelTasks(friendsTask, friendsTask);
	}

	/**
	 * Synchronized and guarded by the null check, so at most one load runs per activity, even if
	 * refreshList is called again.
	 */
	private synchronized void startFriendsLoad() {
		if (friendsTask == null) {
			friendsTask = new FriendDataTask(this, new ForwardContactsCallback(this), 0);
			friendsTask.execute(false, jid);
		}
	}
}
