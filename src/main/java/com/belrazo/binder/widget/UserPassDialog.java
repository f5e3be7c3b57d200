/*
 * Asks for a user name and password in an AlertBuilder dialog and, on OK, broadcasts them as HTTP
 * proxy credentials. The builder and its single Dialog are created once in the constructor.
 * setContent fills the title and the comment, and show displays that same dialog as a system alert
 * window.
 */
package com.belrazo.binder.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.service.HttpProxyBroadcasts;

public class UserPassDialog implements DialogInterface.OnClickListener {

    private AlertBuilder builder;
    private Dialog dialog;

    private EditText userNameField;
    private EditText passwordField;

    private Context context;

    private View view;

    public UserPassDialog(Context context) {

        builder = new AlertBuilder(context);
        view = LayoutInflater.from(context).inflate(R.layout.fragment_userpass, null);

        builder.setPositiveButton(R.string.OK, this);
        // A null listener still closes the dialog through AlertBuilder without sending anything,
        // and this object's onClick is not called.
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setCustomView(view);
        // The cast picks the CharSequence overload, where null hides the message view.
        builder.setMessage((CharSequence) null);
        this.context = context;

        bindViews();
    }

    private void bindViews() {
        userNameField = (EditText) view.findViewById(R.id.edt_user_name);
        passwordField = (EditText) view.findViewById(R.id.edt_password);
        // The layout's own buttons are hidden because the alert's OK and Cancel buttons take their
        // place.
        view.findViewById(R.id.btn_ok).setVisibility(View.GONE);
        view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String user = userNameField.getText().toString();
            String pass = passwordField.getText().toString();
            HttpProxyBroadcasts.sendHttpProxyCredentials(context, user, pass);
        }
        // Reached only through OK, since Cancel has no listener. show() still reopens after Cancel
        // because the closed dialog is no longer showing.
        dialog = null;
    }

    public void show() {

        // Reuses the builder's one Dialog, so text typed earlier is still in the fields when it
        // reopens.
        if (dialog == null || !dialog.isShowing()) {
            if (builder == null)
                return;

            dialog = builder.getDialog();
            // The system-alert window type lets the dialog appear over other windows, which
            // Android allows only with the overlay permission.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
    }

    public void setContent(String title, String comment) {
        if (builder != null) {
            builder.setTitle(title);
            ((TextView) view.findViewById(R.id.tv_comment)).setText(comment);
        }
    }
}
