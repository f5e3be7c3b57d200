/*
 * Drives the group chat settings screen: a member grid, pin, no-disturb and save-group toggles,
 * the user's group nickname, and clearing or leaving the chat. onCreate runs initViews, which
 * binds views, reads the group jid and shows a progress dialog. It then runs loadSettings, which
 * reads stored flags through ChatDatabaseHelper, starts a background member load and registers a
 * ChatReceiver for member-change broadcasts, and finally bindListeners. Slow work such as member
 * loading, removal, quitting, saving and no-disturb updates runs on plain threads, each with a
 * task object given this activity. Child screens report back through onActivityResult, and this
 * screen returns result code 3 to its caller.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.VoiceDialogHelper;
import com.talletia.moa.view.ConfirmDialog;

import java.util.ArrayList;

/**
 * 群聊设置
 */
public class GroupChatSettingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Set in initViews and used for clearing messages; other lookups call
	 * ChatDatabaseHelper.getInstance directly.
	 */
	private ChatDatabaseHelper chatManager;
	GridView memberGrid;
	TextView groupNameView;
	/**
	 * Taken from the launching intent's jid extra; the key for every database lookup, child screen
	 * and task on this screen.
	 */
	String groupJid;
	MemberAdapter memberAdapter;
	private ToggleButton topToggle;
	// 群聊设置界面群昵称的显示
	private TextView myNicknameView;
	// 是否退出此界面
	boolean exiting = false;

	/**
	 * Chooses the grid layout. When true, the members are followed by an add cell and then a
	 * delete cell; when false, only an add cell follows. Nothing in this class assigns it.
	 */
	boolean editMode;

	/**
	 * Created already showing and non-cancelable in initViews, before the member load starts, and
	 * shown again on each save-group click.
	 */
	ProgressDialog progressDialog = null;
	// 是否保存此群
	boolean addGroupChecked = false;

	/**
	 * Rebuilt on every clear click; its buttons report back through this activity's onClick as
	 * btn_dlg_ok and btn_dlg_cancel.
	 */
	private ConfirmDialog clearHistoryDialog = null;
	ToggleButton noDisturbToggle;

	// 聊天广播接受者
	private BroadcastReceiver chatReceiver = new ChatReceiver(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group_chat_setting);
		// initViews must run before loadSettings, which needs groupJid, the toggles and the
		// nickname view it sets.
		initViews();
		loadSettings();
		bindListeners();
	}

	private void initViews() {
		chatManager = ChatDatabaseHelper.getInstance(this);
		memberGrid = (GridView) findViewById(R.id.gv_friend);
		groupNameView = (TextView) findViewById(R.id.et_set_name);
		groupJid = getIntent().getStringExtra("jid");
		((TextView) findViewById(R.id.tv_group_name)).setTextColor(this.getResources().getColor(
				R.color.group_chat_setting));
		groupNameView.setTextColor(this.getResources().getColor(R.color.group_chat_setting));

		topToggle = (ToggleButton) findViewById(R.id.btn_up);
		noDisturbToggle = (ToggleButton) findViewById(R.id.tb_no_disturb);
		myNicknameView = (TextView) findViewById(R.id.et_set_mynickname);

		findViewById(R.id.btn_clear).setOnClickListener(this);
		findViewById(R.id.btn_add_group).setOnClickListener(this);
		// Shown at once as indeterminate and non-cancelable; the member load it covers starts
		// later, in loadSettings.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_title_remove), true, false);
	}

	private void bindListeners() {
		memberGrid.setOnItemClickListener(this);
	}

	private void loadSettings() {
		// A save status of 1 marks the group as saved and switches the checkbox drawable to
		// enabled; any other value keeps the layout's default drawable.
		if (ChatDatabaseHelper.getInstance(this).getSaveStatus(groupJid) == 1) {
			addGroupChecked = true;
			((TextView) findViewById(R.id.btn_add_group)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
					addGroupChecked ? R.drawable.icon_checkbox_enable : R.drawable.icon_checkbox_disable, 0);
		}
		// 初始化适配器
		memberAdapter = new MemberAdapter();
		// The adapter is created just above because setMembers installs memberAdapter on the grid
		// when the load task delivers data.
		loadMembers();

		// The top toggle is only clickable when a session row exists. It is then checked from the
		// pinned flag.
		if (ChatDatabaseHelper.getInstance(mContext).hasSession(groupJid)) {
			if (ChatDatabaseHelper.getInstance(mContext).isSessionPinned(groupJid)) {
				topToggle.setChecked(true);
			} else {
				topToggle.setChecked(false);
			}
		} else {
			topToggle.setClickable(false);
		}

		String isNoDisturb = ChatDatabaseHelper.getInstance(this).getMsgDisturbFlag(groupJid);
		// Any stored value other than "1", null included, leaves no-disturb unchecked.
		noDisturbToggle.setChecked("1".equals(isNoDisturb));

		String mNickname = ChatDatabaseHelper.getInstance(this).getMyNickname(groupJid);
		// A blank stored nickname falls back to the placeholder string.
		myNicknameView.setText(!BaseUtil.isBlankStr(mNickname) ? mNickname : getString(R.string.str_group_chat_no_name));

		IntentFilter filter = new IntentFilter(ActionConstants.BroadcastActions.ACTION_GROUP_MEMBERS_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the receiver holds this activity, so
		// registration must not outlive it.
		this.registerReceiver(chatReceiver, filter);
	}

	private void loadMembers() {
		new Thread(new GroupMembersLoadTask(this)).start();
	}

	final void refreshMembers() {
		// Called by ChatReceiver when members change; it uses a different task from the initial
		// load in loadMembers.
		new Thread(new GroupMembersPreloadTask(this)).start();
	}

	@Override
	public void onBackPressed() {
		// Returns result code 3 with the launch extras plus the current member list under
		// new_group_member. The result must be set before super.onBackPressed finishes the
		// activity.
		exiting = true;
		Intent intent = new Intent();
		intent.putExtras(GroupChatSettingActivity.this.getIntent());
		intent.putExtra("new_group_member", memberAdapter.members);
		this.setResult(3, intent);
		super.onBackPressed();
	}


	@Override
	protected void onDestroy() {
		exiting = true;
		super.onDestroy();
		// The field is assigned at construction, so this check passes and the registration from
		// loadSettings is released.
		if (chatReceiver != null) {// 注销聊天广播接受
			unregisterReceiver(chatReceiver);
		}
	}

	@Override
	public void onClick(View v) {
		// Any click first leaves member delete mode.
		memberAdapter.setSelectMode(false);
		switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.btn_exit:
				showExitDialog();
				break;
			case R.id.toggle_btn:

				// The state is read before any change. When it is unchecked, setSessionTop with
				// the current time must return non-zero; when checked, clearSessionTop must return
				// true. The toggle is set only on success, and a failure shows a toast instead.
				boolean isChecked = topToggle.isChecked();
				if (!isChecked) {

					if (ChatDatabaseHelper.getInstance(mContext).setSessionTop(System.currentTimeMillis(),
							groupJid) != 0) {
						topToggle.setChecked(isChecked ? false : true);
					} else {
						Toast.makeText(mContext, getString(R.string.update_top_fail), Toast.LENGTH_SHORT).show();
					}

				} else {
					if (ChatDatabaseHelper.getInstance(mContext).clearSessionTop(groupJid)) {
						topToggle.setChecked(isChecked ? false : true);
					} else {
						Toast.makeText(mContext, getString(R.string.delete_top_fail), Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case R.id.btn_clear:
				clearHistoryDialog = new ConfirmDialog(GroupChatSettingActivity.this, true);
				clearHistoryDialog.setButtonsClickListener(GroupChatSettingActivity.this);
				clearHistoryDialog.setDialogTitle(R.string.dialog_title_clear_group_chat_history);
				clearHistoryDialog.setMessage(R.string.dialog_msg_clear_group_chat_history);
				if (clearHistoryDialog != null && !clearHistoryDialog.isShowing())
					clearHistoryDialog.show();
				break;
			case R.id.btn_dlg_ok:
				// 清除群聊记录
				chatManager.deleteSessionMessages(groupJid, 2);
				// After the messages are deleted, a session-list refresh and a clear-chat
				// broadcast carrying the launch jid let other screens update.
				sendBroadcast(new Intent(ActionConstants.BroadcastActions.ACTION_REFRESH_SESSIONS));
				sendBroadcast(new Intent(ActionConstants.BroadcastActions.ACTION_CLEAR_CHAT).putExtra(
						"jid", getIntent().getStringExtra("jid")));
				app.showToast(R.string.toast_clear);
				// With the history gone, pinning is switched off and made unclickable, and the
				// clicked view is recolored and disabled so the clear cannot be repeated.
				topToggle.setChecked(false);
				topToggle.setClickable(false);
				((TextView) v).setTextColor(GroupChatSettingActivity.this.getResources()
						.getColor(R.color.group_chat_name));
				v.setClickable(false);
				if (clearHistoryDialog != null && clearHistoryDialog.isShowing()) {
					clearHistoryDialog.dismiss();
				}
				break;
			case R.id.btn_dlg_cancel:
				if (clearHistoryDialog != null && clearHistoryDialog.isShowing()) {
					clearHistoryDialog.dismiss();
				}
				break;
			case R.id.rl_group_name:

				// Request code 3; onActivityResult copies the returned room_name into the name
				// view.
				startActivityForResult(
						new Intent(this, ModifyGroupNameActivity.class).putExtra("room_name", groupNameView.getText().toString()).putExtra(
								"jid", groupJid),
						3);
				break;
			case R.id.rl_group_mynickname:

				// Request code 5; the returned group_nickname replaces the shown nickname.
				startActivityForResult(
						new Intent(this, ModifyGroupMyNickNameActivity.class).putExtra(
								"group_nickname", myNicknameView.getText().toString()).putExtra("jid", groupJid),
						5);
				break;
			case R.id.tbtn_msg_disturb:
				// Passes the opposite of the toggle's current state: "1" when unchecked, "0" when
				// checked.
				setNoDisturb(!noDisturbToggle.isChecked() ? "1" : "0");
				break;
			case R.id.btn_add_group://保存群聊
				progressDialog.show();;
				// The flag is flipped before the thread starts, so the save task sees the target
				// state; the clicked view is handed to the task.
				addGroupChecked = !addGroupChecked;
				new Thread(new SaveGroupTask(this,v)).start();
				break;
		}
	}

	/**
	 * 退出群聊对话框
	 */
	private void showExitDialog() {
		VoiceDialogHelper.showCommonDialog(this, getString(R.string.dialog_title_exit_group),
				getString(R.string.dialog_msg_exit_group), getString(R.string.dialog_btn_ok),
				new GroupChatSettingClickListener(this));

	}

	void exitGroupChat(boolean massInsertMessage) {
		// Shows its own non-cancelable dialog and hands it to the quit task on a new thread.
		ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_title_exit_group_chat),
				true, false);
		new Thread(new QuitRoomTask(this, progressDialog)).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions after the members are control cells. In edit mode the last cell toggles select
		// mode and the second-to-last opens the add screen; otherwise the last cell is the add
		// cell. Example: 3 members in edit mode give a count of 5, so position 4 toggles select
		// mode and position 3 adds.
		if (editMode) {
			if (position == memberAdapter.getCount() - 1) {
				memberAdapter.setSelectMode(memberAdapter.selectMode ? false : true);
			} else if (position == memberAdapter.getCount() - 2) {
				// 点击加号
				memberAdapter.setSelectMode(false);
				// 判断群聊中添加的人员是否超过上限
				int memberMaxCount = Integer.parseInt(getString(R.string.str_group_name_maxlength));
				if (memberAdapter.members.size() >= memberMaxCount) {
					Toast.makeText(this, getString(R.string.toast_group_chat_max_select, memberMaxCount),
							Toast.LENGTH_LONG).show();
				} else {
					// 从群聊设置界面添加联系人
					startActivityForResult(
							new Intent(this, MyFriendsActivity.class).putExtra("friend_list", memberAdapter.members)
									.putExtra("is_from_Group_chat", true).putExtra("jid", groupJid), 4);
				}
			} else if (memberAdapter.isSelectMode()
					&& !memberAdapter.getMember(position).getUserId().equals(UserInfo.getInstance().getUserId())) {// 防止删除自己
				// 删人
				if (memberAdapter.members.size() <= 2) {
					// Reached only in select mode and never for the current user's own cell.
					removeMember(position);
				} else {
					removeMember(position);
				}
			} else {// 编辑模式下，普通选中条目（非+/-键）
				// The detail screen gets the name, the member's uri as jid, the model itself, and
				// isfavourite true only when getUsedIxin is "A".
				ContactsFriendsModel friendModel = memberAdapter.getMember(position);
				if (null != friendModel) {
					Intent i = new Intent(this, CompanyDetailActivity.class);
					i.putExtra("name", friendModel.getName());
					i.putExtra("jid", friendModel.getUri());
					i.putExtra("is_ixin", "T");
					i.putExtra("info", friendModel);
					if ("A".equals(friendModel.getUsedIxin())) {
						i.putExtra("isfavourite", true);
					} else {
						i.putExtra("isfavourite", false);
					}
					mContext.startActivity(i);
				}
			}
		} else {// 非编辑模式
			// Without edit mode there is no delete cell, so the add cell is the last position and
			// every earlier position is a member.
			if (position == memberAdapter.getCount() - 1) {
				// 点击加号
				memberAdapter.setSelectMode(false);
				// 判断群聊中添加的人员是否超过上限
				int memberMaxCount = Integer.parseInt(getString(R.string.str_group_name_maxlength));
				if (memberAdapter.members.size() >= memberMaxCount) {
					Toast.makeText(this, getString(R.string.toast_group_chat_max_select, memberMaxCount),
							Toast.LENGTH_LONG).show();
				} else {
					// 从群聊设置界面添加联系人
					startActivityForResult(
							new Intent(this, MyFriendsActivity.class).putExtra("friend_list", memberAdapter.members)
									.putExtra("is_from_Group_chat", true).putExtra("jid", groupJid), 4);
				}
			} else {// 点击普通条目
				ContactsFriendsModel friendModel = memberAdapter.getMember(position);
				if (null != friendModel) {
					Intent i = new Intent(this, CompanyDetailActivity.class);
					i.putExtra("name", friendModel.getName());
					i.putExtra("is_ixin", "T");
					i.putExtra("jid", friendModel.getUri());
					i.putExtra("info", friendModel);
					if ("A".equals(friendModel.getUsedIxin())) {
						i.putExtra("isfavourite", true);
					} else {
						i.putExtra("isfavourite", false);
					}
					mContext.startActivity(i);
				}
			}
		}
	}

	private void removeMember(int position) {
		// Each removal shows its own non-cancelable dialog and passes it, with the tapped
		// position, to the task on a new thread.
		ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_title_remove),
				true, false);
		new Thread(new RemoveMemberTask(this, progressDialog, position)).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored; only a non-null data intent is acted on, for request codes 3
		// (name), 4 (members added) and 5 (nickname).
		switch (requestCode) {
			case 3:
				if (data != null)
					groupNameView.setText(data.getStringExtra("room_name"));
				break;
			case 4:
				if (data != null) {
					// Added-member data is passed straight up with the same result code that
					// onBackPressed uses, and this screen closes.
					this.setResult(3, data);
					this.finish();
				}
				break;
			case 5:
				if (data != null) {
					myNicknameView.setText(data.getStringExtra("group_nickname"));
				}
				break;
		}
	}

	/**
	 * Starts the no-disturb update task with targetStatus "1" or "0".
	 */
	private void setNoDisturb(String targetStatus) {
		ProgressDialog progressDialog = ProgressDialog.show(this, null,
				getString(R.string.dialog_title_setting_name), true, false);
		// The target status and the dialog go to the update task on a new thread.
		new Thread(new NoDisturbUpdateTask(this, targetStatus, progressDialog)).start();
	}


	/**
	 * Backs the grid with the member list plus one or two trailing control cells. The list is
	 * public so that intents can carry it and size checks can read it.
	 */
	class MemberAdapter extends BaseAdapter {
		public ArrayList<ContactsFriendsModel> members = new ArrayList<ContactsFriendsModel>();
		private boolean selectMode;
		private String creatorId = null;


		/**
		 * Null or empty input is ignored and the previous list kept. Otherwise the members are
		 * replaced, the creator id recorded, and the adapter attached to the grid again rather
		 * than notified.
		 */
		void setMembers(ArrayList<ContactsFriendsModel> members,
								String creatorId) {
			if (members != null && !members.isEmpty()) {
				this.creatorId = creatorId;
				this.members.clear();
				this.members.addAll(members);
				memberGrid.setAdapter(memberAdapter);
			}
		}

		public void setSelectMode(boolean selectMode) {
			this.selectMode = selectMode;
			notifyDataSetChanged();
		}

		public void removeItem(int position) {
			members.remove(position);
			notifyDataSetChanged();
		}

		public boolean isSelectMode() {
			return selectMode;
		}

		@Override
		public int getCount() {
			// Example: 4 members give 6 cells in edit mode and 5 otherwise.
			return editMode ? members.size() + 2 : members.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return getMember(position);
		}

		public ContactsFriendsModel getMember(int position) {
			// Control-cell positions lie past the list and would throw here, so callers check them
			// first.
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(GroupChatSettingActivity.this, R.layout.gv_chat_setting_item, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled cells keep their old state, so the owner mark and delete badge are reset
			// before each bind.
			holder.groupTagView.setVisibility(View.GONE);
			holder.deleteView.setVisibility(View.INVISIBLE);
			if (editMode) {
				if (position == getCount() - 1) {
					// 删除键
					holder.nameView.setText("");
					holder.avatarView.setImageResource(R.drawable.btn_delete_group_member);
				} else if (position == getCount() - 2) {
					// 添加键
					holder.nameView.setText("");
					holder.avatarView.setImageResource(R.drawable.btn_add_group_member);
				} else {// 列表条目
					ContactsFriendsModel contactsModel = this.getMember(position);

					// The delete badge shows only in select mode and never on the current user's
					// cell.
					holder.deleteView.setVisibility(selectMode
							&& !UserInfo.getInstance().getUserId().equals(contactsModel.getUserId()) ? View.VISIBLE
							: View.INVISIBLE);

					String groupMyNickName = "";
					// A non-blank group nickname is appended in parentheses: name A with nickname
					// B shows as A(B).
					if (contactsModel != null && !BaseUtil.isBlankStr(contactsModel.getGroupMyNickName())) {
						groupMyNickName = "(" + contactsModel.getGroupMyNickName() + ")";
					} else {
						groupMyNickName = "";
					}
					holder.nameView.setText(contactsModel.getName() + groupMyNickName);
					bindOwnerMark(contactsModel, holder);
					bindAvatar(contactsModel, holder);
				}
			} else {// 非编辑模式
				if (position == getCount() - 1) {
					// 添加键
					holder.nameView.setText("");
					holder.avatarView.setImageResource(R.drawable.btn_add_group_member);
				} else { // 通讯录条目
					ContactsFriendsModel contactsModel = this.getMember(position);
					String groupMyNickName = "";
					if (contactsModel != null
							&& !BaseUtil.isBlankStr(contactsModel.getGroupMyNickName())) {
						groupMyNickName = "(" + contactsModel.getGroupMyNickName() + ")";
					} else {
						groupMyNickName = "";
					}

					holder.nameView.setText(contactsModel.getName() + groupMyNickName);
					bindOwnerMark(contactsModel, holder);
					bindAvatar(contactsModel, holder);
				}
			}
			return convertView;
		}

		private void bindAvatar(ContactsFriendsModel model, ViewHolder viewHolder) {
			String userJid = model.getUri();
			UserInfo.getInstance().getLocalHeadPath(userJid);
			// The avatar is looked up by the member's uri, used as its jid.
			HeadImageLoader.displayBigHead(userJid, viewHolder.avatarView, mContext);
		}

		private void bindOwnerMark(ContactsFriendsModel member, ViewHolder viewHolder) {
			// 群主图标显示
			String memberId = member.getUserId();
			// The owner mark shows only when the member's id equals the creator id given to
			// setMembers; a null creator id hides it on every cell.
			int visibility = memberId.equals(creatorId) ? View.VISIBLE : View.GONE;
			viewHolder.groupTagView.setVisibility(visibility);
		}

		private class ViewHolder {
			private ImageView avatarView;
			private ImageView groupTagView;
			private ImageView deleteView;
			private TextView nameView;

			/**
			 * Built once per inflated cell and stored as its tag, which getView reads back for
			 * recycled cells.
			 */
			ViewHolder(View root) {
				avatarView = (ImageView) root.findViewById(R.id.iv_header);
				groupTagView = (ImageView) root.findViewById(R.id.iv_header_group);
				deleteView = (ImageView) root.findViewById(R.id.iv_delete);
				nameView = (TextView) root.findViewById(R.id.tv_name);
				root.setTag(this);
			}
		}
	}
}
