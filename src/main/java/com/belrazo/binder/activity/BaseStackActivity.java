package com.belrazo.binder.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import ui.typeface.FontContextWrapper;
import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ActionBarView;
import com.belrazo.binder.widget.AlertBuilder;

/**
 * Base activity that keeps its fragments on a back stack and shows the
 * framework alert, confirm and input dialogs.
 * 
 * @see MXStackActivity
 */
public class BaseStackActivity extends FragmentActivity {
    protected View mRootView;

    public static final int RUNNING = 1000;
    public static final int PAUSED = 1001;
    public static final int DESTROYED = 1002;

    // the base of the framework dialog ids
    public static final int FRAMEWORK_DLG_BASE = 100;

    // the dialog id for the Alert Dialog
    public static final int ALERT_DLG_ID = FRAMEWORK_DLG_BASE;

    // the dialog id for the Confirm Dialog
    public static final int ALERT_ACTION_DLG_ID = FRAMEWORK_DLG_BASE + 1;

    // the dialog id for the Input Dialog
    public static final int INPUT_DLG_ID = FRAMEWORK_DLG_BASE + 2;

    /**
     * The argument key of the title of the dialog
     */
    public static final String EXTRA_TITLE = "title";

    /**
     * The argument key of the string resource id of the dialog title
     */
    public static final String EXTRA_TITLE_RES_ID = "titleResId";

    /**
     * The argument key of the message of the dialog
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * The argument key of the raw data of the dialog
     */
    public static final String EXTRA_RAW_DATA = "data";

    /**
     * The argument key of the finish activity flag of the dialog
     */
    public static final String EXTRA_FINISH_ACTIVITY = "finishActivity";

    /**
     * The argument key of the negative hidden flag of the dialog
     */
    public static final String EXTRA_HIDE_NEGIATIVE = "negativeHidden";

    private AlertBuilder mAlertDialogBuilder;
    private AlertBuilder mConfirmDialogBuilder;
    AlertBuilder mInputDialogBuilder;

    /**
     * Held in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new BackStackListener(
            this);

    protected ActionBarView mActionBar;

    public static interface BackHandler {

        public boolean consume();
    }

    EditText mDlgEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = super.getSupportFragmentManager();

        // Every back stack change, including pops by the system back key, reaches
        // onSystemBackStackChanged through this listener.
        fm.addOnBackStackChangedListener(mBackStackChangedListener);
    }

    protected void attachConfiguration() {
        // Initialize the action bar so the active container can override the
        // default configurations.
        attachConfiguration(getSupportFragmentManager().findFragmentById(R.id.layout_stack));
    }

    /**
     * A null fragment matches neither instanceof check, so nothing happens when the stack
     * container is empty.
     */
    private void attachConfiguration(Fragment fragment) {
        if (mActionBar != null && fragment instanceof View.OnClickListener) {
            mActionBar.setOnClickListener((View.OnClickListener) fragment);
        }
        if (fragment instanceof ActionBarConfigurerProvider) {
            ActionBarConfigurer actionBarConfigurer = ((ActionBarConfigurerProvider) fragment)
                    .createConfigurer(isRootView());

            if (actionBarConfigurer != null && mActionBar != null) {
                mActionBar.setActionBarConfiguration(actionBarConfigurer);
            }
        }
    }

    public boolean isRootView() {
        FragmentManager manager = getSupportFragmentManager();
        // With at most one back stack entry, popping would leave no fragment from push, so that
        // fragment counts as the root.
        return (manager.getBackStackEntryCount() <= 1);
    }

    public void push(Class<? extends Fragment> fragmentClass) {
        push(fragmentClass, null);
    }

    public void push(Class<? extends Fragment> fragmentClass, Bundle args) {
        // Needs a public no-argument constructor on the fragment class; args may be null.
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);

        if (null != fragment) {
            push(fragment);
        }
    }

    /**
     * Pushes a new fragment to the stack.
     * 
     * @param fragment
     *            The new fragment.
     */
    public void push(Fragment fragment) {
        push(fragment, null);
    }

    public void push(Fragment fragment, String tag) {
        push(fragment, tag, R.id.layout_stack);
    }

    public void push(Class<? extends Fragment> fragmentClass, int containerId) {
        push(fragmentClass, (Bundle) null, containerId);
    }

    public void push(Class<? extends Fragment> fragmentClass, Bundle args, int containerId) {
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);

        if (null != fragment) {
            push(fragment, containerId);
        }
    }

    public void push(Fragment fragment, int containerId) {
        push(fragment, null, containerId);
    }

    /**
     * Adds rather than replaces, so earlier fragments stay in the container beneath the new one.
     * The back stack entry is named by the tag, so a null tag gives an unnamed entry. The commit
     * is asynchronous, so findFragmentById and isRootView do not reflect the push until the
     * transaction runs.
     */
    private void push(Fragment fragment, String tag, int containerId) {
        if (null != fragment) {
            FragmentManager manager;
            FragmentTransaction ft;

            manager = getSupportFragmentManager();
            ft = manager.beginTransaction();
            ft.add(containerId, fragment, tag);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.addToBackStack(tag);
            ft.commit();
        }
    }

    /**
     * Return true if the active view is the specified type of view
     * 
     * @param fragmentClass
     *            the top view fragment class
     * @return true if the active view is the specified type of view
     */
    public boolean isTopView(Class<? extends Fragment> fragmentClass) {
        // findFragmentById returns the most recently added fragment in the container, which is the
        // top of the stack because push always adds.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        if (fragment != null && fragmentClass.isInstance(fragment)) {
            return true;
        }
        return false;
    }

    public void pop() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Shows a input dialog.
     * 
     * @param title
     *            The dialog title.
     * @param message
     *            The message in the dialog.
     * @param positiveEventId
     *            The Event to be triggered on the button click.
     * @param positiveTextResId
     *            The button text string resource id.
     * @param args
     *            The other parameter.
     */
    public void showInput(CharSequence title, CharSequence message, int positiveEventId,
            int positiveTextResId, Bundle args) {
        showInput(title, message, null, positiveEventId, positiveTextResId, args);
    }

    public void showInput(CharSequence title, CharSequence message, CharSequence hintText,
            int positiveEventId, int positiveTextResId, Bundle args) {
        // Caller args are merged last, so they override any key set here, such as a title or event
        // id.
        Bundle bundle = new Bundle();

        bundle.putCharSequence(EXTRA_TITLE, title);
        if (!TextUtils.isEmpty(message)) {
            bundle.putCharSequence(EXTRA_MESSAGE, message);
        }
        bundle.putInt("positiveEventId", positiveEventId);
        bundle.putInt("positiveTextResId", positiveTextResId);
        bundle.putCharSequence("hintText", hintText);
        if (args != null) {
            bundle.putAll(args);
        }
        // showDialog calls onCreateDialog only the first time for this id, then onPrepareDialog
        // every time, so mDlgEdit exists before selectAll runs.
        showDialog(INPUT_DLG_ID, bundle);
        if (mDlgEdit != null) {
            // Selects the restored text so typing replaces it.
            mDlgEdit.selectAll();
        }
    }

    /**
     * Shows a alert dialog with string resource id.
     * 
     * @param titleResId
     *            The dialog title string resource id.
     * @param message
     *            The dialog message.
     * @param data
     *            The parameter data.
     */
    public void showAlert(int titleResId, CharSequence message, Intent data) {
        Bundle args = new Bundle();

        args.putInt(EXTRA_TITLE_RES_ID, titleResId);
        args.putCharSequence(EXTRA_MESSAGE, message);
        args.putParcelable(EXTRA_RAW_DATA, data);
        showDialog(ALERT_DLG_ID, args);
    }

    /**
     * Shows a alert dialog.
     * 
     * @param dialogId
     *            the dialog id.
     * @param data
     *            The parameter data.
     */
    public void showAlertAction(int dialogId, Intent data) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_RAW_DATA, data);
        showDialog(dialogId, args);
    }

    /**
     * Shows a alert dialog with args.
     * 
     * @param titleResId
     *            The dialog title string resource id.
     * @param message
     *            The dialog message.
     * @param args
     *            The parameter args.
     */
    public void showAlert(int titleResId, CharSequence message, Bundle args) {
        Bundle bundle = new Bundle();

        bundle.putInt(EXTRA_TITLE_RES_ID, titleResId);
        bundle.putCharSequence(EXTRA_MESSAGE, message);

        // push the dialog argument into bundle
        if (args != null) {
            bundle.putAll(args);
        }
        showDialog(ALERT_DLG_ID, bundle);
    }

    /**
     * To show a alert dialog without title.
     * 
     * @param message
     *            The dialog message.
     */
    public void showAlert(CharSequence message) {
        Bundle args = new Bundle();
        // A title resource id of 0 asks the builder for an alert without a title.
        args.putInt(EXTRA_TITLE_RES_ID, 0);
        args.putCharSequence(EXTRA_MESSAGE, message);
        showDialog(ALERT_DLG_ID, args);
    }

    /**
     * Shows a alert dialog.
     * 
     * @param titleResId
     *            The dialog title string resource id.
     * @param message
     *            The dialog message.
     */
    public void showAlert(int titleResId, CharSequence message) {
        Bundle args = new Bundle();

        args.putInt(EXTRA_TITLE_RES_ID, titleResId);
        args.putCharSequence(EXTRA_MESSAGE, message);
        showDialog(ALERT_DLG_ID, args);
    }

    /**
     * Shows a alert dialog without title.
     * 
     * @param message
     *            The dialog message.
     * @param finishActivity
     *            To finish current activity after button click.
     */
    public void showAlert(CharSequence message, boolean finishActivity) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TITLE_RES_ID, 0);
        args.putCharSequence(EXTRA_MESSAGE, message);
        args.putBoolean(EXTRA_FINISH_ACTIVITY, finishActivity);
        showDialog(ALERT_DLG_ID, args);
    }

    /**
     * Shows a alert dialog.
     * 
     * @param titleResId
     *            The dialog title string resource id.
     * @param message
     *            The dialog message.
     * @param finishActivity
     *            To finish current activity after button click.
     */
    public void showAlert(int titleResId, CharSequence message, boolean finishActivity) {
        Bundle args = new Bundle();

        args.putInt(EXTRA_TITLE_RES_ID, titleResId);
        args.putCharSequence(EXTRA_MESSAGE, message);
        args.putBoolean(EXTRA_FINISH_ACTIVITY, finishActivity);
        showDialog(ALERT_DLG_ID, args);
    }

    /**
     * Shows a alert dialog.
     * 
     * @param dialogId
     *            The dialog id.
     * @param args
     *            The parameter args.
     */
    public void showAlertAction(int dialogId, Bundle args) {
        showDialog(dialogId, args);
    }

    /**
     * Shows a Confirm dialog.
     * 
     * @param titleResId
     *            The dialog title string resource id.
     * @param message
     *            The dialog message.
     * @param positiveTextResId
     *            The positive button text string resource id.
     * @param negativeTextResId
     *            The negative button text string resource id.
     * @param positiveEventId
     *            The event to be triggered when positive button is clicked.
     * @param negativeEventId
     *            The event to be triggered when negative button is clicked.
     * @param args
     *            The parameter args.
     */
    public void showAlertAction(int titleResId, CharSequence message, int positiveTextResId,
            int negativeTextResId, int positiveEventId, int negativeEventId, Bundle args) {
        Bundle bundle = new Bundle();

        // These literal keys equal EXTRA_TITLE_RES_ID and EXTRA_MESSAGE, which
        // prepareConfirmDialog reads.
        bundle.putInt("titleResId", titleResId);
        bundle.putCharSequence("message", message);

        bundle.putInt("positiveEventId", positiveEventId);
        bundle.putInt("negativeEventId", negativeEventId);

        bundle.putInt("positiveTextResId", positiveTextResId);
        bundle.putInt("negativeTextResId", negativeTextResId);
        // push the dialog argument into bundle
        if (args != null) {
            bundle.putAll(args);
        }

        showDialog(ALERT_ACTION_DLG_ID, bundle);
    }

    /**
     * Shows a Confirm dialog with an event for the positive button only.
     * 
     * @param titleResId
     *            The dialog title string resource id.
     * @param message
     *            The dialog message.
     * @param positiveTextResId
     *            The positive button text string resource id.
     * @param positiveEventId
     *            The event to be triggered when positive button is clicked.
     * @param args
     *            The parameter args.
     */
    public void showAlertAction(int titleResId, CharSequence message, int positiveTextResId,
            int positiveEventId, Bundle args) {
        // No negative event id is stored, so the negative button posts nothing because the
        // listener receives -1.
        Bundle bundle = new Bundle();

        bundle.putInt("titleResId", titleResId);
        bundle.putCharSequence("message", message);

        bundle.putInt("positiveEventId", positiveEventId);
        bundle.putInt("positiveTextResId", positiveTextResId);
        // push the dialog argument into bundle
        if (args != null) {
            bundle.putAll(args);
        }

        showDialog(ALERT_ACTION_DLG_ID, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the builders are dropped so dialogs do not keep this
        // activity alive.
        UiUtils.recycleView(mRootView);
        getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
        mConfirmDialogBuilder = null;
        mInputDialogBuilder = null;
        mAlertDialogBuilder = null;
    }

    protected void onSystemBackStackChanged() {
    }

    protected Fragment findFragmentById(int resId) {
        return getSupportFragmentManager().findFragmentById(resId);
    }

    protected Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(new FontContextWrapper(context));
    }


    @Override
    @Deprecated
    @SuppressWarnings("deprecation")
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // The legacy showDialog path sends every show through here, so each show rebuilds titles
        // and listeners from the latest bundle.
        switch (id) {
            case ALERT_DLG_ID:
                prepareAlertDialog(args);
                break;
            case ALERT_ACTION_DLG_ID:
                prepareConfirmDialog(args);
                break;
            case INPUT_DLG_ID:
                prepareInputDialog(args);
                break;

            default:
                super.onPrepareDialog(id, dialog, args);
                break;
        }

    }

    private void prepareAlertDialog(Bundle args) {
        int titleId;
        CharSequence msg;

        titleId = args.getInt(EXTRA_TITLE_RES_ID);
        msg = args.getCharSequence(EXTRA_MESSAGE);

        // Null if the dialog was never created, for example after onDestroy has cleared the
        // builder.
        if (mAlertDialogBuilder != null) {
            mAlertDialogBuilder.setTitle(titleId);
            mAlertDialogBuilder.setMessage(msg);
            // The listener keeps the args so the finish flag is read on click; a missing flag
            // means false, so the activity stays open.
            mAlertDialogBuilder.setPositiveButton(R.string.OK, new DismissFinishListener(this, args));
        }
    }

    private void prepareInputDialog(Bundle args) {
        if (args != null) {
            CharSequence title;
            CharSequence message;
            int positiveTextResId;
            int negativeTextResId;
            boolean negativeHidden;
            int positiveEventId;
            int negativeEventId;

            title = args.getCharSequence(EXTRA_TITLE);
            message = args.getCharSequence(EXTRA_MESSAGE);

            // get the positive/negative button's text string resource ID from
            // the arguments
            positiveTextResId = args.getInt("positiveTextResId", 0);

            negativeTextResId = args.getInt("negativeTextResId", 0);

            negativeHidden = args.getBoolean(EXTRA_HIDE_NEGIATIVE, false);
            // A negative button is shown with Cancel by default unless the caller hides it or
            // supplies its own text.
            if (negativeTextResId == 0 && !negativeHidden) {
                negativeTextResId = R.string.Cancel;
            }

            // get event ID from arguments
            positiveEventId = args.getInt("positiveEventId", -1);
            negativeEventId = args.getInt("negativeEventId", -1);

            InputPositiveListener posListener = new InputPositiveListener(
                    this, positiveEventId, args);
            InputNegativeListener negListener = new InputNegativeListener(
                    this, negativeEventId, args);

            // reset text's value before restoring any saved input
            if (mDlgEdit != null)
                mDlgEdit.setText("");

            // Restores input saved under "textInput", which the positive listener writes into
            // these same args after a click.
            if (args != null && args.containsKey("textInput")) {
                String textInput = args.getString("textInput");
                if (!TextUtils.isEmpty(textInput)) {
                    mDlgEdit.setText(textInput);
                }
            }

            if (mInputDialogBuilder != null) {
                mInputDialogBuilder.setTitle(title);
                mInputDialogBuilder.setMessage(message);
                mInputDialogBuilder.setPositiveButton(positiveTextResId, posListener);
                // A zero text id means the negative button is hidden, so none is set.
                if (negativeTextResId != 0) {
                    mInputDialogBuilder.setNegativeButton(negativeTextResId, negListener);
                }
            }
        }
    }

    private void prepareConfirmDialog(Bundle args) {
        if (args != null) {
            int titleId = 0;
            CharSequence message = null;

            int positiveTextResId;
            int negativeTextResId;
            boolean negativeHidden;
            int positiveEventId;
            int negativeEventId;

            titleId = args.getInt(EXTRA_TITLE_RES_ID, 0);
            message = args.getCharSequence(EXTRA_MESSAGE);

            // get the positive/negative button's text string resource ID from
            // the arguments
            positiveTextResId = args.getInt("positiveTextResId", 0);

            negativeTextResId = args.getInt("negativeTextResId", 0);
            // Unlike the input dialog, Cancel is chosen even when the negative button will be
            // hidden.
            if (negativeTextResId == 0) {
                negativeTextResId = R.string.Cancel;
            }

            // get event ID from arguments
            positiveEventId = args.getInt("positiveEventId", -1);
            negativeEventId = args.getInt("negativeEventId", -1);

            ConfirmPositiveListener posListener = new ConfirmPositiveListener(
                    this, positiveEventId, args);
            ConfirmNegativeListener negListener = new ConfirmNegativeListener(
                    this, negativeEventId, args);

            // No null check is made, so this relies on onCreateDialog having run for this id.
            mConfirmDialogBuilder.setTitle(titleId);
            mConfirmDialogBuilder.setMessage(message);
            mConfirmDialogBuilder.setPositiveButton(positiveTextResId, posListener);

            negativeHidden = args.getBoolean(EXTRA_HIDE_NEGIATIVE, false);
            if (!negativeHidden) {
                mConfirmDialogBuilder.setNegativeButton(negativeTextResId, negListener);
            } else {
                mConfirmDialogBuilder.hideNegativeButton();
            }
        }
    }

    /** The host's showDialog(id, args) (Robolectric's) asks for the dialog by its id alone. */
    @Override
    protected Dialog onCreateDialog(int id) {
        return id >= ALERT_DLG_ID && id <= INPUT_DLG_ID ? onCreateDialog(id, null) : super.onCreateDialog(id);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        switch (id) {
            case ALERT_DLG_ID:
                mAlertDialogBuilder = new AlertBuilder(this);
                dialog = mAlertDialogBuilder.getDialog();
                break;
            case ALERT_ACTION_DLG_ID:
                mConfirmDialogBuilder = new AlertBuilder(this);
                dialog = mConfirmDialogBuilder.getDialog();
                break;
            case INPUT_DLG_ID:
                mInputDialogBuilder = new AlertBuilder(this);
                // Inflated with no parent, because the builder attaches it as the custom view.
                mDlgEdit = (EditText) mInputDialogBuilder.getDialog().getLayoutInflater().inflate(
                        R.layout.layout_input_dialog_edittext, null);
                mDlgEdit.addTextChangedListener(new InputTextWatcher(this));
                mInputDialogBuilder.setCustomView(mDlgEdit);
                mDlgEdit.requestFocus();
                // The 200 ms delay gives the dialog time to show before the keyboard is asked for.
                mDlgEdit.postDelayed(new ShowKeyboardTask(this), 200L);

                // The hint is read only at creation, so later calls with a different hint keep the
                // first one.
                if (args != null && args.containsKey("hintText"))
                    mDlgEdit.setHint(args.getCharSequence("hintText"));

                dialog = mInputDialogBuilder.getDialog();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }
}
