/*
 * Lists the public accounts stored in the local database and opens a chat screen for the one
 * tapped. The users list is the adapter's only data. reloadUsers refills that list from
 * ChatDatabaseHelper and notifies the adapter. A receiver registered in initViews and removed in
 * onDestroy listens for update broadcasts and for attention-changed broadcasts, which the detail
 * and search pages send. The add button opens PUserSearchActivity.
 */
package com.talletia.moa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.model.PublicUser;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.HeadImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PUserListActivity extends BaseActivity implements OnItemClickListener {

	// 当前已经关注的公众账号
	private List<PublicUser> users = new ArrayList<PublicUser>();
	/**
	 * Must be created before reloadUsers runs, because reloadUsers notifies it.
	 */
	UserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_puser_list);

		initViews();
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {

		ListView listView = (ListView) findViewById(R.id.lv_puser);

		adapter = new UserAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ACTION_PUSER_UPDATE);
        //增加和取消关注
        intentFilter.addAction(BroadcastActions.ACTION_PUSER_ATTENTION_CHANGED);
        // Registered before the first load; this pairs with unregisterReceiver in onDestroy.
        registerReceiver(updateReceiver, intentFilter);
        
		reloadUsers();

	}

	/**
	 * 重新加载公众号列表
	 */
	final void reloadUsers() {
		// The same list object is cleared and refilled, so the adapter, which reads the field,
		// always sees the current data.
		users.clear();
		ChatDatabaseHelper helper = ChatDatabaseHelper.getInstance(this);
		users.addAll(helper.getPublicUsers());

		adapter.notifyDataSetChanged();
	}

	class UserAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getUser(position);
		}

		@Override
		public int getCount() {

			return users.size();
		}

		public PublicUser getUser(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Uses the row position as the id, so ids are not tied to accounts and change after a
			// reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PublicUser item = users.get(position);

			ViewHolder holder = null;

			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.lv_puser_items,
						null);
				// The ViewHolder constructor stores itself as the view's tag, which is what makes
				// getTag work for recycled rows.
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A missing or empty logo shows the default header image instead of a network load.
			if (item == null || TextUtils.isEmpty(item.getLogo())) {
				holder.avatarView
						.setImageResource(R.drawable.icon_default_header);
			} else {
                HeadImageLoader.displayHeadUrlAuto(item.getLogo(), holder.avatarView, mContext);
			}

			holder.nameView.setText(item.getName());
			return convertView;
		}

		class ViewHolder {

			private ImageView avatarView;
			private TextView nameView;

			ViewHolder(View v) {
				this.avatarView = (ImageView) v.findViewById(R.id.iv_header);
				this.nameView = (TextView) v.findViewById(R.id.tv_name);

				v.setTag(this);
			}
		}
	}

	public void onClick(View v) {

		// Dispatches on the clicked view's id; ids other than back and add are ignored.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_add:
			Intent intent = new Intent(this, PUserSearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the account's name, code (as "jid"), logo (as "url") and description to the chat
		// screen.
		PublicUser puser = adapter.getUser(position);
		Intent intent = new Intent(this, PUserChatingActivity.class);
		intent.putExtra("name", puser.getName());
		intent.putExtra("jid", puser.getCode());
		intent.putExtra("url", puser.getLogo());
		intent.putExtra("description",puser.getDescription());
		startActivity(intent);

	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// puser_header 为 true 时只刷新列表显示，否则重新加载列表
			if (intent.getBooleanExtra("puser_header", false)) {
				// Only redraws the rows, which runs getView again on the current list without
				// reading the database.
				adapter.notifyDataSetChanged();
			} else {		
				reloadUsers();
			}

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}
}
