/*
 * Row for incoming messages: the constructor finds its views once, then bind fills them for each
 * message. Group sessions (type 2) show the sender name plus group nickname and the sender's
 * avatar, whose click opens that sender's profile. Other sessions hide the name and pick the
 * avatar by session id, attaching a detail click only for ordinary contacts. openDetail builds the
 * CompanyDetailActivity intent used by both click handlers.
 */
package com.talletia.moa.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.Message;
import com.talletia.moa.R;
import com.talletia.moa.activity.CompanyDetailActivity;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.HeadImageLoader;

public class LeftChatItem extends ChatItemHolder {

    public ImageView  avatar;
    private TextView  nameView;
    private ChatView msgView;
    private TextView  timeView;
    public TouchLayout contentLayout;
    private View loadingView;
    /**
     * Same context passed to the superclass; the click listeners in this package read it directly.
     */
    Context           context3;

    public LeftChatItem( Context context ) {
        super( context , R.layout.lv_chatting_left_item );

        this.context3 = context;

        avatar = (ImageView) itemView.findViewById( R.id.iv_header );
        nameView = (TextView) itemView.findViewById( R.id.tv_name );
        contentLayout = (TouchLayout) itemView.findViewById( R.id.tl_content );
        msgView = (ChatView) itemView.findViewById( R.id.cv_msg_txt );
        timeView = (TextView) itemView.findViewById( R.id.tv_msg_time );
        loadingView = itemView.findViewById( R.id.pb_loading );
        // Assigning contentView makes the inherited click, long-click and tag setters act on the
        // message bubble.
        contentView = contentLayout;
    }

    @Override
    public void bind( final Message message , int fontSize ) {
        // The spinner shows for any nonzero data state and hides only when the state is 0.
        loadingView.setVisibility( message.getData().getState() == 0 ? View.GONE : View.VISIBLE );
        if( message.getSessionType() == 2 ) {
            String groupNickname = ChatDatabaseHelper.getInstance( context3 ).getMemberNickname(
                    message.getSession_id() , message.getUri() );
            nameView.setVisibility( View.VISIBLE );
            // Name and nickname are joined with no separator; a null nickname would print as the
            // text "null".
            nameView.setText( message.getName() + groupNickname );

            // Clears the image left from an earlier bind before the new avatar loads.
            avatar.setImageDrawable( null );
            HeadImageLoader.displayBigHead( message.getUri() , avatar , context3 );
            ContactsFriendsModel model = ChatDatabaseHelper.getInstance( context3 ).getFriendInfoByUri(
                    message.getUri() );

            // model is null when the sender is not in contacts; openDetail then falls back to the
            // sender uri and name.
            avatar.setOnClickListener( new ProfileClickListener(this , model , message) );

        } else {
            nameView.setVisibility( View.GONE );
            // Team and customer sessions get fixed icons; session ids containing "publicaccount"
            // use the stored logo URL, or the default icon when it is empty.
            if( BaseUtil.teamName.equals( message.getSession_id() ) ) {
                avatar.setImageResource( R.drawable.icon_team );
            } else if( BaseUtil.customerName.equals( message.getSession_id() ) ){
                avatar.setImageResource( R.drawable.icon_shanglv );
            } else if( message.getSession_id() != null && message.getSession_id().contains( "publicaccount" )){
               String url = ChatDatabaseHelper.getInstance( context3 ).getPublicUserLogo( message.getSession_id() );
               if(!TextUtils.isEmpty( url )){
                   HeadImageLoader.displayHeadUrlAuto( url , avatar , context3 );
               }else{
                   avatar.setImageResource( R.drawable.icon_default_header );
               }
            }else{
                HeadImageLoader.displayBigHead( message.getSession_id() , avatar , context3 );
            }

            // Mirrors the avatar choice above: only sessions that are not team, customer or public
            // account get a detail click, and the rest get null so a listener from an earlier bind
            // does not linger.
            if( !BaseUtil.teamName.equals( message.getSession_id() ) && !BaseUtil.customerName.equals( message.getSession_id() ) && (message.getSession_id() == null || !message.getSession_id().contains( "publicaccount" ))) {
                avatar.setOnClickListener( new DetailClickListener(this , message) );
            } else {
                avatar.setOnClickListener( null );
            }
        }

        // Type 3 messages with auto_del other than 2 get no padding; every other message gets 16dp
        // left and 8dp on the other sides.
        if( message.getMsgType() == 3 && message.getAuto_del() != 2 ) {
            contentLayout.setPadding( BaseUtil.dipToPx( context3 , 0 ) , BaseUtil.dipToPx( context3 , 0 ) ,
                    BaseUtil.dipToPx( context3 , 0 ) , BaseUtil.dipToPx( context3 , 0 ) );
        } else {
            contentLayout.setPadding( BaseUtil.dipToPx( context3 , 16 ) , BaseUtil.dipToPx( context3 , 8 ) ,
                    BaseUtil.dipToPx( context3 , 8 ) , BaseUtil.dipToPx( context3 , 8 ) );
        }

        // bindMessage fills the bubble and returns text that is appended after the time.
        String curTxt = msgView.bindMessage( message , contentLayout );

        msgView.setTextSize( fontSize );

        // Time, a space, then curTxt; an empty curTxt leaves a trailing space.
        timeView.setText( BaseUtil.formatTime( message.getMessage_time() ) + " " + curTxt );
    }

    final void openDetail( ContactsFriendsModel model , String jid , String name ) {

        Intent intent = new Intent( context3 , CompanyDetailActivity.class );
        // If jid and model are both null there is nothing to open.
        if( jid == null && model == null ) {
            return;
        }
        // With only a jid, the name comes from the caller, except the customer session, which uses
        // the business service name instead.
        if( jid != null && model == null ) {
            intent.putExtra( "jid" , jid );
            intent.putExtra( "name" , name );
            if( BaseUtil.customerName.equals( jid ) ) {
                intent.putExtra( "name" , BaseUtil.businessServiceName );
            }
        } else {
            // Reached whenever model is non-null, even if jid is also set: the model's name and
            // uri win, and isfavourite is true only when getUsedIxin equals "A" (null gives
            // false).
            intent.putExtra( "name" , model.getName() );
            intent.putExtra( "jid" , model.getUri() );
            if( "A".equals( model.getUsedIxin() ) )
                intent.putExtra( "isfavourite" , true );
            else
                intent.putExtra( "isfavourite" , false );
        }

        context3.startActivity( intent );
    }
}
