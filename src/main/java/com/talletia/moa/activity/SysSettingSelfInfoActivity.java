package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.talletia.moa.R;
import com.talletia.moa.task.BackgroundTask;

/**
 * Privacy settings: whether new friends need approval, whether others may add the user to a
 * group, whether the user's details are shown, and the list of blocked friends. A switch shows
 * its new state only once the server has taken it.
 */
public class SysSettingSelfInfoActivity extends BaseActivity implements View.OnClickListener {

	ToggleButton addFriendsToggle;
	ToggleButton addGroupMemberToggle;
	ToggleButton myDetailInfoToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_sys_setting_self_info);
		addFriendsToggle = (ToggleButton) findViewById(R.id.tbtn_add_friends_approval);
		addGroupMemberToggle = (ToggleButton) findViewById(R.id.tbtn_add_group_member);
		myDetailInfoToggle = (ToggleButton) findViewById(R.id.tbtn_my_detail_info);
		addFriendsToggle.setChecked("1".equals(app.getNewFriendsSetting()));
		addGroupMemberToggle.setChecked(app.getAddGroupMemberAuth());
		myDetailInfoToggle.setChecked(app.getMyDetailInfoSetting());
		addFriendsToggle.setOnClickListener(this);
		addGroupMemberToggle.setOnClickListener(this);
		myDetailInfoToggle.setOnClickListener(this);
		findViewById(R.id.rl_block_friends).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tbtn_add_friends_approval: {
			// the switch keeps its old state until the server has taken the new one
			boolean wanted = addFriendsToggle.isChecked();
			addFriendsToggle.setChecked(!wanted);
			new BackgroundTask(this, new PreApprovedCallback(this, wanted ? "1" : "0")).execute(0);
			break;
		}
		case R.id.tbtn_add_group_member: {
			boolean wanted = addGroupMemberToggle.isChecked();
			addGroupMemberToggle.setChecked(!wanted);
			new BackgroundTask(this, new AddGroupMemberSwitchCallback(this, !wanted)).execute(0);
			break;
		}
		case R.id.tbtn_my_detail_info: {
			boolean wanted = myDetailInfoToggle.isChecked();
			myDetailInfoToggle.setChecked(!wanted);
			new BackgroundTask(this, new MyDetailInfoCallback(this, !wanted)).execute(0);
			break;
		}
		case R.id.rl_block_friends:
			startActivity(new Intent(this, BolckFriendsActivity.class));
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
