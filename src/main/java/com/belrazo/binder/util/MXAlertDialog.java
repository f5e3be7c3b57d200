package com.belrazo.binder.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.event.Event;

import java.util.ArrayList;
import java.util.HashMap;

public class MXAlertDialog extends MediaActivity {
    private static final String logTag = MXAlertDialog.class.getSimpleName();
    private static int theme = AlertDialog.THEME_HOLO_LIGHT;

    private final static String KEY_DIALOG_TYPE = "@alert_dialog_type@";

    private final static String KEY_CALLBACK_HASHID = "@mxalertactivity_callback_hashid@";

    private final static String KEY_CUSTOMIZE_VIEW_HASHID = "@mxalertactivity_customize_view_hashid@";

    private final static String KEY_PARAM_TITLE = "@alert_dialog_param_title@";

    private final static String KEY_PARAM_MESSAGE = "@alert_dialog_param_message@";

    private final static String KEY_PARAM_ITEMS = "@alert_dialog_param_items@";

    private final static String KEY_PARAM_POSITIVE_MSG = "@alert_dialog_param_positive_msg@";

    private static ArrayList<Callback> callbacks = new ArrayList<Callback>();
    private static HashMap<Integer, View> customViews = new HashMap<Integer, View>();

    static public void dismissDialog(Callback cb){
        // 205: dismiss-dialog event code
        Event event = new Event(205);
        event.extra1 = cb.hashCode();
        SharedInstances.getSharedInstance().post(event);
    }

    static public void showAlertWithButton(Context ctx, String message, int buttonText, Callback cb){
        showDialog(ctx, MessageType.ALERT, null, message, buttonText, cb);
    }

    static public void showAlert(Context ctx, String message, Callback cb){
        showDialog(ctx, MessageType.ALERT, null, message, 0, cb);
    }

    private static void showDialog(Context ctx, int type, String title, String message, int positiveMsg, Callback cb) {
        Logger.logDebug(logTag, "showDialog type=" + type + " title=" + title + " message=" + message);
        Intent intent = new Intent(ctx, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_TYPE, type);
        if (title != null) {
            args.putString(KEY_PARAM_TITLE, title);
        }
        if (message != null) {
            args.putString(KEY_PARAM_MESSAGE, message);
        }
        args.putInt(KEY_PARAM_POSITIVE_MSG, positiveMsg);
        intent.putExtras(args);
        if (cb != null) {
            callbacks.add(cb);
            intent.putExtra(KEY_CALLBACK_HASHID, cb.hashCode());
        }
        ctx.startActivity(intent);
    }

    static public void showMessageDialog(Context ctx, String title, String message, int positiveMsg, PositiveCallback cb) {
        Intent intent = new Intent(ctx, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_TYPE, MessageType.CONFIRM);
        args.putString(KEY_PARAM_TITLE, title);
        args.putString(KEY_PARAM_MESSAGE, message);
        args.putInt(KEY_PARAM_POSITIVE_MSG, positiveMsg);
        intent.putExtras(args);
        if (cb != null) {
            callbacks.add(cb);
            intent.putExtra(KEY_CALLBACK_HASHID, cb.hashCode());
        }
        ctx.startActivity(intent);
    }

    static public void showListDialog(Context ctx, String title, ArrayList<Integer> items, ItemCallback cb) {
        Intent intent = new Intent(ctx, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_TYPE, MessageType.LIST);
        args.putString(KEY_PARAM_TITLE, title);
        args.putIntegerArrayList(KEY_PARAM_ITEMS, items);
        intent.putExtras(args);
        if (cb != null) {
            callbacks.add(cb);
            intent.putExtra(KEY_CALLBACK_HASHID, cb.hashCode());
        }
        ctx.startActivity(intent);
    }

    static public void showCustomDialog(Context ctx, View customView, ArrayList<Integer> items, ItemCallback cb) {
        Intent intent = new Intent(ctx, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_TYPE, MessageType.LIST);
        args.putIntegerArrayList(KEY_PARAM_ITEMS, items);
        customViews.put(customView.hashCode(), customView);
        args.putInt(KEY_CUSTOMIZE_VIEW_HASHID, customView.hashCode());
        intent.putExtras(args);
        if (cb != null) {
            callbacks.add(cb);
            intent.putExtra(KEY_CALLBACK_HASHID, cb.hashCode());
        }
        ctx.startActivity(intent);
    }

    private class MessageType {
        public final static int ALERT = 0;
        public final static int CONFIRM = 1;
        public final static int LIST = 2;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Logger.logDebug(logTag, "onCreate");
        if(savedInstance == null) {
            Intent intent = super.getIntent();
            if (null != intent) {
                int hashId = intent.getIntExtra(KEY_CALLBACK_HASHID, 0);
                int dialogType = intent.getExtras().getInt(KEY_DIALOG_TYPE);
                showFragment(hashId, intent.getExtras());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public static interface Callback{
        public void onDismiss();
    }

    public static interface PositiveCallback extends Callback {
        public void onConfirm();
    }

    public static interface ItemCallback extends Callback {
        public void onItemSelected(int index);
    }

    public static class AlertDialogFragment extends DialogFragment {
        final private static String fragmentTag = AlertDialogFragment.class.getSimpleName();
        private AlertDialog alertDialog;
        private View customView;

        int callbackId = 0;
        public void setCallbackId(int hashId) {
            callbackId = hashId;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SharedInstances.getSharedInstance().register(this);
            Logger.logDebug(fragmentTag, "showNormalDialog savedInstance=" + savedInstanceState);
            if (savedInstanceState != null) {
                callbackId = savedInstanceState.getInt(KEY_CALLBACK_HASHID);
            }
            if (getArguments() == null) {
                this.getActivity().finish();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            SharedInstances.getSharedInstance().unregister(this);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(KEY_CALLBACK_HASHID, callbackId);
        }

        @com.squareup.otto.Subscribe
        public void onProcessBelrazoEvent(Event event) {
            if (event.getCode() == 205) {
                int hash = (Integer)event.extra1;
                if (hash == callbackId) {
                    closeDialog();
                }
            }
        }

        public void closeDialog() {
            getActivity().finish();
            getActivity().overridePendingTransition(0,0);
            removeCallback(callbackId);
            if (customView != null) {
                removeCustomView(customView.hashCode());
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int type = getArguments().getInt(KEY_DIALOG_TYPE);
            Logger.logDebug(fragmentTag, "onCreateDialog args=" + getArguments());
            Dialog dlg = null;
            switch (type) {
                case MessageType.ALERT:
                    dlg = createAlertDialog(getArguments());
                    break;
                case MessageType.CONFIRM:
                    dlg = createConfirmDialog(getArguments());
                    break;
                case MessageType.LIST:
                    dlg = createListDialog(getArguments());
                    break;
            }
            if (dlg != null) {
                dlg.setOnKeyListener(new BackKeyListener(this));
                dlg.setCanceledOnTouchOutside(false);
                dlg.setCancelable(false);
            }
            return dlg;
        }
        /**
         * Create Alert dialog
         */
        private Dialog createAlertDialog(Bundle args) {
            Logger.logDebug(fragmentTag, "createAlertDialog args=" + args);
            String message = args.getString(KEY_PARAM_MESSAGE);
            int positiveMsg = args.getInt(KEY_PARAM_POSITIVE_MSG);
            if (positiveMsg == 0)
                positiveMsg = R.string.OK;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),theme);
            builder.setMessage(message);
            builder.setPositiveButton(positiveMsg, new PositiveClickListener(this));
            alertDialog = builder.create();
            return alertDialog;
        }
        /**
         * Create Confirm dialog
         */
        private Dialog createConfirmDialog(Bundle args) {
            String message = args.getString(KEY_PARAM_MESSAGE);
            int positiveMsg = args.getInt(KEY_PARAM_POSITIVE_MSG);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),theme);
            builder.setMessage(message)
                    .setPositiveButton(positiveMsg, new PositiveClickListener2(this))
                    .setNegativeButton(R.string.Cancel, new NegativeClickListener(this));
            AlertDialog dlg = builder.create();
            dlg.setOnShowListener(new ShowButtonListener(this, dlg));
            return dlg;
        }
        /**
         * Create list dialog
         */
        private Dialog createListDialog(Bundle args) {
            ArrayList<Integer> items = args.getIntegerArrayList(KEY_PARAM_ITEMS);
            String title = args.getString(KEY_PARAM_TITLE);
            int customViewId = getArguments().getInt(KEY_CUSTOMIZE_VIEW_HASHID);
            customView = customViews.get(customViewId);
            String[] strItems = new String[items.size()];
            for (int i=0;i<items.size();i++) {
                strItems[i] = getString(items.get(i));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),theme);
            builder.setItems(strItems, new ItemClickListener(this, items));
            builder.setNegativeButton(getText(R.string.Cancel),new CancelClickListener(this));
            alertDialog = builder.create();
            if (customView != null) {
                alertDialog.setCustomTitle(customView);
            } else {
                alertDialog.setTitle(title);
            }
            //lock screen orientation
            UiUtils.lockOrientation(true, getActivity());
            return alertDialog;
        }
    }


    private void showFragment(int callbackId, Bundle args) {
        Logger.logDebug(logTag, "showNormalDialog args=" + args);
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment editNameDialog = new AlertDialogFragment();
        editNameDialog.setCallbackId(callbackId);
        editNameDialog.setArguments(args);
        editNameDialog.show(fm, String.valueOf(callbackId));
    }

    static Callback findCallback(int hashid) {
        for (Callback callback : callbacks) {
            if (callback.hashCode() == hashid) {
                return callback;
            }
        }
        return null;
    }

    private static void removeCallback(int hashid) {
        if (findCallback(hashid) != null) {
            callbacks.remove(findCallback(hashid));
        }
    }

    private static void removeCustomView(int hashid) {
        if (customViews != null) {
            customViews.remove(hashid);
        }
    }

}
