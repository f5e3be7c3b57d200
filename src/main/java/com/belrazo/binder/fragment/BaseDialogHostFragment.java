/*
 * Fragment base that defers dialogs until the fragment is resumed. showDialog shows a dialog at
 * once while resumed and otherwise queues it in a DialogQueue created in onCreate; onResume asks
 * the queue to show the next one before the fragment's own resume. onResume then hands each
 * pending action to handlePendingAction and clears the list.
 */
package com.belrazo.binder.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belrazo.binder.DialogQueue;

import java.util.ArrayList;

public abstract class BaseDialogHostFragment extends BaseFragment {
    private DialogQueue dialogManager;
    private ArrayList<Object> pendingActions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dialogManager = DialogQueue.create();
    }

    @Override
    public void onResume() {
        this.dialogManager.showNext(getFragmentManager());
        super.onResume();
        flushPendingActions();
    }

    @Override
    public void onDestroy() {
        // Drops any dialogs still queued so they are not shown after the fragment is gone.
        this.dialogManager.clear();
        super.onDestroy();
    }

    @Deprecated
    public void showDialog(DialogFragment dialog) {
        showDialog(dialog, null);
    }

    @Deprecated
    protected void showDialog(DialogFragment dialog, String tag) {
        if (dialog != null) {
            if (super.isResumed()) {
                dialog.show(getFragmentManager(), tag);
                return;
            }
            // enqueue takes only the dialog, so a non-null tag is kept in the dialog's arguments
            // under "tag", creating the Bundle when the dialog has none.
            if (tag != null) {
                Bundle arguments = dialog.getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                    dialog.setArguments(arguments);
                }
                arguments.putString("tag", tag);
            }
            this.dialogManager.enqueue(dialog);
        }
    }

    protected void flushPendingActions() {
        // handlePendingAction must not add to pendingActions while this loop runs, or the iterator
        // throws ConcurrentModificationException.
        for (Object action : this.pendingActions) {
            handlePendingAction(action);
        }
        this.pendingActions.clear();
    }

    /**
     * No-op hook; subclasses override it to act on each pending action.
     */
    protected void handlePendingAction(Object action) {
    }
}
