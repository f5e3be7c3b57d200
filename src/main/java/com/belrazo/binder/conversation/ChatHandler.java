/*
 * Runs three UI jobs for the chat fragment on its message queue: what 0 ticks the voice-recording
 * timer, what 1 ticks audio playback progress, and what 2 finishes a pull-to-refresh by loading
 * more items. Ticks 0 and 1 post themselves again every 200 ms while recording or playback goes
 * on. They touch the shared progress bar and text only when the bar's tag is the feed being
 * recorded or played.
 */
package com.belrazo.binder.conversation;

import android.os.Handler;
import android.os.Message;

import java.text.DecimalFormat;

import com.belrazo.binder.board.FeedItem;

/**
 * A {@link Handler} implementation that updates recording and playback progress and refreshes
 * the chat list.
 *
 */
class ChatHandler extends Handler {
    final ChatFragment fragment;

    ChatHandler(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                // Recording stops at 30 seconds.
                if (fragment.recordingSeconds >= 30.f) {
                    fragment.finishRecording();
                    return;
                }

                if (fragment.isRecording) {
                    if ((FeedItem) fragment.feedProgressBar.getTag() == fragment.recordingFeed) {
                        // Progress is the share of the 30 s limit, so 15.0 s gives 50. Seconds
                        // advance by 0.2 per 200 ms tick, and only while the bar is tagged with
                        // the recording feed.
                        fragment.feedProgressBar.setProgress((int) ((fragment.recordingSeconds * 100) / 30.f));
                        DecimalFormat decimalFormat = new DecimalFormat("00.0");
                        fragment.feedProgressText.setText(decimalFormat.format(fragment.recordingSeconds));
                        fragment.recordingSeconds += 0.2;
                    }
                    sendMessageDelayed(obtainMessage(0), 200);
                }
            }
            break;

            case 1: {
                if (fragment.isMediaPlaying()
                        && (FeedItem) fragment.feedProgressBar.getTag() == fragment.playingFeed) {
                    // Within 400 ms of the end, the bar is set to 100 and the remaining time to
                    // 00.0.
                    if (fragment.mediaPlayer.getDuration() - fragment.mediaPlayer.getCurrentPosition() < 400) { // close to the end: show full progress
                        fragment.feedProgressBar.setProgress(
                                100 * fragment.mediaPlayer.getDuration() / fragment.mediaPlayer.getDuration());
                        DecimalFormat decimalFormat = new DecimalFormat("00.0");
                        fragment.feedProgressText.setText(decimalFormat.format(
                                (fragment.mediaPlayer.getDuration() - fragment.mediaPlayer.getDuration()) / 1000.f));
                    } else {
                        fragment.feedProgressBar.setProgress(
                                100 * fragment.mediaPlayer.getCurrentPosition() / fragment.mediaPlayer.getDuration());
                        DecimalFormat decimalFormat = new DecimalFormat("00.0");
                        fragment.feedProgressText.setText(decimalFormat.format(
                                (fragment.mediaPlayer.getDuration() - fragment.mediaPlayer.getCurrentPosition()) / 1000.f));
                    }
                    sendMessageDelayed(obtainMessage(1), 200);
                }
            }
            break;

            case 2:
                int count = fragment.chatListView.getCount();
                fragment.chatAdapter.loadMore();
                fragment.chatAdapter.notifyDataSetChanged();
                // The new count minus the old one is the number of rows just loaded, so 20 rows
                // before and 30 after selects index 10.
                fragment.chatListView.setSelection(fragment.chatListView.getCount() - count);
                fragment.refreshLayout.setRefreshing(false);
                break;

        }
    }
}
