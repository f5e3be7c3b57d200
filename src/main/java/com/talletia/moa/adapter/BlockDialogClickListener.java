/*
 * Handles the two buttons of the adapter's block confirmation dialog. Cancel only dismisses the
 * dialog. OK dismisses it and then asks the adapter to block the user in its current sessionId
 * field, which is read at the moment of the press.
 */
package com.talletia.moa.adapter;

import android.view.View;

import com.talletia.moa.R;

class BlockDialogClickListener implements View.OnClickListener {

    final BlockedListAdapter owner;

    BlockDialogClickListener(BlockedListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_dlg_cancel:
            owner.blockDialog.dismiss();
            break;
        case R.id.btn_dlg_ok:
            owner.blockDialog.dismiss();
            owner.blockSessionUser(owner.sessionId);
            break;
        default:
            break;
        }
    }

}
