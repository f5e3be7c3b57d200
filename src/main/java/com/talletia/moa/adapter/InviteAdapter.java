/*
 * Shows pending friend requests and group invites in one list and lets the user accept them. Each
 * InviteMessageModel has a type: 1 means its model is a ContactsFriendsModel, and any other value
 * means a GroupInviteModel. InviteViewHolder binds the text and the accept button, while getView
 * fills the avatar area. Pressing accept while the network is available runs AddFriendCallback or
 * AcceptGroupCallback through BackgroundTask, and those callbacks refresh this adapter.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupInviteModel;
import com.talletia.bms.model.InviteMessageModel;
import com.talletia.moa.R;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.HeadImageLoader;
import com.talletia.moa.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteAdapter extends BaseAdapter {

	/**
	 * Package-visible because the accept callbacks use it for strings, broadcasts and starting
	 * activities.
	 */
	Context context;

	private List<InviteMessageModel> messages;

	public InviteAdapter(Context context) {
		super();
		this.context = context;
		messages = new ArrayList<InviteMessageModel>();
	}

	/**
	 * A null list is ignored and the old rows stay. Otherwise the entries are copied into this
	 * adapter's own list, so later changes to the caller's list do not show.
	 */
	public void setMessages(List<InviteMessageModel> messages_) {
		if (null != messages_) {
			messages.clear();
			messages.addAll(messages_);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return (null != messages) ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	public InviteMessageModel getMessage(int position) {
		// Out-of-range positions return null instead of throwing; getView then leaves a recycled
		// row's old contents in place.
		return (null != messages && 0 <= position && position < messages.size()) ? messages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View contactConvertView, ViewGroup parent) {
		InviteMessageModel model = getMessage(index);
		InviteViewHolder viewHolder;
		if (contactConvertView == null) {
			// A new holder sets itself as the row's tag, so the recycled branch can read it back.
			contactConvertView = View.inflate(context, R.layout.new_friends_item, null);
			viewHolder = new InviteViewHolder(contactConvertView);
		} else
			viewHolder = (InviteViewHolder) contactConvertView.getTag();
		if (null != model) {
			viewHolder.bind(model, index);
			if (model.getType() == 1) {
				viewHolder.headerView.setVisibility(View.VISIBLE);
				// Friend rows show the single large head and hide the four-image group layout;
				// INVISIBLE keeps that layout's space.
				viewHolder.headerLayout.setVisibility(View.INVISIBLE);
				HeadImageLoader.displayBigHead(((ContactsFriendsModel) model.getModel()).getUri(), viewHolder.headerView,
						context);
			} else {
				viewHolder.headerView.setVisibility(View.INVISIBLE);
				viewHolder.headerLayout.setVisibility(View.VISIBLE);
				// Group invites show the inviter's head in the first of four slots and the default
				// image in the other three, which also clears images left by a recycled row.
				HeadImageLoader.displayHeadByJid(((GroupInviteModel) model.getModel()).getInviteJid(), true,
						viewHolder.headerViews[0], context);
				for (int i = 1; i < 4; i++)
					viewHolder.headerViews[i].setImageResource(R.drawable.icon_default_header);
			}
		}
		return contactConvertView;
	}

	/**
	 * 接收好友请求
	 */
	private void acceptFriend(ContactsFriendsModel contact, int position) {
		(new BackgroundTask(context, new AddFriendCallback(this, contact))).execute(0);
	}

	/**
	 * 接收群组邀请
	 */
	private void acceptGroupInvite(GroupInviteModel invite, int position) {
		(new BackgroundTask(context, new AcceptGroupCallback(this, invite))).execute(0);
	}

	/**
	 * Per-row holder that also acts as the accept button's listener; bind() must have run before a
	 * click so that message is set.
	 */
	class InviteViewHolder implements View.OnClickListener {

		private TextView nameView;
		private TextView departmentView;
		private Button receiveButton;
		private TextView completedView;

		private ImageView headerView;
		private View headerLayout;
		private ImageView[] headerViews = new ImageView[4];

		private InviteMessageModel message;

		private int position; // 记录位置，暂时没用

		public InviteViewHolder(View convertView) {
			headerView = (ImageView) convertView.findViewById(R.id.iv_header);
			nameView = (TextView) convertView.findViewById(R.id.tv_name_pid);
			departmentView = (TextView) convertView.findViewById(R.id.tv_department);
			receiveButton = (Button) convertView.findViewById(R.id.btn_receive);
			receiveButton.setOnClickListener(this);
			completedView = (TextView) convertView.findViewById(R.id.tv_completed);
			convertView.setTag(this);

			headerLayout = convertView.findViewById(R.id.rl_header);
			headerViews[0] = (ImageView) convertView.findViewById(R.id.iv_header1);
			headerViews[1] = (ImageView) convertView.findViewById(R.id.iv_header2);
			headerViews[2] = (ImageView) convertView.findViewById(R.id.iv_header3);
			headerViews[3] = (ImageView) convertView.findViewById(R.id.iv_header4);
		}

		private void bind(InviteMessageModel message, int position) {
			this.message = message;
			this.position = position;
			if (message.getType() == 1) {
				ContactsFriendsModel model = (ContactsFriendsModel) message.getModel();
				nameView.setText(model.getName() + model.getPid());
				departmentView.setText(model.getDepartMent());
				// The accept button shows only while the subscribe status is the string "0"; any
				// other value, null included, shows the completed label.
				if ("0".equals(model.getSubscribeStatus())) {
					receiveButton.setVisibility(View.VISIBLE);
					completedView.setVisibility(View.GONE);
				} else {
					receiveButton.setVisibility(View.GONE);
					completedView.setVisibility(View.VISIBLE);
				}
			} else {
				GroupInviteModel model = (GroupInviteModel) message.getModel();
				nameView.setText(model.getGroupname());
				departmentView.setText(model.getInviteName() + context.getString(R.string.str_group_invite));
				// Group invites follow the same rule, using getIsaccept() compared with the string
				// "0".
				if ("0".equals(model.getIsaccept())) {
					receiveButton.setVisibility(View.VISIBLE);
					completedView.setVisibility(View.GONE);
				} else {
					receiveButton.setVisibility(View.GONE);
					completedView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_receive:
				// Without network nothing is sent; a toast is shown instead.
				if (BaseUtil.isNetworkAvailable(context)) {
					if (message.getType() == 1)
						acceptFriend((ContactsFriendsModel) message.getModel(), position);
					else
						acceptGroupInvite((GroupInviteModel) message.getModel(), position);
				} else
					ToastUtils.showToastRes(context, R.string.str_connect_bad);
				break;
			default:
				break;
			}
		}

	}
}
