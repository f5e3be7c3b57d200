/*
 * Lets the user type a meet number and join that meet. A MeetNumberSpaceWatcher reformats the
 * field as the user types. Joining can start from the action bar's right button, the join button
 * in the layout or the keyboard's Done action, and all of these lead to joinMeet. joinMeet reduces
 * the text with extractDigits, asks MeetManager to join with a MeetJoinCallback that opens the
 * meet on success, and hides the keyboard. The left action bar button hides the keyboard and
 * closes the screen.
 */
package com.belrazo.binder.livemeet;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.widget.ClearableEditText;

public class MeetJoinFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener,
        ActionBarConfigurerProvider {

    private ClearableEditText meetNumberInput;
    /**
     * Kept as a field so that onDestroyView removes the same watcher that onCreateView added.
     */
    private TextWatcher meetNumberWatcher = new MeetNumberSpaceWatcher(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_join_meet, container, false);

        View joinBtn = rootView.findViewById(R.id.btn_join_meet);
        joinBtn.setOnClickListener(this);
        // The join button in the layout starts hidden, though onClick still handles its ID if it
        // is shown.
        joinBtn.setVisibility(View.GONE);

        meetNumberInput = (ClearableEditText) rootView.findViewById(R.id.et_meet_number);
        meetNumberInput.addTextChangedListener(meetNumberWatcher);
        meetNumberInput.setOnEditorActionListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (meetNumberInput != null) {
            meetNumberInput.removeTextChangedListener(meetNumberWatcher);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ActivityUtils.focusAfterDelay(meetNumberInput, 300L);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (R.id.btn_left_text == id) {
            cancelJoin();
        } else if (R.id.btn_right_text == id || R.id.btn_join_meet == id) {
            joinMeet();
        }
    }

    private void cancelJoin() {
        ActivityUtils.hideKeyboard(getActivity(), meetNumberInput);
        ActivityUtils.finishStackActivity(getActivity());
    }

    private void joinMeet() {
        String meetNumber = BinderHelper.extractDigits(meetNumberInput.getText());
        // A blank result only refocuses the field, and no join request is made.
        if (StringUtils2.isBlank(meetNumber)) {
            meetNumberInput.requestFocus();
            return;
        }

        // The keyboard is hidden right after the request is made. The join result is handled by
        // MeetJoinCallback, not here.
        MeetManager.joinCallById(meetNumber, new MeetJoinCallback(this));

        ActivityUtils.hideKeyboard(getActivity(), meetNumberInput);
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean initial) {
        return new MeetActionBarConfigurer(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Done action joins. Other editor actions return false so that their default
        // handling still applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            joinMeet();
            handled = true;
        }
        return handled;
    }

}
