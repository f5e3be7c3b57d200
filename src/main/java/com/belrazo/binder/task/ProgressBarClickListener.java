/*
 * Click listener that forwards every click to the owning fragment's sendComment method.
 */
package com.belrazo.binder.task;

import android.view.View;

class ProgressBarClickListener implements View.OnClickListener {
    final CommentsFragment owner;

    ProgressBarClickListener(CommentsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.sendComment();
    }
}
