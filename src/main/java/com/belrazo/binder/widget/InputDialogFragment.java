/*
 * Shows an alert with optional text or password input and turns button presses into Event objects
 * posted through SharedInstances. The static factories pack the title, message, button labels,
 * event ids, an optional caller data Bundle and a dialog type into the fragment arguments. The
 * show* factories also show the fragment, while the create* factories return it unshown.
 * onCreateDialog reads those arguments back to build the view with AlertBuilder, and registers
 * this fragment as the listener for every button. onClick then maps the pressed button to an event
 * id, adds the data bundle and any typed text, and posts the event with the target fragment
 * attached.
 */
package com.belrazo.binder.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;

/**
 * dlgType values read below: 0 is a plain alert, 1 is a single-OK alert that may finish the
 * activity, 2 is text input and 3 is password input.
 */
@SuppressLint("ValidFragment")
public class InputDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Stores only a positive event id, so the negative button falls through to the bare-event
     * fallback in onClick. The fragment is shown with a null tag.
     */
    @Deprecated
    public static InputDialogFragment showDialog(FragmentManager fragmentManager, Bundle data,
            int eventId, CharSequence title, CharSequence message, int positiveTextResId,
            int negativeTextResId) {
        InputDialogFragment dialog = new InputDialogFragment();
        Bundle args = new Bundle();
        if (data != null) {
            args.putBundle("data", data);
        }
        args.putInt("positive_event_id", eventId);
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        args.putInt("positiveTextResId", positiveTextResId);
        args.putInt("negativeTextResId", negativeTextResId);
        args.putInt("dlgType", 0);

        dialog.setArguments(args);
        dialog.show(fragmentManager, null);
        return dialog;
    }

    @Deprecated
    public static InputDialogFragment showDialogWithDefaultCancel(FragmentManager fragmentManager,
            Bundle data, int eventId, CharSequence title, CharSequence message,
            int positiveTextResId) {
        return showDialog(fragmentManager, data, eventId, title, message, positiveTextResId,
                android.R.string.cancel);
    }

    /**
     * Like showDialog, but also stores negative_event_id, so the negative button posts its own
     * event carrying the data bundle and any typed text.
     */
    @Deprecated
    public static InputDialogFragment showDialogWithNegativeEvent(FragmentManager fragmentManager,
            Bundle data, int positiveEventId, int negativeEventId, CharSequence title,
            CharSequence message, int positiveTextResId, int negativeTextResId) {
        InputDialogFragment dialog = new InputDialogFragment();
        Bundle args = new Bundle();
        if (data != null) {
            args.putBundle("data", data);
        }
        args.putInt("positive_event_id", positiveEventId);
        args.putInt("negative_event_id", negativeEventId);
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        args.putInt("positiveTextResId", positiveTextResId);
        args.putInt("negativeTextResId", negativeTextResId);
        args.putInt("dlgType", 0);

        dialog.setArguments(args);
        dialog.show(fragmentManager, null);
        return dialog;
    }

    /**
     * Configures only an OK button and stores no event ids, so pressing OK reaches the last
     * positive branch in onClick, which finishes the hosting activity when finishActivity is true.
     * The dialog is returned unshown.
     */
    public static InputDialogFragment createFinishDialog(FragmentManager fragmentManager,
            CharSequence title, CharSequence message, boolean finishActivity) {
        InputDialogFragment dialog = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        args.putInt("positiveTextResId", android.R.string.ok);
        args.putInt("dlgType", 1);
        args.putBoolean("finish_activity", finishActivity);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns an unshown type-3 dialog whose negative label is the platform Cancel string.
     */
    public static InputDialogFragment createPasswordInput(FragmentManager fragmentManager,
            Bundle data, int eventId, CharSequence title, CharSequence message,
            int positiveTextResId) {
        return buildDialog(fragmentManager, data, eventId, title, message, positiveTextResId, 3);
    }

    /**
     * show a dialog with a text input field
     * 
     * @return dialog
     */
    @Deprecated
    public static InputDialogFragment showTextInput(FragmentManager fragmentManager, Bundle data,
            int eventId, CharSequence title, CharSequence message, int positiveTextResId) {
        return showTypedDialog(fragmentManager, data, eventId, title, message, positiveTextResId, 2);
    }

    /**
     * Shared builder for the type-based factories; the caller must show the returned fragment.
     */
    private static InputDialogFragment buildDialog(FragmentManager fragmentManager, Bundle data,
            int eventId, CharSequence title, CharSequence message, int positiveTextResId,
            int dlgType) {
        InputDialogFragment dialog = new InputDialogFragment();
        Bundle args = new Bundle();
        if (data != null) {
            args.putBundle("data", data);
        }
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        args.putInt("positive_event_id", eventId);
        args.putInt("positiveTextResId", positiveTextResId);
        args.putInt("negativeTextResId", android.R.string.cancel);
        args.putInt("dlgType", dlgType);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Stores the same arguments as buildDialog, then shows the fragment at once.
     */
    private static InputDialogFragment showTypedDialog(FragmentManager fragmentManager,
            Bundle data, int eventId, CharSequence title, CharSequence message,
            int positiveTextResId, int dlgType) {
        InputDialogFragment dialog = new InputDialogFragment();
        Bundle args = new Bundle();
        if (data != null) {
            args.putBundle("data", data);
        }
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        args.putInt("positive_event_id", eventId);
        args.putInt("positiveTextResId", positiveTextResId);
        args.putInt("negativeTextResId", android.R.string.cancel);
        args.putInt("dlgType", dlgType);
        dialog.setArguments(args);
        dialog.show(fragmentManager, null);
        return dialog;
    }

    /**
     * Set only for types 2 and 3 and null otherwise. onClick uses this to decide whether to add
     * textInput.
     */
    EditText input;

    /**
     * Checks only that the key is present, so a stored 0 or false still counts.
     */
    private boolean hasArgument(String arg) {
        Bundle args = getArguments();
        return args == null ? false : args.containsKey(arg);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertBuilder builder = new AlertBuilder(super.getActivity());

        if (hasArgument("title")) {
            builder.setTitle(getArguments().getCharSequence("title"));
        }

        // A missing dlgType reads as 0, the plain alert.
        int dlgType = getArguments().getInt("dlgType");
        if (dlgType == 2 || dlgType == 3) {
            // add edit text
            input = (EditText) builder.getDialog().getLayoutInflater().inflate(
                    R.layout.layout_input_dialog_edittext, null);
            if (dlgType == 3) {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            builder.setCustomView(input);
            // Callers can prefill the field with a textInput string in the data bundle, the same
            // key onClick writes the typed text back under.
            Bundle bundle = getArguments().getBundle("data");
            if (bundle != null) {
                if (bundle.containsKey("textInput")) {
                    String text = bundle.getString("textInput");
                    if (text != null) {
                        input.setText(text);
                    }
                }
            }

            input.requestFocus();
            // The keyboard request runs 200 ms later, after this method has returned the dialog.
            // The null check covers the field being cleared in the meantime.
            input.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (input != null) {
                        ActivityUtils.showKeyboard(getActivity(), input);
                    }
                }
            }, 200);
        }
        // Called unconditionally; a null or empty message hides the message view.
        builder.setMessage(getArguments().getCharSequence("message"));

        // Every factory stores a positive label, and only createFinishDialog stores no negative
        // label. None of the factories store neutralTextResId.
        if (hasArgument("positiveTextResId")) {
            builder.setPositiveButton(getArguments().getInt("positiveTextResId"), this);
        }
        if (hasArgument("negativeTextResId")) {
            builder.setNegativeButton(getArguments().getInt("negativeTextResId"), this);
        }

        if (hasArgument("neutralTextResId")) {
            builder.setNeutralButton(getArguments().getInt("neutralTextResId"), this);
        }

        Dialog dialog = builder.getDialog();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.cancel();
            }

        });
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // May be null when no target fragment was set; it is attached as the event's data either
        // way.
        Fragment targetFragment = getTargetFragment();

        switch (which) {
        // Each branch that posts follows the same steps: use the data bundle or a fresh one, add
        // the typed text under textInput, hide the keyboard, dismiss, attach the target fragment,
        // then post.
        case DialogInterface.BUTTON_NEUTRAL:
            if (hasArgument("neutral_event_id")) {
                final Event event = new Event(getArguments().getInt("neutral_event_id"));
                if (hasArgument("data")) {
                    event.setBundle(getArguments().getBundle("data"));
                } else {
                    event.setBundle(new Bundle());
                }
                // for the event carry input text
                if (input != null) {
                    event.getBundle().putString("textInput", input.getText().toString());
                }
                ActivityUtils.hideKeyboard(getActivity(), input);
                dialog.dismiss();
                event.setData(targetFragment);
                SharedInstances.getSharedInstance().post(event);
            }
            break;

        case DialogInterface.BUTTON_NEGATIVE:

            if (hasArgument("negative_event_id")) {
                Event event = new Event(getArguments().getInt("negative_event_id"));
                if (hasArgument("data")) {
                    event.setBundle(getArguments().getBundle("data"));
                } else {
                    event.setBundle(new Bundle());
                }

                if (input != null) {
                    event.getBundle().putString("textInput", input.getText().toString());
                }
                ActivityUtils.hideKeyboard(getActivity(), input);
                dialog.dismiss();
                event.setData(targetFragment);
                SharedInstances.getSharedInstance().post(event);

            } else if (hasArgument("unique_event_id")) {
                Event event = new Event(getArguments().getInt("unique_event_id"));
                if (hasArgument("data")) {
                    event.setBundle(getArguments().getBundle("data"));
                } else {
                    event.setBundle(new Bundle());
                }
                event.getBundle().putInt("which", which);

                if (input != null) {
                    event.getBundle().putString("textInput", input.getText().toString());
                }
                ActivityUtils.hideKeyboard(getActivity(), input);
                dialog.dismiss();
                event.setData(targetFragment);
                SharedInstances.getSharedInstance().post(event);

            } else {
                // Used when no negative id is stored, as with showDialog. Posts a bare Event with
                // id 1 and the target fragment, without data or text.
                Event event = new Event(1);
                event.setData(targetFragment);
                SharedInstances.getSharedInstance().post(event);
            }
            break;

        case DialogInterface.BUTTON_POSITIVE:

            if (hasArgument("positive_event_id")) {
                Event event = new Event(getArguments().getInt("positive_event_id"));

                if (hasArgument("data")) {
                    event.setBundle(getArguments().getBundle("data"));
                } else {
                    event.setBundle(new Bundle());
                }

                if (input != null) {
                    event.getBundle().putString("textInput", input.getText().toString());
                }

                ActivityUtils.hideKeyboard(getActivity(), input);
                dialog.dismiss();
                event.setData(targetFragment);
                SharedInstances.getSharedInstance().post(event);
            } else if (hasArgument("unique_event_id")) {
                Event event = new Event(getArguments().getInt("unique_event_id"));

                if (hasArgument("data")) {
                    event.setBundle(getArguments().getBundle("data"));
                } else {
                    event.setBundle(new Bundle());
                }
                event.getBundle().putInt("which", which);

                if (input != null) {
                    event.getBundle().putString("textInput", input.getText().toString());
                }

                ActivityUtils.hideKeyboard(getActivity(), input);
                dialog.dismiss();
                event.setData(targetFragment);
                SharedInstances.getSharedInstance().post(event);
            } else {
                // Reached by createFinishDialog, which stores no event ids. Other dialogs without
                // a positive id just close here.
                if (hasArgument("finish_activity")) {
                    boolean finishActivity = getArguments().getBoolean("finish_activity");
                    if (finishActivity) {
                        Activity activity = super.getActivity();
                        activity.finish();
                    }
                }
            }
            break;
        }
    }

}
