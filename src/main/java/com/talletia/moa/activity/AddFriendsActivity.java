/*
 * Embeds CompanyActivity inside this activity group. It starts the child through the local
 * activity manager under the id "company", with the isFromAddFriends flag set. It then takes the
 * child window's decor view, hides its contact_title view and adds it to the fl_company frame. The
 * back button finishes the whole group.
 */
package com.talletia.moa.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.talletia.moa.R;

public class AddFriendsActivity extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_add_friend);
		addCompanyView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void addCompanyView() {
		Intent intent = new Intent();
		intent.setClass(AddFriendsActivity.this, CompanyActivity.class);
		intent.putExtra("isFromAddFriends", true);
		FrameLayout previewLinearLayout = (FrameLayout) findViewById(R.id.fl_company);
		Window subWindow = getLocalActivityManager().startActivity(
				"company",intent);
		View subView = subWindow.getDecorView();
		View titleLayout = subView.findViewById(R.id.contact_title);
		// The child's own title bar is hidden before its view is added to the frame.
		titleLayout.setVisibility(View.GONE);
		previewLinearLayout.addView(subView);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		}
	}
}
