/*
 * Click listener for the meet topic row; each click opens the topic edit dialog through
 * MeetOptionFragment.editTopic.
 */
package com.belrazo.binder.conversation;

import android.view.View;

class EditTopicClickListener implements View.OnClickListener {
    final MeetOptionFragment owner;

    EditTopicClickListener(MeetOptionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.editTopic();
    }
}
