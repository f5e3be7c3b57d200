/*
 * Builds an upgrade prompt from the arguments Bundle given to newInstance. The title is optional
 * and the message is required, both given as string resource ids. An Upgrade button is wired to
 * UpgradeClickListener and a Cancel button to DismissClickListener.
 */
package com.belrazo.binder;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belrazo.binder.widget.AlertBuilder;

public class UpgradeDialogFragment extends DialogFragment {
  public static UpgradeDialogFragment newInstance(Bundle arg) {
    UpgradeDialogFragment frag = new UpgradeDialogFragment();
    frag.setArguments(arg);
    return frag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    if (getArguments() == null) {
      return null;
    }

    AlertBuilder builder = new AlertBuilder(getActivity());
    // getInt gives 0 for a missing key, so a missing title leaves the dialog untitled.
    int titleStr = getArguments().getInt("title");
    if (titleStr != 0) {
      builder.setTitle(titleStr);
    }
    int msgStr = getArguments().getInt("message");
    builder.setMessage(msgStr);
    builder.setPositiveButton(R.string.Upgrade, new UpgradeClickListener(this));
    builder.setNegativeButton(R.string.Cancel, new DismissClickListener(this));

    return builder.getDialog();
  }
}
