/*
 * List fragment that holds dialogs requested while it is not resumed and shows them on resume.
 * Before the fragment's own resume, it first dismisses, allowing state loss, every dialog in
 * pendingDismiss, then shows the earliest queued dialog with a null tag. onDestroy empties and
 * discards both lists.
 */
package com.belrazo.binder.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class DialogQueueListFragment extends BaseListFragment {
    /**
     * Created on first enqueue, so null means nothing was ever queued; set back to null in
     * onDestroy.
     */
    private List<DialogFragment> pendingShow;
    private List<DialogFragment> pendingDismiss;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        if (this.pendingDismiss != null) {
            while (!this.pendingDismiss.isEmpty()) {
                DialogFragment dismiss = this.pendingDismiss.remove(0);
                if (dismiss != null) {
                    dismiss.dismissAllowingStateLoss();
                }
            }
        }

        if (this.pendingShow != null && !this.pendingShow.isEmpty()) {
            DialogFragment dialog = this.pendingShow.remove(0);
            if (dialog != null) {
                dialog.show(getFragmentManager(), (String) null);
            }
            // Only the earliest queued dialog is shown; the rest are discarded here.
            this.pendingShow.clear();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (this.pendingDismiss != null) {
            this.pendingDismiss.clear();
            this.pendingDismiss = null;
        }
        if (this.pendingShow != null) {
            this.pendingShow.clear();
            this.pendingShow = null;
        }
        super.onDestroy();
    }

    private void enqueueDialog(DialogFragment dialog) {
        if (this.pendingShow == null) {
            this.pendingShow = new ArrayList<>();
        }
        this.pendingShow.add(dialog);
    }

    @Deprecated
    protected void showDialog(DialogFragment dialog) {
        // Null dialogs are ignored; a resumed fragment shows the dialog at once with no tag,
        // otherwise it waits for onResume.
        if (dialog != null) {
            if (super.isResumed()) {
                dialog.show(getFragmentManager(), null);
            } else {
                enqueueDialog(dialog);
            }
        }
    }
}
