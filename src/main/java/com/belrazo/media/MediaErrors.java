package com.belrazo.media;

/**
 * Error codes the SDK's services report beside the protocol's ResponseCode.
 */
public final class MediaErrors {
    private MediaErrors() {}

    public enum ErrorCode {
        /** The agent refused the folder passcode; the caller asks for it again. */
        AGENT_ERROR_INVALID_PASSCODE(40301);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
