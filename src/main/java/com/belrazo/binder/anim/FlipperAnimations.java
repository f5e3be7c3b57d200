package com.belrazo.binder.anim;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Shows a flipper's child with a horizontal slide: the old child leaves one way as the new one
 * comes in from the other side.
 */
public class FlipperAnimations {

    public enum Direction {
        /** The new child comes in from the left. */
        LEFT_RIGHT,
        /** The new child comes in from the right. */
        RIGHT_LEFT
    }

    private FlipperAnimations() {
    }

    public static void animate(ViewFlipper flipper, Direction direction, int child, long duration) {
        if (flipper == null || child < 0 || child >= flipper.getChildCount() || flipper.getDisplayedChild() == child) {
            return;
        }
        float from = direction == Direction.LEFT_RIGHT ? -1f : 1f;
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -from,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        in.setDuration(duration);
        out.setDuration(duration);
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);
        flipper.setDisplayedChild(child);
    }
}
