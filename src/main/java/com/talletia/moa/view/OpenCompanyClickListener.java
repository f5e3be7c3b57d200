/*
 * Opens CompanyDetailActivity for the signed-in user, reading name and jid from the UserInfo
 * singleton at click time rather than from any message, and always marks it as not a favourite.
 */
package com.talletia.moa.view;

import android.content.Intent;
import android.view.View;

import com.talletia.moa.activity.CompanyDetailActivity;
import com.talletia.moa.model.UserInfo;

class OpenCompanyClickListener implements android.view.View.OnClickListener {

    final RightChatItem holder;

    OpenCompanyClickListener( RightChatItem RightChatItem ) {
        this.holder = RightChatItem;
    }

    @Override
    public void onClick( View v ) {
        String name = UserInfo.getInstance().getName();
        String jid = UserInfo.getInstance().getJid();
        Intent intent = new Intent( holder.context4 , CompanyDetailActivity.class );
        intent.putExtra( "name" , name );
        intent.putExtra( "jid" , jid );
        intent.putExtra( "isfavourite" , false );
        holder.context4.startActivity( intent );
    }

}
