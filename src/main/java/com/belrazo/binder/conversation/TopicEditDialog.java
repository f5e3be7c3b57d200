/*
 * Dialog for editing a topic. newInstance stores the starting topic in the arguments, and
 * onCreateDialog builds an alert whose edit field is filled only when that topic is non-empty.
 * Done passes the edited text to the TopicListener given through setCallback, while Cancel only
 * hides the keyboard.
 */
package com.belrazo.binder.conversation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.belrazo.binder.R;

public class TopicEditDialog extends DialogFragment {

    private static final String ARGUMENT_TOPIC = "topic";

    public static TopicEditDialog newInstance(String topic) {
        TopicEditDialog f = new TopicEditDialog();

        // Supply topic as an argument.
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TOPIC, topic);
        f.setArguments(args);

        return f;
    }

    /**
     * Read by TopicSaveListener; while it is null, Done discards the text.
     */
    TopicListener callback;

    /**
     * Receives the edited topic text, which may be empty, when Done is tapped.
     */
    public interface TopicListener {

        void onTopicChanged(String topic);
    }

    public void setCallback(TopicListener callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Topic);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final EditText editText = (EditText) inflater.inflate(R.layout.edit_meet_topic, null);
        Bundle bundle = getArguments();
        // Missing arguments or an empty topic leave the field with whatever text the layout
        // defines.
        if (null != bundle) {
            String topic = bundle.getString(ARGUMENT_TOPIC);
            if (!TextUtils.isEmpty(topic)) {
                editText.setText(topic);
            }
        }
        builder.setView(editText);
        builder.setPositiveButton(R.string.Done, new TopicSaveListener(this, editText));
        builder.setNegativeButton(R.string.Cancel, new TopicCancelListener(this, editText));
        return builder.create();
    }
}
