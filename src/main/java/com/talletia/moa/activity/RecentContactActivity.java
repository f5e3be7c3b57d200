/*
 * Lists recent call-log contacts, with a search box that filters them. Tapping a row hands that
 * contact to MeetSelActivity's static selectionHandler. The adapter is created in initViews during
 * onCreate, before onResume first uses it.
 */
package com.talletia.moa.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.talletia.moa.R;
import com.talletia.moa.adapter.MeetContactAdapter;

public class RecentContactActivity  extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener{
	
	private MeetContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_rec_contact);
		initViews();
	}
	
	@Override
	protected void onResume() {
		// Call logs are reloaded on each resume, so the list is fresh when the user returns to
		// this screen.
		adapter.loadCallLogs();
		super.onResume();
	}

	public void initViews() {
		ListView listView = (ListView) findViewById(R.id.lv_rec_list);
		EditText nameEditText = (EditText) findViewById(R.id.et_search_name);
		
		adapter = new MeetContactAdapter(this);
		
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		nameEditText.addTextChangedListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The value returned by selectContact is used as the message code sent to the same
		// handler. notifyDataSetChanged then redraws the rows.
		MeetSelActivity.selectionHandler.sendEmptyMessage(MeetSelActivity.selectionHandler.selectContact(adapter.getContact(position)));
		adapter.notifyDataSetChanged();
	}
	

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke filters again, using the full current text of the box.
		adapter.filter(s.toString());
	}

}
