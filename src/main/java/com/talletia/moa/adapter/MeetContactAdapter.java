/*
 * Lists recent-call contacts for choosing meeting participants, with search. loadCallLogs clears
 * the full list and starts CallLogLoader, whose message makes RefreshHandler copy the full list
 * into the shown list. filter runs a FilterTask that replaces the shown list with matches and
 * stores the keyword that getView highlights. Each check box reflects MeetSelActivity's shared
 * selection, keyed by phone number.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.activity.MeetSelActivity;
import com.talletia.moa.model.CallLogModel;
import com.talletia.moa.model.ContactsPhoneModel;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ToolPackages;

import java.util.ArrayList;
import java.util.List;

public class MeetContactAdapter extends BaseAdapter {
	/**
	 * Created along with the adapter, so it uses the looper of the thread that builds the adapter,
	 * and the loader's message is handled there.
	 */
	Handler handler = new RefreshHandler(this);
	Context context;
	/* 关键字信息 */
	String keyword;
	/**
	 * Unfiltered entries, filled by CallLogLoader on a background thread; filteredContacts is the
	 * list the view shows.
	 */
	List<CallLogModel> allContacts;
	List<CallLogModel> filteredContacts;
	private AsyncTask<Void, Void, Void> filterTask;

	public MeetContactAdapter(Context context) {
		super();
		this.context = context;
		allContacts = new ArrayList<CallLogModel>();
		filteredContacts = new ArrayList<CallLogModel>();
	}

	public void loadCallLogs() {
		allContacts.clear();
		CallLogLoader logLoader = new CallLogLoader(this);
		logLoader.start();
	}

	/**
	 * 搜索逻辑
	 */
	public synchronized void filter(String keyword) {
		// Cancelling interrupts the previous search, so only the last task fills
		// filteredContacts.
		if (filterTask != null) {
			filterTask.cancel(true);
		}
		filterTask = new FilterTask(this, keyword);
		((FilterTask) filterTask).execute();
	}

	/**
	 * 根据 position 获取 ContactsPhoneModel
	 */
	public ContactsPhoneModel getContact(int position) {
		// Builds a new model on each call; the phone number fills both the first and third
		// constructor arguments.
		return new ContactsPhoneModel(filteredContacts.get(position).getTelnum(), filteredContacts.get(position)
				.getName(), filteredContacts.get(position).getTelnum());
	}

	@Override
	public int getCount() {
		return filteredContacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry; callers that need the data use getContact.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contactConvertView, ViewGroup parent) {
		CallLogModel callLog = filteredContacts.get(position);
		ContactViewHolder viewHolder;
		if (contactConvertView == null) {
			contactConvertView = View.inflate(context, R.layout.lv_rec_contact_item, null);
			viewHolder = new ContactViewHolder(contactConvertView);
			contactConvertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) contactConvertView.getTag();
		}
		// Checked state is recomputed on every bind, because a recycled row keeps the previous
		// row's box state.
		viewHolder.checkBox.setChecked(MeetSelActivity.selectionHandler.isSelected(callLog.getTelnum()));
		// Entries without a name show a placeholder string instead of a highlighted name.
		if (BaseUtil.isBlankStr(callLog.getName())) {
			viewHolder.nameView.setText(R.string.str_undown);
		} else {
			viewHolder.nameView.setText(ToolPackages.changeStrIndexStyle(callLog.getName(), keyword));
		}
		viewHolder.telView.setText(ToolPackages.changeStrIndexStyle(callLog.getTelnum(), keyword));
		return contactConvertView;
	}

	class ContactViewHolder {
		ImageView headerView;
		TextView nameView;
		TextView telView;
		CheckBox checkBox;

		public ContactViewHolder(View parent) {
			this.nameView = (TextView) parent.findViewById(R.id.tv_rec_name);
			this.telView = (TextView) parent.findViewById(R.id.tv_rec_tel);
			this.checkBox = (CheckBox) parent.findViewById(R.id.chk_rec_checked);
			this.headerView = (ImageView) parent.findViewById(R.id.iv_rec_header);
		}
	}
}
