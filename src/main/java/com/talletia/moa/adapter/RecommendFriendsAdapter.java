/*
 * Lists recommended contacts, each with an invite button. The caller's list, handler and progress
 * bar are kept by reference. Each button gets a new InviteClickListener, which uses this adapter's
 * handler and progress bar to run the invite and report its outcome as handler message 1, 2 or 3.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.util.HeadImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommend contactor
 * 
 */
public class RecommendFriendsAdapter extends BaseAdapter {

	private Context context;
	private List<ContactsFriendsModel> contacts;
	Handler handler;
	ProgressBar progressBar;

	public RecommendFriendsAdapter(Context context, List<ContactsFriendsModel> contacts, Handler handler,
			ProgressBar progressBar) {
		this.context = context;
		this.contacts = new ArrayList<ContactsFriendsModel>();
		// contacts ends up as the caller's own list rather than a copy, so the caller's later
		// changes show after notifyDataSetChanged.
		this.contacts = contacts;
		this.handler = handler;
		this.progressBar = progressBar;
	}

	/**
	 * The list must not be null, since getCount calls size() on it; it is also kept by reference.
	 */
	public void setContacts(List<ContactsFriendsModel> contacts) {
		this.contacts = contacts;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	public ContactsFriendsModel getContact(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecommendViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.lv_recommond_friends_item, null);
			viewHolder = new RecommendViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.telView = (TextView) convertView.findViewById(R.id.tv_telnum);
			viewHolder.headerView = (ImageView) convertView.findViewById(R.id.iv_header);
			viewHolder.checkButton = (Button) convertView.findViewById(R.id.iv_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RecommendViewHolder) convertView.getTag();
		}
		// Set to visible on every bind, since a recycled row may carry another state.
		viewHolder.headerView.setVisibility(View.VISIBLE);

		final ContactsFriendsModel model = contacts.get(position);
		// A null entry leaves the row's previous text and image in place.
		if (model != null) {
			viewHolder.telView.setText(model.getPhone());
			viewHolder.nameView.setText(model.getName());
			HeadImageLoader.displayBigHead(model.getUri(), viewHolder.headerView, context);
		}
		// A fresh listener is set on every bind, so a recycled button invites the contact now
		// shown at this position.
		viewHolder.checkButton.setOnClickListener(new InviteClickListener(this, model));
		return convertView;
	}

	class RecommendViewHolder {
		TextView nameView;
		TextView telView;
		ImageView headerView;
		Button checkButton;
	}

}
