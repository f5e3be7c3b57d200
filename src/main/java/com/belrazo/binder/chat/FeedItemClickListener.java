/*
 * Click handler for one feed row that passes its item and the adapter position captured at
 * construction to ChatAdapter.notifyEmailResource.
 */
package com.belrazo.binder.chat;

import android.view.View;

class FeedItemClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final FeedItem item;
    final int position;

    FeedItemClickListener(ChatAdapter adapter, FeedItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.notifyEmailResource(item, position);
    }
}
