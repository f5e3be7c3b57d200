package com.belrazo.media;

/**
 * Meeting data shown around a live meet.
 */
public final class MeetingData {
    private MeetingData() {}

    /** A dial-in telephone number of a meeting and the place it serves. */
    public static final class DialInNumber {
        private final String location;
        private final String number;

        public DialInNumber(String location, String number) {
            this.location = location;
            this.number = number;
        }

        public String getLocation() {
            return location;
        }

        public String getNumber() {
            return number;
        }
    }
}
