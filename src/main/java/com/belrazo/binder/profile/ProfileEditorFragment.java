/*
 * Form for editing the user's first name, last name, email and phone, backed by a presenter handed
 * in through setPresenter. onCreateView fills the fields from the presenter. onResume locks the
 * email field while the presenter reports a pending group invite or group membership. The Save
 * button and the keyboard's done action on the phone field both run saveProfile, which sends the
 * names every time and the phone and email only when changed, then pops the fragment.
 */
package com.belrazo.binder.profile;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.board.UserCounterBase;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.UiUtils;

public class ProfileEditorFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, ActionBarConfigurerProvider {
    public final static String TAG = ProfileEditorFragment.class.getSimpleName();

    private EditText firstNameEdit = null;
    private EditText lastNameEdit = null;
    private EditText emailEdit = null;
    private EditText phoneEdit = null;

    private UserCounterBase presenter = null;

    /**
     * Must be called before onCreateView; without a presenter the fields start empty and saving
     * only closes the screen.
     */
    public void setPresenter(UserCounterBase presenter){
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_profile_editor, container, false);
        this.firstNameEdit = (EditText) this.rootView.findViewById(R.id.edt_first_name);
        this.lastNameEdit = (EditText) this.rootView.findViewById(R.id.edt_last_name);
        this.emailEdit = (EditText) this.rootView.findViewById(R.id.edit_profile_email);
        this.phoneEdit = (EditText) this.rootView.findViewById(R.id.edit_profile_phone);
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1){
            // explicit left/vertical-center gravity on API 10 and lower
            this.firstNameEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            this.lastNameEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            this.emailEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            this.phoneEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        this.phoneEdit.setOnEditorActionListener(this);
        // A blank phone from the presenter is not written into the field.
        if(this.presenter!=null){
            this.emailEdit.setText(this.presenter.getEmail());
            String phone = this.presenter.getPhone();
            if(!StringUtils2.isBlank(phone)){
                phoneEdit.setText(phone);
            }
        }

        if(this.presenter!=null&&this.firstNameEdit!=null){
            this.firstNameEdit.setText(this.presenter.getFirstName());
        }
        if(this.presenter!=null&&this.lastNameEdit!=null){
            this.lastNameEdit.setText(this.presenter.getLastName());
        }
        Button btn = (Button)this.rootView.findViewById(R.id.btn_save);
        btn.setOnClickListener(this);
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.presenter!=null){
            if(this.emailEdit!=null){
                // The lock is rechecked on every resume, so it follows changes made while the
                // screen was not showing.
                if(this.presenter.hasPendingGroupInvite() || this.presenter.hasGroupMember()){
                    this.emailEdit.setEnabled(false);
                    this.emailEdit.setTextColor(Color.GRAY);
                }else{
                    this.emailEdit.setEnabled(true);
                    this.emailEdit.setTextColor(Color.BLACK);
                }
            }
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean inTabMode){
        return new ProfileEditorActionBarConfig(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action saves; returning true consumes it, while other actions fall through
        // to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveProfile();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id== R.id.btn_save) {
            saveProfile();
        } else if (id == R.id.btn_left_text){
            ActivityUtils.popFragment(this.getActivity());
        }
    }

    private void saveProfile(){
        // The keyboard is hidden first so it does not stay open after the pop at the end.
        UiUtils.hideKeyboard(this.getActivity(),this.getView());
        if(this.presenter!=null){
            String firstName = this.firstNameEdit.getText().toString();
            String lastName = this.lastNameEdit.getText().toString();
            // The names go to getCountForPair on every save, changed or not.
            this.presenter.getCountForPair(firstName,lastName);

            String oldPhone = this.presenter.getPhone();
            // The phone is trimmed before comparing, so " 123 " against a stored "123" counts as
            // no change. TextUtils.equals also treats a null old value as different from an empty
            // entry, which is then sent.
            String phone = this.phoneEdit.getText().toString().trim();
            if(!TextUtils.equals(oldPhone,phone)){
                this.presenter.getCountFor(phone);
            }

            String oldEmail = this.presenter.getEmail();
            // The email is not trimmed, so added spaces count as a change and are passed to
            // UserProfileModel.updateEmail.
            String newEmail = this.emailEdit.getText().toString();
            if(!TextUtils.equals(oldEmail,newEmail)){
                UserProfileModel.getInstance().updateEmail(newEmail);
            }
        }
        // The fragment is popped whether or not a presenter was set.
        this.getFragmentManager().popBackStack();
    }
}
