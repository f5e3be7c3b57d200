/*
 * Click listener with an empty onClick, so a click on any view it is set on triggers no action.
 */
package com.talletia.moa.adapter;

import android.view.View;

class NoopClickListener implements android.view.View.OnClickListener {

	final ChatAdapter adapter;

	NoopClickListener(ChatAdapter chatadapter) {
		adapter = chatadapter;
	}

	@Override
	public void onClick(View view) {
	}
}
