/*
 * Drives the snap image messages in ChatView from messages posted to this handler, branching on
 * what. ChatTouchListener posts 5 after a press, and 10 marks the image as loaded. Both 5 and 10
 * forward to 20, which shows the image full screen with a 10-second countdown. The countdown
 * listeners post 0, which animates the item out and broadcasts its removal, and 4 closes the
 * viewer with a download-failure toast. State is shared through ChatView fields and the static
 * BaseUtil flags snapTouchReleased, snapImageLoaded and currentMessage, which decide whether a
 * late message still applies.
 */
package com.talletia.moa.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

/**
 * 处理消息
 */
class ChatMessageHandler extends Handler{
    final ChatView chatView;

    ChatMessageHandler(ChatView chatView) {
        this.chatView = chatView;
    }

    public void handleMessage(android.os.Message msg) {
        com.talletia.bms.model.Message chatMessage;
        // A null obj leaves chatMessage null. Case 0 dereferences it, so posts with what 0 must
        // carry a message; case 10 and case 20 only compare it by reference before any use.
        if(msg.obj != null){
            chatMessage = (com.talletia.bms.model.Message) (msg.obj);
        }else{
            chatMessage = null;
        }
        // The removal intent is built for every message but used only in case 0, where
        // AnimationEndListener broadcasts it when the slide-out ends.
        Intent intent = new Intent();
        intent.setAction(ActionConstants.BroadcastActions.SNAP_MESSAGE_REMOVED);
        intent.putExtra("ID", chatMessage);
        switch(msg.what){
            case 0://播放完成状态更新
                // Releases the full-screen image bitmap before the item is removed, skipping a
                // bitmap that is already recycled.
                if(chatView.bitmap!=null && !chatView.bitmap.isRecycled()){
                    chatView.bitmap.recycle();
                }
                // Only an item still registered in messageViews is animated. Because it is deleted
                // first, a repeated what 0 for the same id finds nothing and neither animates nor
                // broadcasts again.
                View view = chatView.messageViews.get(chatMessage.getId());
                if(view != null){
                    chatView.messageViews.delete(chatMessage.getId());
                    // Statues 0 slides out to the left, and any other value slides out to the
                    // right.
                    if(chatMessage.getStatues()==0){
                        chatView.animation = AnimationUtils.loadAnimation(chatView.context, R.anim.snapchat_left_out);
                    }else{
                        chatView.animation = AnimationUtils.loadAnimation(chatView.context, R.anim.snapchat_right_out);
                    }
                    chatView.animation.setAnimationListener(new AnimationEndListener(this, view, intent));
                    view.startAnimation(chatView.animation);
                }
                break;
            case 4://Snap 连接异常

                chatView.snapLayout.setVisibility(View.GONE);
                chatView.chatProgressBar.setVisibility(View.GONE);
                ((Activity) chatView.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                Toast.makeText(chatView.getContext(), R.string.toast_download_failure, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                // This runs 300 ms after the press. If the finger is already up, the press was too
                // short, and a toast asks for a long press.
                if(BaseUtil.snapTouchReleased){
                    Toast.makeText(chatView.context, "请长按进行查看", Toast.LENGTH_SHORT).show();
                }else{
                    // If the image is ready it is shown at once through case 20. Otherwise the
                    // loading layout is shown full screen, and case 20 hides it later.
                    if(BaseUtil.snapImageLoaded){
                        android.os.Message msg3 = chatView.handler.obtainMessage();
                        msg3.what = 20;
                        msg3.obj = msg.obj;
                        chatView.handler.sendMessage(msg3);
                    }else{
                        chatView.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        chatView.loadLayout.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case 10:
                // Marks the image loaded, then shows it only if it belongs to the current message.
                // With no current message the viewer is closed, and with a different current
                // message nothing changes.
                BaseUtil.snapImageLoaded = true;
                if(chatMessage == BaseUtil.currentMessage){
                    android.os.Message msg2 = chatView.handler.obtainMessage();
                    msg2.what = 20;
                    msg2.obj = msg.obj;
                    chatView.handler.sendMessage(msg2);
                }else{
                    if(BaseUtil.currentMessage==null){
                        chatView.chatProgressBar.setVisibility(View.GONE);
                        chatView.snapLayout.setVisibility(View.GONE);
                        ((Activity) chatView.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
                break;
            case 20:
                chatView.loadLayout.setVisibility(View.GONE);
                // The reference check runs again, so an image for a message that is no longer
                // current closes the viewer instead of showing.
                if(BaseUtil.currentMessage != null && BaseUtil.currentMessage == chatMessage) {
                    chatView.snapLayout.setVisibility(View.VISIBLE);
                    ((Activity) chatView.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // Statues 0 messages get the countdown bar; others show the image without it.
                    if(chatMessage.getStatues()!=0){
                        chatView.chatProgressBar.setVisibility(View.GONE);
                    }else{
                        chatView.chatProgressBar.setVisibility(View.VISIBLE);
                        // First view: the click time is stored both in the database and on the
                        // message, and the bar runs about the full 10 s because the elapsed time
                        // is close to zero.
                        if(chatMessage.getClickTime()==null || chatMessage.getClickTime()==0){
                            long currentClickTime = System.currentTimeMillis();
                            ChatDatabaseHelper.getInstance(chatView.context).updateClickTime(chatMessage.getId(), currentClickTime);
                            chatMessage.setClickTime(currentClickTime);
                            //启动倒计时
                            chatView.chatProgressBar.start(10000L - (System.currentTimeMillis()-currentClickTime),
                                    new ReplayProgressListener(this, msg),
                                    chatMessage);
                        }else{
                            // Later views resume with the remaining time, so a click 3500 ms ago
                            // gives a 6500 ms countdown. After 10 s the bar is shown but not
                            // started.
                            if(System.currentTimeMillis()-chatMessage.getClickTime() < 10000L){
                                //启动倒计时
                                chatView.chatProgressBar.start(10000L - (System.currentTimeMillis()-chatMessage.getClickTime()),
                                        new FinishProgressListener(this),
                                        chatMessage);
                            }
                        }
                    }

                    Long currentTime = System.currentTimeMillis();
                    // The auto-delete bar runs for any message whose click time is under 10 s old,
                    // whatever its statues. It counts down the same remaining time and has no
                    // callback.
                    if(chatMessage.getClickTime()!=null && chatMessage.getClickTime()!=0 && currentTime-chatMessage.getClickTime() < 10000L){
                        chatView.autoDelProgress.setVisibility(View.VISIBLE);
                        chatView.autoDelProgress.start(10000L - (currentTime - chatMessage.getClickTime()),
                                null,null);
                    }
                }else{
                    chatView.chatProgressBar.setVisibility(View.GONE);
                    chatView.snapLayout.setVisibility(View.GONE);
                    ((Activity) chatView.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;
            default:
                break;

        }
    }
}
