/*
 * Handles the upgrade dialog's positive button: it dismisses the dialog, reads the upgrade URL
 * string resource, and starts a view intent for that URL from the owning fragment.
 */
package com.belrazo.binder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.util.StringUtils2;

class UpgradeClickListener implements DialogInterface.OnClickListener {
  final UpgradeDialogFragment owner;

  UpgradeClickListener(UpgradeDialogFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // Upgrade action
    String url = ApplicationDelegate.getString(R.string.upgrade_url);
    // A blank URL leaves the click with no effect beyond the dismissal.
    if (!StringUtils2.isBlank(url)) {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      owner.startActivity(browserIntent);
    }
  }
}
