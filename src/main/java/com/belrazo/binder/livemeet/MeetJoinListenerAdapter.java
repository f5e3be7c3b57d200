/*
 * Lets startScheduledCall callers receive onMeetStarted when an already running meet is joined
 * instead; join failures are only logged.
 */
package com.belrazo.binder.livemeet;

final class MeetJoinListenerAdapter implements MeetManager.MeetJoinListener {
  final MeetManager.MeetStartListener startListener;

  MeetJoinListenerAdapter(MeetManager.MeetStartListener startListener) {
    this.startListener = startListener;
  }

  @Override
  public void onMeetJoined(String topic, com.belrazo.binder.board.BoardBase2 boardBase2) {
    MeetManager.logMeet("onMeetJoined(), meetId = " + topic);
    if (startListener != null) {
      // Reads the live model from the shared controller rather than using the passed board.
      startListener.onMeetStarted(topic, MeetManager.sInstance.meetModel.getLiveModel());
    }
  }

  @Override
  public void onMeetJoinFailed() {
    MeetManager.logMeet("onMeetJoinFailed()");
  }
}
