package com.talletia.moa.activity;

import android.view.View;
import android.widget.AdapterView;

import com.talletia.moa.view.ChoiceDialog;

/**
 * Picks where a chat photo comes from: option 0 the gallery, option 1 the camera.
 */
class PhotoChooserClickListener implements AdapterView.OnItemClickListener {

	final ChattingActivity activity;
	final ChoiceDialog dialog;

	PhotoChooserClickListener(ChattingActivity activity, ChoiceDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		activity.handleChatOption(position);
	}
}
