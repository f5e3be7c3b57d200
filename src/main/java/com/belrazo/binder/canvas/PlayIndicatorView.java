/*
 * Shows a blinking play icon. scheduleNextBlink posts message 1 one second later, and the handler
 * calls refreshIndicator, which toggles the icon and schedules again, so the icon changes each
 * second.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.util.Size;

public class PlayIndicatorView extends MovableIconView {
    private Handler refreshHandler = new PlayIndicatorHandler(this);

    public PlayIndicatorView(Context context) {
        super(context);
        this.iconView.setImageResource(R.drawable.bubble_play_indicator);
        this.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public void measureImage(Size imageSize) {
        // Leaves imageSize untouched when no drawable is set.
        if (this.iconView.getDrawable() != null) {
            imageSize.width = this.iconView.getDrawable().getIntrinsicWidth();
            imageSize.height = this.iconView.getDrawable().getIntrinsicHeight();
        }

    }

    final void refreshIndicator() {
        this.toggleIndicator();
        this.scheduleNextBlink();
    }

    @Override
    public void hideIcon() {
        // Drops a pending blink, so a hide from outside stops the loop; a hide from
        // toggleIndicator is followed by a fresh schedule in refreshIndicator.
        this.refreshHandler.removeMessages(1);
        super.hideIcon();
    }

    private void toggleIndicator() {
        if (this.iconView.getVisibility() != View.VISIBLE) {
            this.refreshPosition();
        } else {
            this.hideIcon();
        }

    }

    public void scheduleNextBlink() {
        this.refreshHandler.sendEmptyMessageDelayed(1, 1000L);
    }
}
