/*
 * Dialog button handler that opens url through an ACTION_VIEW intent using the B2C item's context;
 * a blank url shows a download-failed toast instead. The intent is built first but started only
 * for a non-blank url.
 */
package com.talletia.moa.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;

class OpenUrlClickListener implements android.content.DialogInterface.OnClickListener {

    final B2CItemView holder;
    final String      url;

    OpenUrlClickListener( B2CItemView holder , String url ) {
        this.holder = holder;
        this.url = url;
    }

    @Override
    public void onClick( DialogInterface dialog , int which ) {
        Intent intent = new Intent( android.content.Intent.ACTION_VIEW );

        if( BaseUtil.isBlankStr( url ) ) {
            Toast.makeText( holder.context , R.string.str_download_failed , Toast.LENGTH_SHORT ).show();
        } else {
            // Uri.parse does not validate the string; if no app handles the intent, startActivity
            // throws ActivityNotFoundException.
            intent.setData( Uri.parse( url ) );
            holder.context.startActivity( intent );
        }

    }

}
