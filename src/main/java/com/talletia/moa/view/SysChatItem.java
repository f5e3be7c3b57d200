/*
 * System-message row whose inflated layout root is itself a TextView, cast directly at
 * construction; bind shows the message text. contentView is never assigned, so the inherited
 * click, long-click and tag setters do nothing here.
 */
package com.talletia.moa.view;

import android.content.Context;
import android.widget.TextView;

import com.talletia.bms.model.Message;
import com.talletia.moa.R;

public class SysChatItem extends ChatItemHolder {

    private TextView textView;

    public SysChatItem( Context context ) {
        super( context , R.layout.lv_chatting_sys_item );
        this.textView = (TextView) itemView;
    }

    @Override
    public void bind( Message message , int fontSize ) {

        // fontSize is ignored; system rows keep the layout's text size.
        textView.setText( message.getMessage_text() );
    }
}
