/*
 * Shows an icon with a number badge, built by inflating an indicator layout into this
 * RelativeLayout and keeping its image and text views. Selection and the enabled state go to the
 * icon, and the badge hides itself at zero.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;

public class Indicator extends RelativeLayout {

    private TextView numberView;

    private ImageView iconView;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public Indicator(Context context) {
        super(context);
        initViews();
    }

    public void setIndicator(int resId, int seqIndx) {
        setIndicatorIcon(resId);
        setNumber(seqIndx);
    }

    public void setIndicatorIcon(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * The text is set even for 0, so it is already correct if the badge shows later; any non-zero
     * value, negatives included, makes the badge visible.
     */
    public void setNumber(int num) {
        numberView.setText(String.valueOf(num));
        if (num == 0) {
            numberView.setVisibility(View.GONE);
        } else {
            numberView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Once iconView is set, only the icon changes, not this layout; before initViews runs, the
     * call goes to the RelativeLayout itself.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (iconView != null) {
            iconView.setEnabled(enabled);
        } else {
            super.setEnabled(enabled);
        }
    }

    /**
     * Also sets the badge background on every call; does nothing if the inflated layout lacks
     * tv_number.
     */
    public void setTextColor(int color) {
        if (numberView != null) {
            numberView.setTextColor(color);
            numberView.setBackgroundResource(R.drawable.badge_bg);
        }
    }

    /**
     * Selection lives only on the icon, so isSelected reads it back from there.
     */
    @Override
    public void setSelected(boolean selected) {
        iconView.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return iconView.isSelected();
    }

    /**
     * The layout is inflated without a root and added with wrap_content params, so the lookups
     * below search the newly added tree; both views must exist for the setters that use them
     * without checks.
     */
    private void initViews() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(getIndicatorView(), params);
        iconView = (ImageView) findViewById(R.id.iv_indicator);
        numberView = (TextView) findViewById(R.id.tv_number);
    }

    private View getIndicatorView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_indicator,
                null);
    }
}
