/*
 * Row for the user's own outgoing messages: the constructor finds views and sets the bubble
 * background and padding. bind sets progress indicators from the message type, status and progress
 * string, shows the user's avatar, binds the bubble and time, then adjusts loading and error icons
 * by status. Avatar clicks open the user's own detail; error-icon clicks resend through the
 * listener set by setListener. progresReach99 lives on the row, so it carries across binds.
 */
package com.talletia.moa.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.adapter.MessageListAdapter;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.HeadImageLoader;

public class RightChatItem extends ChatItemHolder {

    public ImageView               avatar;
    public TouchLayout            contentLayout;
    private ChatView              msgView;
    private TextView               timeView;

    private View                   progressLoading;

    private View                   errorView;

    private TextView               progressView;

    private TextView               fileProgressView;

    MessageListAdapter.MessageListener listener;

    Context                        context4;

    /**
     * Set true once a type-12 message in status 2 is bound with progress other than "100%"; only
     * the constructor sets it false.
     */
    private boolean                progresReach99;

    public RightChatItem( Context context ) {
        super( context , R.layout.lv_chatting_right_item );

        avatar = (ImageView) itemView.findViewById( R.id.iv_header );
        contentLayout = (TouchLayout) itemView.findViewById( R.id.tl_content );
        msgView = (ChatView) itemView.findViewById( R.id.cv_msg_txt );
        timeView = (TextView) itemView.findViewById( R.id.tv_msg_time );
        progressLoading = itemView.findViewById( R.id.iv_loading );
        errorView = itemView.findViewById( R.id.iv_error );
        contentView = contentLayout;
        progressView = (TextView) itemView.findViewById( R.id.iv_progress );

        fileProgressView = (TextView) itemView.findViewById( R.id.tv_file_progress );
        progresReach99 = false;
        // Background comes from the app context's getMsgBg; the padding below matches bind's
        // default so the row has it before its first bind.
        contentLayout.setBackgroundResource( MOAApp.getMOAContext().getMsgBg() );

        contentLayout.setPadding( BaseUtil.dipToPx( context , 8 ) , BaseUtil.dipToPx( context , 8 ) ,
                BaseUtil.dipToPx( context , 16 ) , BaseUtil.dipToPx( context , 8 ) );

        context4 = context;
    }

    @Override
    public void bind( Message message , int fontSize ) {

        // Type 12 only touches progress views when fileProgressView exists, and shows them only in
        // status 2.
        if( message.getMsgType() == 12 ) {
            if( fileProgressView != null ) {
                if( message.getStatues() == 2 ) {
                    // Example: the row showed "45%", then a bind with "100%" while status is still
                    // 2 rewrites the message's own progress to "99%" and shows it; if the flag is
                    // false, a "100%" bind leaves the views as they were.
                    if( message.getProgress().equals( "100%" ) ) {
                        if( progresReach99 ) {
                            message.setProgress( "99%" );
                            fileProgressView.setVisibility( View.VISIBLE );
                            fileProgressView.setText( message.getProgress() );
                        }
                    } else {
                        progresReach99 = true;
                        progressLoading.setVisibility( View.INVISIBLE );
                        progressView.setVisibility( View.INVISIBLE );
                        fileProgressView.setVisibility( View.VISIBLE );
                        fileProgressView.setText( message.getProgress() );
                    }
                } else {
                    // Any status other than 2 hides all three progress views.
                    fileProgressView.setVisibility( View.GONE );
                    progressLoading.setVisibility( View.INVISIBLE );
                    progressView.setVisibility( View.INVISIBLE );
                }
            }
        } else {
            // Other types: "100%" hides every indicator; any other value shows the spinner and the
            // percentage text.
            if( message.getProgress().equals( "100%" ) ) {
                progressLoading.setVisibility( View.INVISIBLE );
                progressView.setVisibility( View.INVISIBLE );
                fileProgressView.setVisibility( View.GONE );
            } else {
                // 解决进度条显示在图片下面的问题
                progressView.bringToFront();
                fileProgressView.setVisibility( View.GONE );
                progressView.setVisibility( View.VISIBLE );
                progressLoading.setVisibility( View.VISIBLE );
                progressView.setText( message.getProgress() );
            }
        }
        UserInfo.getInstance().getLocalHeadPath();
        // The avatar always uses the logged-in user's jid, not any message field.
        String jid = UserInfo.getInstance().getUserjid();

        HeadImageLoader.displayBigHead( jid , avatar , context4 );

        // Same rule as incoming rows but mirrored: 8dp left, 16dp right, 8dp top and bottom.
        if( message.getMsgType() == 3 && message.getAuto_del() != 2 ) {
            contentLayout.setPadding( BaseUtil.dipToPx( context4 , 0 ) , BaseUtil.dipToPx( context4 , 0 ) ,
                    BaseUtil.dipToPx( context4 , 0 ) , BaseUtil.dipToPx( context4 , 0 ) );
        } else {
            contentLayout.setPadding( BaseUtil.dipToPx( context4 , 8 ) , BaseUtil.dipToPx( context4 , 8 ) ,
                    BaseUtil.dipToPx( context4 , 16 ) , BaseUtil.dipToPx( context4 , 8 ) );
        }

        String curTxt = msgView.bindMessage( message , contentLayout );
        msgView.setTextSize( fontSize );
        timeView.setText( BaseUtil.formatTime( message.getMessage_time() ) + " " + curTxt );

        // Runs after the progress block, so it can override visibility set there. Example: type
        // 12, status 2, "100%" hides the spinner and shows the error icon. Status 1 only hides the
        // error; status 3 hides spinner and percentage and shows the error; other statuses change
        // nothing here.
        switch( message.getStatues() ) {
            case 2:
                if( message.getMsgType() == 12 ) {
                    progressLoading.setVisibility( View.INVISIBLE );
                    if( message.getProgress().equals( "100%" ) ) {
                        errorView.setVisibility( View.VISIBLE );
                    } else {
                        errorView.setVisibility( View.GONE );
                    }
                } else {
                    progressLoading.setVisibility( View.VISIBLE );
                    errorView.setVisibility( View.GONE );
                }
                break;

            case 1:
                errorView.setVisibility( View.GONE );
                break;

            case 3:
                progressLoading.setVisibility( View.INVISIBLE );
                progressView.setVisibility( View.INVISIBLE );
                errorView.setVisibility( View.VISIBLE );
                break;
        }

        avatar.setOnClickListener( new OpenCompanyClickListener(this) );

        // A new listener on each bind so a resend targets the message currently bound.
        errorView.setOnClickListener( new ResendClickListener(this , message) );
    }

    /**
     * May stay null; ResendClickListener checks for that before calling resend.
     */
    public void setListener( MessageListAdapter.MessageListener listener ) {

        this.listener = listener;
    }
}
