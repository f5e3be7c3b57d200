/*
 * Base for chat list rows: the constructor inflates the given layout with no parent into itemView,
 * and subclasses assign contentView, which receives click, long-click and tag settings. Each
 * setter does nothing while contentView is null, so a subclass must assign it before these are
 * called; the long-click listener is still stored either way. bind fills the row from a message
 * and a font size.
 */
package com.talletia.moa.view;

import android.content.Context;
import android.view.View;

import com.talletia.bms.model.Message;

public abstract class ChatItemHolder {

    protected View itemView;
    protected View contentView;
    protected View.OnLongClickListener longClickListener;
    protected Context context;

    public abstract void bind( Message message , int fontSize );

    public ChatItemHolder( Context context , int layoutId ) {
        this.itemView = View.inflate( context , layoutId , null );
        this.context = context;
    }

    public void setOnClickListener( View.OnClickListener listener ) {
        if( contentView != null )
            contentView.setOnClickListener( listener );

    }

    public void setOnLongClickListener( View.OnLongClickListener listener ) {
        this.longClickListener = listener;

        if( contentView != null )
            contentView.setOnLongClickListener( listener );
    }

    public void setTag( int value ) {
        if( contentView != null )
            contentView.setTag( value );
    }

    public View getItemView() {
        return itemView;
    }
}
