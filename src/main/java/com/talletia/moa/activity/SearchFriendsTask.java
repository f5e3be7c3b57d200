/*
 * Filters the recommend list and tells the handler which list to show: code 5 for a blank search
 * box, and code 4 after clearing searchResults and calling filterContacts.
 */
package com.talletia.moa.activity;

import android.os.Message;

class SearchFriendsTask implements Runnable {
    private final RecommedFriendsActivity activity;
    private final CharSequence query;

    SearchFriendsTask(RecommedFriendsActivity activity, CharSequence query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        Message msg = activity.handler
                .obtainMessage();
        // The blank check reads the live search box, while filtering uses the query passed in;
        // both are trimmed.
        if ("".equals(activity.searchInput.getText().toString()
                .trim())) {
            msg.what = 5;
            msg.sendToTarget();
        } else {
            // Clearing first keeps old matches out of the new results.
            activity.searchResults.clear();
            activity.filterContacts(query.toString()
                    .trim());
            msg.what = 4;
            msg.sendToTarget();
        }
    }
}
