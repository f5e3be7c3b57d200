/*
 * Click handler for one feed row that passes its item and the adapter position captured at
 * construction to ChatAdapter.notifyEmailResourceShare.
 */
package com.belrazo.binder.chat;

import android.view.View;

class FeedItemActionListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final FeedItem item;
    final int position;

    FeedItemActionListener(ChatAdapter adapter, FeedItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.notifyEmailResourceShare(item, position);
    }
}
