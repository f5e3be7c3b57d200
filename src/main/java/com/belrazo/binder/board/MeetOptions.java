/*
 * Plain holder of meet settings with public fields; the booleans start false and the strings and
 * board item start null.
 */
package com.belrazo.binder.board;

public class MeetOptions {
    public String sessionId;
    public String sessionName;
    public String sessionTopic;
    public boolean isRecording;
    public boolean isAnnotationEnabled;
    public boolean isPresenter;
    public boolean isHostMuted;
    public boolean isLiveShared;
    public BoardItem currentBoardItem;
}
