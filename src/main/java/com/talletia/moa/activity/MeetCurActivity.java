package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.adapter.MeetMemberAdapter2;
import com.talletia.moa.service.MeetService;

import org.doubango.ngn.services.INgnHttpClientService;

/**
 * The current phone meeting: its members with their call and mute buttons, adding members
 * (through MeetSelActivity, six at most), starting and ending the meeting, and its running time.
 * The meeting service reports back to this screen's handler.
 */
public class MeetCurActivity extends BaseActivity implements View.OnClickListener {

	static final int MAX_MEMBERS = 6;
	private static final int REQUEST_SELECT = 1;

	MeetMemberAdapter2 adapter;
	TextView timerView;
	MeetService meetService;
	final Handler handler = new MeetHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_meet_cur);
		timerView = (TextView) findViewById(R.id.tv_meet_timer);
		adapter = new MeetMemberAdapter2(this);
		((ListView) findViewById(R.id.lv_meet_members)).setAdapter(adapter);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_meet_add).setOnClickListener(this);
		findViewById(R.id.btn_meet_start).setOnClickListener(this);
		findViewById(R.id.btn_meet_end).setOnClickListener(this);
		meetService = MeetService.getInstance(handler);
		if (!meetService.isStartMeetService()) {
			meetService.start();
		}
		if (meetService.isStartMeet()) {
			meetService.sendCtrlMsg(4);
		}
		updateButtons();
	}

	void updateButtons() {
		boolean started = meetService.isStartMeet();
		findViewById(R.id.btn_meet_start).setVisibility(started ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_meet_end).setVisibility(started ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_meet_add:
			if (adapter.getCount() >= MAX_MEMBERS) {
				Toast.makeText(this, getString(R.string.str_meet_max_members, MAX_MEMBERS), Toast.LENGTH_SHORT).show();
			} else {
				startActivityForResult(new Intent(this, MeetSelActivity.class)
						.putExtra("meet_member_count", adapter.getCount()), REQUEST_SELECT);
			}
			break;
		case R.id.btn_meet_start:
			if (adapter.getCount() == 0) {
				Toast.makeText(this, R.string.str_meet_not_add, Toast.LENGTH_SHORT).show();
			} else {
				meetService.sendCtrlMsg(1);
			}
			break;
		case R.id.btn_meet_end:
			meetService.sendCtrlMsg(3);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MeetSelActivity answers with the id of the button that closed it
		if (requestCode == REQUEST_SELECT && resultCode == R.id.btn_checked_ok
				&& MeetSelActivity.selectionHandler != null) {
			int before = adapter.getCount();
			adapter.addMembers(MeetSelActivity.selectionHandler.getSelectedMembers());
			if (meetService.isStartMeet()) {
				// members joining a running meeting are called at once
				for (int i = before; i < adapter.getCount(); i++) {
					meetService.sendCtrlMsg(7, i);
				}
			}
		}
	}

	/** Results of the meeting service: 1 started, 3 ended, 4 details, 5-8 member actions, 11 time, 12 states. */
	class MeetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (meetService.isStartMeet()) {
					meetService.sendCtrlMsg(4);
				} else {
					Toast.makeText(MeetCurActivity.this, R.string.str_meet_start_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				finish();
				break;
			case 4:
				if (msg.obj instanceof INgnHttpClientService.ConfInfo) {
					adapter.updateMemberIds(((INgnHttpClientService.ConfInfo) msg.obj).getMembers());
				}
				break;
			case 5:
			case 6:
			case 7:
			case 8:
				if (msg.arg2 == 1) {
					Toast.makeText(MeetCurActivity.this, R.string.str_meet_operation_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case 11:
				timerView.setText(String.format("%02d:%02d", msg.arg1 / 60, msg.arg1 % 60));
				break;
			case 12:
				if (msg.obj instanceof INgnHttpClientService.ConfMemberState) {
					adapter.updateMemberStates((INgnHttpClientService.ConfMemberState) msg.obj);
				}
				break;
			}
			adapter.notifyDataSetChanged();
			updateButtons();
		}
	}
}
