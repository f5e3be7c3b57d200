package com.belrazo.binder.livemeet;

import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.conversation.ChatFragment;

/**
 * The meet's chat, shown beside the shared pages; its close button hands the panel back to the
 * meet screen.
 */
public class LiveChatFragment extends ChatFragment {

    public interface LiveChatListener {
        void onChatWindowClosed(View chatWindow);
    }

    private LiveChatListener liveChatListener;

    public void setLiveChatListener(LiveChatListener listener) {
        this.liveChatListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close && liveChatListener != null) {
            liveChatListener.onChatWindowClosed(getView());
            return;
        }
        super.onClick(v);
    }
}
