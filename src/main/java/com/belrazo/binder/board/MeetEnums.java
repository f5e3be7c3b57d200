/*
 * Holds two state enums: an initialisation progression, and an audio conference status that
 * carries an int code.
 */
package com.belrazo.binder.board;

public class MeetEnums {

    public enum InitStatus {
        NotInit,
        Initializing,
        InProgress
    }

    public enum AudioConfStatus {
        kAudioConfStatusNone(0),
        kAudioConfStatusOnlined(1),
        kAudioConfStatusOfflined(2),
        kAudioConfStatusMuted(3),
        kTelephonyConfStatusOnlined(4);

        /**
         * Each code equals the constant's ordinal, 0 through 4.
         */
        public int value;

        AudioConfStatus(int value) {
            this.value = value;
        }
    }
}
