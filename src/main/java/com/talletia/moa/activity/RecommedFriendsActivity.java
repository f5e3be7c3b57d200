/*
 * Shows the recommended contacts passed in the "recommond_friend" parcelable list extra. The
 * search box is shown only when the adapter has at least one row. Each text change queues a
 * SearchFriendsTask on a TaskQueue, and filterContacts appends matching contacts to searchResults.
 * The queue is stopped in onStop.
 */
package com.talletia.moa.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.adapter.RecommendFriendsAdapter;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.TaskQueue;

import java.util.ArrayList;
import java.util.List;

public class RecommedFriendsActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

	private ListView listView;
	List<ContactsFriendsModel> contacts = new ArrayList<ContactsFriendsModel>();
	List<ContactsFriendsModel> searchResults = new ArrayList<ContactsFriendsModel>();
	
	EditText searchInput;
	RecommendFriendsAdapter adapter;
	Handler handler;
	private TaskQueue searchRunner;
	ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_recommond);
		// The handler has to exist before initViews, because the adapter's constructor receives
		// it.
		handler = new RecommendFriendsHandler(this);
		initViews();
	}

	private void initViews() {
		searchRunner = new TaskQueue();
		searchInput = (EditText) findViewById(R.id.et_search);
		searchInput.addTextChangedListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// The extra replaces the empty list the field started with.
		contacts = getIntent().getParcelableArrayListExtra("recommond_friend");
		adapter = new RecommendFriendsAdapter(this,contacts,handler,progressBar);
		listView = (ListView) findViewById(R.id.lv_recommond_list);
		listView.setAdapter(adapter);
		updateSearchVisibility();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Synchronized on the activity, like filterContacts, so the two never run at the same time.
	 */
	private synchronized void updateSearchVisibility() {
		int counts = adapter.getCount();
		findViewById(R.id.ll_search).setVisibility(
				counts > 0 ? View.VISIBLE : View.GONE);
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
		// Each change queues a new SearchFriendsTask carrying the current text.
		searchRunner.enqueue(new SearchFriendsTask(this, s));
	}
	
	/**
	 * A contact matches if the text appears, ignoring case, in getPhone, getName or getPyName, or
	 * if fuzzyContains matches getPyName. Matches are only appended; this method does not clear
	 * searchResults.
	 */
	final synchronized void filterContacts(String text) {
		for (int i = 0; i < contacts.size(); i++) {
			ContactsFriendsModel mContact = contacts.get(i);
			if (BaseUtil.containsIgnoreCase(mContact.getPhone(), text)
					|| BaseUtil.containsIgnoreCase(mContact.getName(), text)
					|| BaseUtil.containsIgnoreCase(mContact.getPyName(), text)
					|| BaseUtil.fuzzyContains(mContact.getPyName(), text)) {
				searchResults.add(mContact);
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stopping the queue here halts pending searches once the screen is no longer visible.
		searchRunner.stop();
	}
}
