package com.belrazo.binder.conversation;

import android.media.MediaPlayer;

import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.chat.ChatAdapter;

/**
 * A {@link MediaPlayer.OnCompletionListener} implementation to handle behaviour of audio playback
 * is finished.
 */
class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final ChatFragment fragment;
    final FeedItem feedItem;

    AudioCompletionListener(ChatFragment fragment, FeedItem feedItem) {
        this.fragment = fragment;
        this.feedItem = feedItem;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The player is reset before the feed's state is cleared and the progress message is
        // removed, so no stale tick runs once playback has stopped.
        mediaPlayer.reset();
        // update UI to normal state
        fragment.setFeedState(feedItem, ChatAdapter.PlaybackState.NORMAL);
        fragment.playingFeed = null;
        fragment.handler.removeMessages(1);
        // Called again with the same feed after playingFeed is cleared.
        fragment.playFeedAudio(feedItem);
    }
}
