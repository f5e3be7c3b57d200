/*
 * Opens PhoneDetailActivity for a call log row. The clicked view's tag must hold the row's Integer
 * position in the adapter's callLogs, and that entry's name and phone number are sent as the
 * flag_name and flag_phone extras.
 */
package com.talletia.moa.adapter;

import android.content.Intent;
import android.view.View;

import com.talletia.moa.activity.PhoneDetailActivity;
import com.talletia.moa.model.CallLogModel;

class CallLogItemClickListener implements android.view.View.OnClickListener {

	final com.talletia.moa.adapter.CallLogAdapter.CallLogViewHolder holder;
	final CallLogAdapter adapter;

	CallLogItemClickListener(
			com.talletia.moa.adapter.CallLogAdapter.CallLogViewHolder calllogviewholder,
			CallLogAdapter calllogadapter) {
		holder = calllogviewholder;
		adapter = calllogadapter;
	}

	@Override
	public void onClick(View view) {
		CallLogModel model = adapter.callLogs.get((Integer) view.getTag());
		Intent intent = new Intent(adapter.activity, PhoneDetailActivity.class);
		intent.putExtra("flag_name", model.getName());
		intent.putExtra("flag_phone", model.getTelnum());
		adapter.activity.startActivity(intent);
    }
}
