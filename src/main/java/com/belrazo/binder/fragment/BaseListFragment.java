/*
 * ListFragment counterpart of BaseFragment: it recycles the root view when the view is destroyed
 * and forwards input dialogs to a BaseStackActivity host, doing nothing with any other host.
 */
package com.belrazo.binder.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.belrazo.binder.activity.BaseStackActivity;
import com.belrazo.binder.util.UiUtils;

public class BaseListFragment extends ListFragment {
    /**
     * Subclasses assign this in onCreateView so onDestroyView can recycle it.
     */
    protected View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UiUtils.recycleView(this.rootView);
    }

    public void showInput(CharSequence title, CharSequence message, int inputType, int requestCode, Bundle bundle) {
        // Same as the overload below, with no hint.
        showInput(title, message, null, inputType, requestCode, bundle);
    }

    /**
     * A detached fragment has a null activity, which fails the instanceof test, so the request is
     * dropped.
     */
    public void showInput(CharSequence title, CharSequence message, CharSequence hint, int inputType, int requestCode, Bundle bundle) {
        FragmentActivity activity = super.getActivity();
        if (activity instanceof BaseStackActivity) {
            ((BaseStackActivity) activity).showInput(title, message, hint, inputType, requestCode, bundle);
        }
    }
}
