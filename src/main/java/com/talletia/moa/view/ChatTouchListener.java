/*
 * Opens the snap image viewer when an item is pressed and closes it when the finger lifts. A press
 * posts what 5 to the ChatView handler after 300 ms and starts a BitmapLoadTask for the message,
 * so loading and the long-press check run side by side.
 */
package com.talletia.moa.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talletia.bms.model.Message;
import com.talletia.moa.util.BaseUtil;

class ChatTouchListener implements View.OnTouchListener{

    final ChatView chatView;
    final TouchLayout layout;
    final Message message;

    ChatTouchListener(ChatView chatView, TouchLayout layout, Message message) {
        this.chatView = chatView;
        this.layout = layout;
        this.message = message;
    }

    public boolean onTouch(View v, MotionEvent event) {
        layout.setTouchEnable(true);

        if(event.getAction()==MotionEvent.ACTION_DOWN){
            // A press is taken only while the viewer is hidden and more than 1000 ms after the
            // last accepted press, so a second press 600 ms later is ignored.
            if(chatView.snapLayout.getVisibility()==View.GONE && (System.currentTimeMillis()-chatView.lastTime)>1000){
                chatView.lastTime = System.currentTimeMillis();
                // Cleared so that the delayed what 5 check starts from a pressed state.
                BaseUtil.snapTouchReleased = false;
                android.os.Message msg = chatView.handler.obtainMessage();
                msg.what = 5;
                msg.obj = message;
                chatView.handler.sendMessageDelayed(msg, 300);
                chatView.new BitmapLoadTask(message).execute("");
            }
        }else if(chatView.snapLayout.getVisibility()==View.VISIBLE){
            // Lifting the finger while the viewer is open hides it and leaves full screen; other
            // events do nothing.
            if(event.getAction()==MotionEvent.ACTION_UP){
                chatView.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                chatView.chatProgressBar.setVisibility(View.GONE);
                chatView.snapLayout.setVisibility(View.GONE);
                chatView.loadLayout.setVisibility(View.GONE);
            }

        }
        // Returns false so the event is not consumed and the view's own touch handling still runs.
        return false;
    }
}
