/*
 * Holds DialogFragments so one can be shown at a time. enqueue adds to a lazily created list.
 * showNext first dismisses everything in the shown list, then shows the head of the queue with the
 * tag from its arguments and drops the rest. clear empties and releases both lists, so the next
 * enqueue starts a fresh list.
 */
package com.belrazo.binder;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/*
* A queue to hold {@link DialogFragment} instances in the stack
*/
public class DialogQueue {
    private List<DialogFragment> queue;
    private List<DialogFragment> shown;

    /**
     * Private; instances come from create.
     */
    private DialogQueue(){}

    public static DialogQueue create() {
        return new DialogQueue();
    }

    public void showNext(FragmentManager fm) {
        if(shown != null) {
            while (!shown.isEmpty()) {
                DialogFragment dlg = shown.remove(0);
                if(dlg != null) {
                    // Dismissing with state loss allowed lets this run after the host has saved
                    // its instance state.
                    dlg.dismissAllowingStateLoss();
                }
            }
        }

        if(queue != null && !queue.isEmpty()){
            // show only the first queued dialog, the rest are dropped
            DialogFragment dlg = queue.remove(0);
            String tag = null;
            if(dlg != null) {
                Bundle bundle = dlg.getArguments();
                if(bundle != null) {
                    // The tag is read from the "tag" argument and is null when absent.
                    tag = bundle.getString("tag");
                }
                dlg.show(fm, tag);
            }

            queue.clear();
        }
    }

    public void clear() {
        if(shown != null) {
            shown.clear();
            shown = null;
        }
        if(queue != null) {
            queue.clear();
            queue = null;
        }
    }

    public void enqueue(DialogFragment fragment) {
        if(queue == null) {
            queue = new ArrayList<DialogFragment>();
        }
        queue.add(fragment);
    }
}
