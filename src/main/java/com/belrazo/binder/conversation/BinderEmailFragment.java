/*
 * Shows a binder's email address, read from the binder_email argument, with buttons to add it to a
 * contact or copy it to the clipboard. onCreateView inflates the layout, and onViewCreated fills
 * the label and wires both buttons to onClick. onClick also pops this fragment when a view with id
 * btn_left_text is clicked. The action bar is set up by EmailActionBarConfig.
 */
package com.belrazo.binder.conversation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.ClipboardUtils;

public class BinderEmailFragment extends BaseFragment implements View.OnClickListener, ActionBarConfigurerProvider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in the inherited rootView field as well as returned. With attachToRoot
        // false, the container adds it later.
        rootView = inflater.inflate(R.layout.binder_email_address, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView label = (TextView) view.findViewById(R.id.tv_binder_email);
        label.setText(getBinderEmail());

        Button button = (Button) view.findViewById(R.id.btn_add_to_contacts);
        button.setOnClickListener(this);

        button = (Button) view.findViewById(R.id.btn_copy_to_clipboard);
        button.setOnClickListener(this);
    }

    private String getBinderEmail() {
        // A missing arguments bundle or missing key gives an empty string, so callers never get
        // null.
        return getArguments() == null ? "" : getArguments().getString("binder_email", "");
    }

    /**
     * @see ActionBarConfigurerProvider#createConfigurer(boolean)
     */
    @Override
    public ActionBarConfigurer createConfigurer(boolean requested) {
        return new EmailActionBarConfig(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_add_to_contacts) {
            addToContacts();
        } else if (id == R.id.btn_copy_to_clipboard) {
            // Copies the current value even when it is empty, then shows a success toast.
            ClipboardUtils.copyText(ApplicationDelegate.getContext(), getBinderEmail());
            ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(), R.string.Copy_successfully);
        } else if (id == R.id.btn_left_text) {
            ActivityUtils.popFragment(getActivity());
        }
    }

    private void addToContacts() {
        // ACTION_INSERT_OR_EDIT with the contact item type lets the user choose an existing
        // contact or create a new one.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        String email = getBinderEmail();
        // With no email, the contacts screen still opens, just without an address filled in.
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            // Marks the address as a work email.
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }

        // If no app can handle the intent, a Failed toast is shown instead of the exception
        // escaping.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(), R.string.Failed);
        }
    }
}
