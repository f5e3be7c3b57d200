/*
 * Finishes the slide-out of a snap chat item. When the animation that ChatMessageHandler started
 * ends, it hides the item, hides the shared auto-delete progress bar and broadcasts the removal
 * intent built for that message.
 */
package com.talletia.moa.view;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener{

    final ChatMessageHandler parent;
    final View view;
    final Intent intent;
    AnimationEndListener(ChatMessageHandler parent, View view, Intent intent) {
        this.parent = parent;
        this.view = view;
        this.intent = intent;
    }

    public void onAnimationStart(Animation animation) {

    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationEnd(Animation animation) {
        // INVISIBLE hides the item but keeps its space in the layout.
        view.setVisibility(View.INVISIBLE);
        parent.chatView.autoDelProgress.setVisibility(View.GONE);
        parent.chatView.context.sendBroadcast(intent);
    }
}
