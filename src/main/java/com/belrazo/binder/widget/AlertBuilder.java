/*
 * Builds an Android Dialog from an alert layout and fills or hides its title, message, buttons and
 * custom view through chainable setters that look views up by id. The constructor creates the
 * dialog and sets its width. Callers then chain the setters and show getDialog(). Every button is
 * wired through ButtonClickListener, which calls the caller's listener and then dismisses the
 * shared dialog, so any button press closes it.
 */
package com.belrazo.binder.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.util.UiUtils;

public final class AlertBuilder {
    /**
     * Inner rather than static so it can reach the outer dialog field. The caller's listener runs
     * first and the dialog is dismissed last. With a null listener the button only closes the
     * dialog.
     */
    public class ButtonClickListener implements View.OnClickListener {
        private DialogInterface.OnClickListener listener;
        private int which;

        public ButtonClickListener(DialogInterface.OnClickListener listener, int which) {
            this.listener = listener;
            this.which = which;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(dialog, which);
            }
            UiUtils.hideKeyboard(v.getContext(), v);
            dialog.dismiss();
        }
    }

    private Dialog dialog;

    public AlertBuilder(Context context) {
        this(context, R.layout.alert_dialog, R.style.MXDialog);
        // The default layout has a list container that this builder never fills, so it is hidden.
        // A layout passed to the three-argument constructor must still contain every id the
        // setters look up.
        dialog.findViewById(R.id.layout_listview_parent_container).setVisibility(View.GONE);
    }

    public AlertBuilder(Context context, int layout, int styleId) {
        dialog = new Dialog(context, styleId);
        dialog.setContentView(layout);
        applyDialogWidth(context);
    }

    /**
     * Only the window width is fixed, from a dimension resource; the height keeps whatever the
     * window attributes already hold.
     */
    public void applyDialogWidth(Context context) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = context.getResources().getDimensionPixelSize(R.dimen.alter_dialog_width);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * id is the label string resource, buttonId the view id, and which the DialogInterface
     * constant handed back to the listener. Configuring a button also makes it visible.
     */
    private void setButton(int id, DialogInterface.OnClickListener listener, int buttonId, int which) {
        View button = dialog.findViewById(buttonId);
        ((Button) button).setText(id);
        button.setOnClickListener(new ButtonClickListener(listener, which));
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a view id such as R.id.btn_positive, not a DialogInterface.BUTTON_* constant.
     */
    public void setButtonEnabled(int buttonId, boolean isEnabled) {
        View button = dialog.findViewById(buttonId);
        button.setEnabled(isEnabled);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public AlertBuilder setMessage(int id) {
        View message = dialog.findViewById(R.id.message);
        // Resource id 0 means no message and collapses the view instead of setting text.
        if (id != 0) {
            ((TextView) message).setText(id);
            message.setVisibility(View.VISIBLE);
        } else {
            message.setVisibility(View.GONE);
        }
        return this;
    }

    public AlertBuilder setMessage(CharSequence message) {
        View text = dialog.findViewById(R.id.message);
        if (!TextUtils.isEmpty(message)) {
            ((TextView) text).setText(message);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
        return this;
    }

    public AlertBuilder setNegativeButton(int id, DialogInterface.OnClickListener listener) {
        setButton(id, listener, R.id.btn_negative, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public AlertBuilder hideNegativeButton() {
        View button = dialog.findViewById(R.id.btn_negative);
        button.setVisibility(View.GONE);
        return this;
    }

    public AlertBuilder setNeutralButton(int id, DialogInterface.OnClickListener listener) {
        setButton(id, listener, R.id.btn_neutral, DialogInterface.BUTTON_NEUTRAL);
        return this;
    }

    public AlertBuilder setPositiveButton(int id, DialogInterface.OnClickListener listener) {
        setButton(id, listener, R.id.btn_positive, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public AlertBuilder setTitle(int id) {
        View title = dialog.findViewById(R.id.alertTitle);
        View header = dialog.findViewById(R.id.layout_bar_header);
        // Id 0 hides the whole header bar, not just the title text.
        if (id == 0) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
            ((TextView) title).setText(id);
            title.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public AlertBuilder setTitle(CharSequence title) {
        View view = dialog.findViewById(R.id.alertTitle);
        View header = dialog.findViewById(R.id.layout_bar_header);
        if (title == null || title.length() == 0) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
            ((TextView) view).setText(title);
            view.setVisibility(View.VISIBLE);
        }

        return this;
    }

    /**
     * Appends rather than replaces, so each call adds one more child. A view that already has a
     * parent makes addView throw.
     */
    public AlertBuilder setCustomView(View view) {
        ViewGroup root = (ViewGroup) dialog.findViewById(R.id.customViewHolder);
        root.addView(view);
        root.setVisibility(View.VISIBLE);
        return this;
    }
}
