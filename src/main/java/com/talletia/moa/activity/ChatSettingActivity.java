/*
 * Settings screen for a one-to-one chat: a grid showing the chat partner plus an add tile, a pin
 * toggle, a back button and a clear-history action. The jid and name come from the starting
 * intent. loadData seeds the grid with that jid, starts LoadSettingsRunnable on a background
 * thread, and sets the toggle from ChatDatabaseHelper. isFriend and friendModel decide what
 * tapping the add tile does.
 */
package com.talletia.moa.activity;

import android.app.AlertDialog;
import android.content.Intent;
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
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.HeadImageLoader;

import java.util.ArrayList;

public class ChatSettingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private GridView memberGrid;
	private MemberAdapter memberAdapter;

	private String chatName;
	/**
	 * Defaults to true when the intent omits it. It decides whether tapping the partner opens the
	 * company detail screen or the phone detail screen.
	 */
	private boolean isIxin;
	private ToggleButton upToggle;
	String jid;
	boolean isFriend;
	ContactsFriendsModel friendModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_chat_setting);
		isIxin = getIntent().getBooleanExtra("isIxin", true);
		// initViews must come first, because loadData and bindListeners use the grid and toggle it
		// finds.
		initViews();
		loadData();
		bindListeners();
	}

	private void initViews() {
		memberGrid = (GridView) findViewById(R.id.gv_friend);
		upToggle = (ToggleButton) findViewById(R.id.btn_up);
	}

	private void bindListeners() {
		memberGrid.setOnItemClickListener(this);
		upToggle.setOnCheckedChangeListener(new TopCheckListener(this));
	}

	private void loadData() {
		chatName = getIntent().getStringExtra("name");
		memberAdapter = new MemberAdapter();
		memberGrid.setAdapter(memberAdapter);
		jid = getIntent().getStringExtra("jid");
		memberAdapter.addMember(jid);
		// Runs LoadSettingsRunnable off the main thread while the toggle is set below from the
		// database.
		new Thread(new LoadSettingsRunnable(this)).start();

		// A chat with no session row cannot be pinned, so the toggle is disabled. One with a row
		// reflects its current pin state.
		if (ChatDatabaseHelper.getInstance(mContext).hasSession(jid)) {
			if (ChatDatabaseHelper.getInstance(mContext).isSessionPinned(jid)) {
				upToggle.setChecked(true);
			} else {
				upToggle.setChecked(false);
			}
		} else {
			upToggle.setClickable(false);
		}

	}

	/**
	 * Dispatches on view id: back finishes the screen. Clear asks for confirmation first, and only
	 * its positive button runs ClearHistoryClickListener with the pressed view.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back: {
			finish();
		}
			break;
		case R.id.btn_clear:
			new AlertDialog.Builder(this)
					.setMessage(R.string.dialog_msg_clear_chat_history)
					.setTitle(R.string.dialog_title_clear_group_chat_history)
					.setPositiveButton(R.string.dialog_btn_clear,
							new ClearHistoryClickListener(this, v))
					.setNegativeButton(R.string.cancel,
							new NoOpClickListener(this)).create().show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The last position is always the add tile, since getCount is one more than the member
		// list. It opens MyFriendsActivity with friendModel only for a friend; otherwise a toast
		// says a group cannot be created with a non-friend. Any other position is the chat
		// partner.
		if (position == (memberAdapter.getCount() - 1))
			if (isFriend) {
				Intent intent = new Intent(this, MyFriendsActivity.class);
				intent.putExtra("jid", friendModel);
				startActivity(intent);
			} else {
				Toast.makeText(mContext, "该用户不是您的好友，不能创建群组！",
						Toast.LENGTH_SHORT).show();
			}
		else {
			if (isIxin) {
				Intent intent = new Intent(ChatSettingActivity.this,
						CompanyDetailActivity.class);
				ContactsFriendsModel selectContactsFriendsModel = ChatDatabaseHelper
						.getInstance(this).getFriendContact(jid);
				// A stored friend contact supplies the name, the uri and a favourite flag, which
				// is true when getUsedIxin is "A". Without one, the intent's jid and chat name are
				// passed.
				if (selectContactsFriendsModel == null) {
					intent.putExtra("jid", jid);
					intent.putExtra("name", chatName);
				} else {
					intent.putExtra("name",
							selectContactsFriendsModel.getName());
					intent.putExtra("jid", selectContactsFriendsModel.getUri());
					if ("A".equals(selectContactsFriendsModel.getUsedIxin())) {
						intent.putExtra("isfavourite", true);
					} else {
						intent.putExtra("isfavourite", false);
					}
				}
				startActivity(intent);

			} else {
				Intent intent = new Intent(mContext, PhoneDetailActivity.class);
				intent.putExtra("flag_phone", jid);
				intent.putExtra("flag_name", chatName);
				intent.putExtra("jid", jid);
				startActivity(intent);
			}
		}
	}

	/**
	 * Lists memberJids followed by one add tile. With the single jid added in loadData, the grid
	 * shows two cells: position 0 is the partner and position 1 is the add button.
	 */
	private class MemberAdapter extends BaseAdapter {
		private class MemberViewHolder {
			private ImageView avatarView;
			private TextView nameView;
			private ImageView groupAvatarView;
			private ImageView groupIconView;

			MemberViewHolder(View view) {
				avatarView = (ImageView) view.findViewById(R.id.iv_header);
				groupAvatarView = (ImageView) view
						.findViewById(R.id.iv_header_group);
				nameView = (TextView) view.findViewById(R.id.tv_name);
				groupIconView = (ImageView) view
						.findViewById(R.id.iv_header_group);
				groupIconView.setVisibility(View.GONE);

				// Stored as the tag so getView can reuse the holder when this view is recycled.
				view.setTag(this);
			}
		}

		public ArrayList<String> memberJids;

		MemberAdapter() {
			memberJids = new ArrayList<String>();
		}

		private void addMember(String jid) {
			this.memberJids.add(jid);
			notifyDataSetChanged();
		}

		public int getCount() {
			return memberJids.size() + 1;
		}

		public Object getItem(int position) {
			return getMember(position);
		}

		/**
		 * Valid only for member positions; the add tile's position has no entry in memberJids.
		 */
		public String getMember(int position) {
			return memberJids.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MemberViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(ChatSettingActivity.this,
						R.layout.gv_chat_setting_item, null);
				holder = new MemberViewHolder(convertView);
			} else {
				holder = (MemberViewHolder) convertView.getTag();
			}
			// The add tile shows the add-member image and hides the group avatar. Member cells
			// load the big head image for their jid.
			if (position == getCount() - 1) {
				holder.avatarView.setImageResource(R.drawable.btn_add_group_member);
				holder.groupAvatarView.setVisibility(View.INVISIBLE);
			} else {

				HeadImageLoader.displayBigHead(getMember(position), holder.avatarView,
						mContext);
			}

			// Member cells all show chatName; only the add tile shows the add label.
			if (position < getCount() - 1) {
				holder.nameView.setText(chatName);
			} else {
				holder.nameView.setText(R.string.str_add);

			}
			return convertView;
		}

	}
}
