package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talletia.moa.R;
import com.talletia.moa.adapter.MeetHistoryAdapter;
import com.talletia.moa.model.MeetHisModel;
import com.talletia.moa.service.MeetService;

/**
 * The phone meetings held before. A past meeting opens a new one with the same members; the
 * button opens a new, empty one (or the one that is running).
 */
public class MeetHisActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	MeetHistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_meet_his);
		ListView list = (ListView) findViewById(R.id.lv_meet_history);
		adapter = new MeetHistoryAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_meet_new).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.loadHistory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_meet_new:
			MeetService meetService = MeetService.getInstance();
			if (!meetService.isStartMeet()) {
				meetService.clearMeet();
			}
			startActivity(new Intent(this, MeetCurActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MeetService meetService = MeetService.getInstance();
		if (!meetService.isStartMeet()) {
			meetService.clearMeet();
			MeetHisModel history = (MeetHisModel) adapter.getItem(position);
			if (history.getMembers() != null) {
				for (int i = 0; i < history.getMembers().size() && i < MeetCurActivity.MAX_MEMBERS; i++) {
					meetService.getMembers().add(history.getMembers().get(i));
					meetService.getTelnums().add(history.getMembers().get(i).getConfTelnum());
				}
			}
		}
		startActivity(new Intent(this, MeetCurActivity.class));
	}
}
