/*
 * Redraws the meeting history list whenever any message arrives; MeetHistoryAdapter.loadHistory
 * posts an empty message here after each reload.
 */
package com.talletia.moa.adapter;

import android.os.Handler;
import android.os.Message;

class MeetHistoryHandler extends Handler {

    final MeetHistoryAdapter adapter;

    MeetHistoryHandler(MeetHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        adapter.notifyDataSetChanged();
    }

}
