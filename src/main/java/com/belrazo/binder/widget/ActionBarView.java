package com.belrazo.binder.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;

/**
 * The SDK's title bar: a left text or icon button, a title, and a right text or icon button. The
 * buttons carry the ids btn_left_text, btn_left_image, btn_right_text and btn_right_image, and
 * an optional tag, and their clicks go to the listener given to setOnClickListener; screens set
 * the bar up through an ActionBarConfigurer.
 */
public class ActionBarView extends LinearLayout {
    private final Button leftTextButton;
    private final ImageButton leftImageButton;
    private final TextView titleView;
    private final Button rightTextButton;
    private final ImageButton rightImageButton;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x2B, 0x57, 0x97));

        leftImageButton = new ImageButton(context);
        leftImageButton.setId(R.id.btn_left_image);
        leftTextButton = new Button(context);
        leftTextButton.setId(R.id.btn_left_text);
        titleView = new TextView(context);
        titleView.setId(R.id.title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        rightTextButton = new Button(context);
        rightTextButton.setId(R.id.btn_right_text);
        rightImageButton = new ImageButton(context);
        rightImageButton.setId(R.id.btn_right_image);

        addView(leftImageButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(leftTextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(rightTextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(rightImageButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    /** Clicks of the bar's buttons go to the listener; the bar itself takes none. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        leftTextButton.setOnClickListener(listener);
        leftImageButton.setOnClickListener(listener);
        rightTextButton.setOnClickListener(listener);
        rightImageButton.setOnClickListener(listener);
    }

    /** Clears the bar, then lets the configurer set it up. */
    public void setActionBarConfiguration(ActionBarConfigurer configurer) {
        reset();
        if (configurer != null) {
            configurer.configure(this);
        }
    }

    /** Hides every button and drops their tags; the title stays. */
    public void reset() {
        hideLeftButton();
        hideRightButton();
        leftTextButton.setTag(null);
        rightTextButton.setTag(null);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void resetButtons() {
        reset();
    }

    public void clearActions() {
        reset();
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    // ---- left

    public void setLeftButtonText(int resId) {
        showText(leftTextButton, resId);
        leftImageButton.setVisibility(GONE);
    }

    public void showLeftButton(int resId) {
        setLeftButtonText(resId);
    }

    public void showLeftTextButton(int resId) {
        setLeftButtonText(resId);
    }

    public void setLeftText(int resId) {
        setLeftButtonText(resId);
    }

    public void setLeftButton(int resId) {
        setLeftButtonText(resId);
    }

    public void setLeftTextButton(int resId) {
        setLeftButtonText(resId);
    }

    /** The left text button with the given tag, for the listener to tell actions apart. */
    public void setLeftButton(int resId, Object tag) {
        setLeftButtonText(resId);
        leftTextButton.setTag(tag);
    }

    public void setLeftButton(Object tag, int resId) {
        setLeftButton(resId, tag);
    }

    /** Shows the left button with its current text. */
    public void showLeftButton() {
        leftTextButton.setVisibility(VISIBLE);
    }

    /** The left button as a back button: its text with a back arrow. */
    public void showBackButton(int resId) {
        setLeftButtonText(resId);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mx_back_arrow, 0, 0, 0);
    }

    public void showBackButton() {
        showBackButton(R.string.Back);
    }

    public void showLeftBackButton(int resId) {
        showBackButton(resId);
    }

    /** An icon as the left button. */
    public void setNavigationIcon(int resId) {
        leftTextButton.setVisibility(GONE);
        leftImageButton.setImageResource(resId);
        leftImageButton.setVisibility(VISIBLE);
    }

    public void hideLeftButton() {
        leftTextButton.setVisibility(GONE);
        leftImageButton.setVisibility(GONE);
    }

    // ---- right

    public void setRightButtonText(int resId) {
        showText(rightTextButton, resId);
        rightImageButton.setVisibility(GONE);
    }

    public void setRightButtonText(int resId, Integer tag) {
        setRightButtonText(resId);
        rightTextButton.setTag(tag);
    }

    public void setRightButton(int resId, Object tag) {
        setRightButtonText(resId);
        rightTextButton.setTag(tag);
    }

    public void showRightButton(int resId) {
        setRightButtonText(resId);
    }

    public void showRightTextButton(int resId) {
        setRightButtonText(resId);
    }

    public void setRightText(int resId) {
        setRightButtonText(resId);
    }

    public void setRightButton(int resId) {
        setRightButtonText(resId);
    }

    public void showRightActionButton(int resId) {
        setRightButtonText(resId);
    }

    public void setRightPrimaryButton(int resId) {
        setRightButtonText(resId);
    }

    public void setRightButtonTextColor(int color) {
        rightTextButton.setTextColor(color);
    }

    /** An icon as the right button. */
    public void setRightButtonImage(int resId) {
        rightTextButton.setVisibility(GONE);
        rightImageButton.setImageResource(resId);
        rightImageButton.setVisibility(VISIBLE);
    }

    public void hideRightButton() {
        rightTextButton.setVisibility(GONE);
        rightImageButton.setVisibility(GONE);
    }

    public void hideRightText() {
        rightTextButton.setVisibility(GONE);
    }

    private static void showText(Button button, int resId) {
        button.setText(resId);
        button.setVisibility(VISIBLE);
    }
}
