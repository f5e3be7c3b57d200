package com.belrazo.binder.livemeet;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.LiveSessionController;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.conversation.ChatFragment;
import com.belrazo.binder.conversation.ConversationHost;
import com.belrazo.binder.event.DataMessage;
import com.squareup.otto.Subscribe;

/**
 * The meet's chat, shown beside the shared pages: the chat of the meet's live board. Its close
 * button hands the panel back to the meet screen.
 */
public class LiveChatFragment extends ChatFragment implements ConversationHost {

    public interface LiveChatListener {
        void onChatWindowClosed(View chatWindow);
    }

    private LiveChatListener liveChatListener;

    public void setLiveChatListener(LiveChatListener listener) {
        this.liveChatListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setModelDelegate(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close && liveChatListener != null) {
            liveChatListener.onChatWindowClosed(getView());
            return;
        }
        super.onClick(v);
    }

    /** The bus takes the subscribers of the registered object's own class, not of its superclass. */
    @Subscribe
    @Override
    public void onBoardViewEvent(DataMessage msg) {
        super.onBoardViewEvent(msg);
    }

    @Override
    public BoardBase2 getBoardSession() {
        LiveSessionController meet = MeetManager.getMeetModel();
        return meet == null ? null : meet.getLiveModel();
    }

    @Override
    public void setDescription(String description) {
    }

    @Override
    public void openTodo(ResourceItem item) {
    }

    @Override
    public boolean isBoardLoaded() {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void forwardTodo(ResourceItem item) {
    }
}
