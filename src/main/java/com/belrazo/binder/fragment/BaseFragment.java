/*
 * Base fragment for the app. It recycles the root view that subclasses assign once the view is
 * destroyed, and forwards alert and input requests to the host activity when that is a
 * BaseStackActivity. It also turns onShow and onHide into one onVisibilityChanged hook.
 */
package com.belrazo.binder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belrazo.binder.activity.BaseStackActivity;
import com.belrazo.binder.util.UiUtils;

public class BaseFragment extends Fragment {
    /**
     * Subclasses must assign this in onCreateView, otherwise onDestroyView has nothing to recycle.
     */
    protected View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UiUtils.recycleView(this.rootView);
    }

    /**
     * Plain alerts use request code 0. When the fragment is detached, getActivity() is null, the
     * instanceof test fails and the call does nothing; other host types are ignored the same way.
     */
    public void showAlert(CharSequence message) {
        FragmentActivity activity = super.getActivity();
        if (activity instanceof BaseStackActivity) {
            ((BaseStackActivity) activity).showAlert(0, message);
        }
    }

    public void showAlertWithCode(int requestCode, CharSequence message) {
        FragmentActivity activity = super.getActivity();
        if (activity instanceof BaseStackActivity) {
            ((BaseStackActivity) activity).showAlert(requestCode, message);
        }
    }

    /**
     * The bundle and request code go to the activity unchanged along with the title, message and
     * input type.
     */
    public void showInput(CharSequence title, CharSequence message, int inputType, int requestCode, Bundle bundle) {
        FragmentActivity activity = super.getActivity();
        if (activity instanceof BaseStackActivity) {
            ((BaseStackActivity) activity).showInput(title, message, inputType, requestCode, bundle);
        }
    }

    /**
     * Maps to the activity's showAlertAction; action and cancel are passed through as ints.
     */
    public void showActionAlert(int requestCode, CharSequence title, int action, int cancel, Bundle bundle) {
        FragmentActivity activity = super.getActivity();
        if (activity instanceof BaseStackActivity) {
            ((BaseStackActivity) activity).showAlertAction(requestCode, title, action, cancel, bundle);
        }
    }

    /** The panel that shows this fragment came into view. */
    public void onShow() {
        onVisibilityChanged(true);
    }

    /** The panel that shows this fragment went out of view. */
    public void onHide() {
        onVisibilityChanged(false);
    }

    /**
     * Empty by default; subclasses override it to react to onShow (true) and onHide (false).
     */
    protected void onVisibilityChanged(boolean isVisible) {
    }
}
