/*
 * Dialog button listener whose click performs no action; it only keeps the B2C item view it was
 * created for.
 */
package com.talletia.moa.view;

import android.content.DialogInterface;

class CancelClickListener implements android.content.DialogInterface.OnClickListener {

    final B2CItemView holder;

    CancelClickListener( B2CItemView holder ) {
        this.holder = holder;
    }

    @Override
    public void onClick( DialogInterface dialog , int which ) {
        // do nothing
    }

}
