/*
 * Reuses the FriendsActivity list as a picker. Tapping a contact returns it to the caller under
 * "friendsModel" with RESULT_OK and closes the screen. The header and back hooks do nothing here,
 * and long clicks are not consumed.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talletia.bms.model.ContactsFriendsModel;

public class SelectCallFriendsActivity extends FriendsActivity {
	@Override
	protected void hideHeaderView() {
	}

	@Override
	protected void showHeaderView() {
	}

	@Override
	protected void backToParent() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ContactsFriendsModel model = (ContactsFriendsModel) adapter
				.getItem(position);
		Intent intent = getIntent();
		intent.putExtra("friendsModel", model);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}
}
