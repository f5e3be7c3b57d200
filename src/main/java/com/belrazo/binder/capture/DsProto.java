/*
 * Encodes and decodes a tree of protobuf-lite messages rooted at DsMessage, which carries two enum
 * codes, two byte-string fields, repeated cache batches and stats reports, and optional
 * share-state, session and data-chunk sub-messages that nest regions, time ranges, positions and
 * cache items. Each message parses itself in a private constructor called by its static PARSER,
 * marks the singular fields it saw in a presence bitmask, and writes only those back, in ascending
 * field number, after memoizing its size. Builders gather values under their own bitmask, and
 * buildPartial hands them to a new message and freezes any list the two then share. The enums map
 * constants to fixed wire numbers.
 */
package com.belrazo.binder.capture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only nested message, builder and enum types; the outer class itself keeps no state, and
 * the nested types reach each other directly, for example ShareState parsing Region2 and
 * SessionInfo through their PARSER fields.
 */
public final class DsProto {
    /**
     * Marker interface shared by ShareState and its Builder; it declares no accessors, so getters
     * and setters exist only on the concrete classes.
     */
    public interface ShareStateOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * Message with an int64 version (field 10), a Region2 (field 20), an int64 timestamp (field
     * 30) and any number of SessionInfo entries (field 40). Presence bits 1, 2 and 4 cover the
     * three singular fields; the repeated field has no bit and counts as present when its list is
     * non-empty.
     */
    public static final class ShareState extends com.google.protobuf.GeneratedMessageLite implements ShareStateOrBuilder {
        /**
         * Every parse, whether from Builder.mergeFrom or from DsMessage reading its field 60, goes
         * through here and builds a fresh ShareState with the stream constructor. parsePartialFrom
         * does not check isInitialized, so the result is handed back as read.
         */
        public static com.google.protobuf.Parser<ShareState> PARSER = new com.google.protobuf.AbstractParser<ShareState>() {
            @Override
            public ShareState parsePartialFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return new ShareState(input, extensionRegistry);
            }
        };
        /**
         * Made with the no-init constructor and filled by the static block below.
         * getDefaultInstance returns this one object, and Builder.mergeFrom and
         * DsMessage.Builder.mergeShareState compare against it by identity to skip work.
         */
        private static final ShareState defaultInstance = new ShareState(true);
        /**
         * Three-state cache for isInitialized: -1 means not yet asked, 1 means true. No field is
         * required, so the value 0 is never stored.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * Holds -1 until getSerializedSize runs once; after that the stored byte count is reused,
         * which is sound because nothing in the message changes once it is built.
         */
        private int memoizedSerializedSize = -1;
        /**
         * Starts as the shared immutable empty list; the parse constructor swaps in its own
         * ArrayList on the first field-40 record and wraps it unmodifiable before the constructor
         * returns.
         */
        private List<SessionInfo> sessions_;
        /**
         * Bit 1 marks version, bit 2 region and bit 4 timestamp. The builder also uses bit 8, but
         * only to track whether its sessions list is private and mutable; that bit is never copied
         * into a message.
         */
        private int bitField0_;
        private long version_;
        private Region2 region_;
        private long timestamp_;

        static {
            // Runs after the defaultInstance initializer above, because static initializers run in
            // source order; without it the default instance would hand out null for region_ and
            // sessions_.
            defaultInstance.initFields();
        }

        /**
         * Used only by Builder.buildPartial, which then assigns every field and the presence bits
         * itself; until then the fields hold Java defaults.
         */
        private ShareState(com.google.protobuf.GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        /**
         * The flag is ignored; this constructor only exists so the default instance can be made
         * without a stream, and it leaves the fields for the static block to fill.
         */
        private ShareState(boolean noInit) {}

        public static ShareState getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public ShareState getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public com.google.protobuf.Parser<ShareState> getParserForType() {
            return PARSER;
        }

        /**
         * Reads one tag at a time and dispatches on its full value, which is the field number
         * times eight plus the wire type. initFields runs first so fields absent from the input
         * keep their defaults instead of null.
         */
        private ShareState(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            initFields();
            boolean done = false;
            // Local flag word: bit 8 set means sessions_ has been replaced by a private ArrayList
            // during this parse and must be wrapped unmodifiable before the message escapes.
            int mutableBitField0 = 0;
            // Reads fields until the end tag or a field the base class refuses.
            while (true) {
                if (done) {
                    // Wraps the list only if a field-40 record was seen; otherwise sessions_ is
                    // still the immutable empty list from initFields and needs no wrapping.
                    if ((mutableBitField0 & 8) == 8) {
                        sessions_ = Collections.unmodifiableList(sessions_);
                    }
                    makeExtensionsImmutable();
                    return;
                }
                try {
                    try {
                        // readTag returns 0 once the input is exhausted, which is how a message
                        // with no more fields ends; an empty input ends the loop at once with no
                        // bits set.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                continue;
                            // Tag 80 is field 10 with wire type 0 (10 * 8 + 0), a varint read as a
                            // signed 64-bit value.
                            case 80:
                                bitField0_ |= 1;
                                version_ = input.readInt64();
                                continue;
                            // Tag 162 is field 20 with wire type 2 (20 * 8 + 2), a length-prefixed
                            // sub-message. If region_ was already read earlier in the same input,
                            // the new copy is merged into it, so for example x from the first
                            // record survives when the second one sets only y.
                            case 162:
                                {
                                    Region2.Builder subBuilder;
                                    if ((bitField0_ & 2) == 2) {
                                        subBuilder = region_.toBuilder();
                                    } else {
                                        subBuilder = null;
                                    }
                                    // readMessage reads the length prefix and parses exactly that
                                    // many bytes with Region2's parser, so unknown bytes inside
                                    // the sub-message cannot spill into this loop.
                                    region_ = input.readMessage(Region2.PARSER, extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(region_);
                                        region_ = subBuilder.buildPartial();
                                    }
                                    bitField0_ |= 2;
                                    continue;
                                }
                            // Tag 240 is field 30 with wire type 0 (30 * 8 + 0).
                            case 240:
                                bitField0_ |= 4;
                                timestamp_ = input.readInt64();
                                continue;
                            // Tag 322 is field 40 with wire type 2 (40 * 8 + 2); each occurrence
                            // appends one SessionInfo, in input order, so duplicates are kept.
                            case 322:
                                {
                                    // The first field-40 record replaces the immutable empty list,
                                    // since Collections.emptyList throws on add; later records
                                    // reuse the same ArrayList.
                                    if ((mutableBitField0 & 8) != 8) {
                                        sessions_ = new ArrayList<>();
                                        mutableBitField0 |= 8;
                                    }
                                    sessions_.add(input.readMessage(SessionInfo.PARSER, extensionRegistry));
                                    continue;
                                }
                            default:
                                // Any tag not listed above goes to the base class. When it returns
                                // false the loop stops as if tag 0 had been read; otherwise the
                                // field is consumed and reading goes on.
                                if (!parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true;
                                }
                                continue;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // Attaches the partly filled message so a caller can recover the fields
                        // read before the failure through getUnfinishedMessage.
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        // Plain I/O failures are rewrapped as InvalidProtocolBufferException so
                        // callers only deal with one exception type, again carrying the partial
                        // message.
                        throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    // Runs on every failure path, including the ones just rethrown above, so the
                    // partial message attached to the exception never exposes a mutable sessions
                    // list.
                    if ((mutableBitField0 & 8) == 8) {
                        sessions_ = Collections.unmodifiableList(sessions_);
                    }
                    makeExtensionsImmutable();
                    throw e;
                }
            }
        }

        public boolean hasVersion() {
            return (bitField0_ & 1) == 1;
        }

        public long getVersion() {
            return version_;
        }

        public boolean hasRegion() {
            return (bitField0_ & 2) == 2;
        }

        public Region2 getRegion() {
            return region_;
        }

        public boolean hasTimestamp() {
            return (bitField0_ & 4) == 4;
        }

        public long getTimestamp() {
            return timestamp_;
        }

        /**
         * Returns 0 for a message with no field-40 records, since sessions_ is then the empty list
         * rather than null.
         */
        public int getSessionsCount() {
            return sessions_.size();
        }

        /**
         * Index must be between 0 and getSessionsCount() - 1; otherwise the list throws
         * IndexOutOfBoundsException.
         */
        public SessionInfo getSessions(int index) {
            return sessions_.get(index);
        }

        /**
         * Sets the values that absent fields report. Presence bits are not touched, so getRegion
         * returns the default Region2 even while hasRegion is false.
         */
        private void initFields() {
            version_ = 0L;
            region_ = Region2.getDefaultInstance();
            timestamp_ = 0L;
            sessions_ = Collections.emptyList();
        }

        /**
         * Answers true and caches the answer, since no field of this message is required.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
            // Called first so this message's size, and through computeMessageSize every nested
            // one, is memoized before any byte is written; writeMessage then reuses those sizes
            // for the length prefixes.
            getSerializedSize();
            if ((bitField0_ & 1) == 1) {
                output.writeInt64(10, version_);
            }
            if ((bitField0_ & 2) == 2) {
                output.writeMessage(20, region_);
            }
            if ((bitField0_ & 4) == 4) {
                output.writeInt64(30, timestamp_);
            }
            // Sessions are written after all singular fields, one field-40 record per entry in
            // list order, so parsing the output rebuilds the same list.
            for (int i = 0; i < sessions_.size(); i++) {
                output.writeMessage(40, sessions_.get(i));
            }
        }

        @Override
        public int getSerializedSize() {
            // Sums the bytes of each present field. For example, with only version = 5 set: the
            // tag for field 10 (80) fits one varint byte and the value one more, giving 2; adding
            // timestamp = 100 adds a two-byte tag (240) and one value byte, giving 5.
            int size = memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if ((bitField0_ & 1) == 1) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(10, version_);
                }
                if ((bitField0_ & 2) == 2) {
                    size += com.google.protobuf.CodedOutputStream.computeMessageSize(20, region_);
                }
                if ((bitField0_ & 4) == 4) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(30, timestamp_);
                }
                // Each session adds its tag, a varint length prefix and its own serialized size,
                // matching what writeTo emits for field 40.
                for (int i = 0; i < sessions_.size(); i++) {
                    size += com.google.protobuf.CodedOutputStream.computeMessageSize(40, sessions_.get(i));
                }
                memoizedSerializedSize = size;
            }
            return size;
        }

        /**
         * Starts from an empty builder whose fields hold the same defaults as initFields.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies only the fields present in the prototype; for the default instance mergeFrom
         * returns at once, leaving a fresh builder.
         */
        public static Builder newBuilder(ShareState prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builder bits: 1 version, 2 region, 4 timestamp, and 8 meaning sessions_ is a private
         * ArrayList that may be changed in place. When bit 8 is clear the list may be shared with
         * a built message or a merged one and must be copied before any add.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<ShareState, Builder> implements ShareStateOrBuilder {
            private int bitField0_;
            private long version_;
            private long timestamp_;
            private Region2 region_ = Region2.getDefaultInstance();
            /**
             * May be the immutable empty list, another message's unmodifiable list adopted by
             * mergeFrom, or this builder's own ArrayList when bit 8 is set.
             */
            private List<SessionInfo> sessions_ = Collections.emptyList();

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
                return new Builder();
            }

            @Override
            public ShareState getDefaultInstanceForType() {
                return ShareState.getDefaultInstance();
            }

            /**
             * Parses a whole ShareState from the stream and merges it into this builder. The merge
             * sits in finally so fields read before a parse error are still kept when the
             * exception propagates.
             */
            @Override
            public Builder mergeFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
                ShareState parsed = null;
                try {
                    parsed = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    // Recovers the partial message attached by the parse constructor, so the
                    // finally block can merge it before the exception is rethrown.
                    parsed = (ShareState) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            /**
             * Resets every field to its default and clears all four bits, including bit 8, so the
             * next addSessions starts a new private list instead of touching the old one.
             */
            public Builder clear() {
                super.clear();
                version_ = 0L;
                bitField0_ &= ~1;
                region_ = Region2.getDefaultInstance();
                bitField0_ &= ~2;
                timestamp_ = 0L;
                bitField0_ &= ~4;
                sessions_ = Collections.emptyList();
                bitField0_ &= ~8;
                return this;
            }

            /**
             * Builds a partial message and merges it into a new builder. As a side effect this
             * builder's sessions list is frozen and bit 8 cleared, so its next add copies the list
             * first.
             */
            public Builder copy() {
                return create().mergeFrom(buildPartial());
            }

            /**
             * isInitialized always returns true for this message, so build never throws here and
             * returns the same object buildPartial would.
             */
            public ShareState build() {
                ShareState result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies presence bits 1, 2 and 4 one by one and assigns every value field, present or
             * not. The message gets no bit for sessions; its presence is the list being non-empty.
             */
            public ShareState buildPartial() {
                ShareState result = new ShareState(this);
                int fromBitField0 = bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 |= 1;
                }
                result.version_ = version_;
                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                }
                result.region_ = region_;
                if ((fromBitField0 & 4) == 4) {
                    toBitField0 |= 4;
                }
                result.timestamp_ = timestamp_;
                // If the builder owns a mutable list, it is wrapped unmodifiable and bit 8
                // cleared, so the message and builder share one list that neither can change; a
                // later addSessions copies it first, keeping the built message and its memoized
                // size stable.
                if ((bitField0_ & 8) == 8) {
                    sessions_ = Collections.unmodifiableList(sessions_);
                    bitField0_ &= ~8;
                }
                result.sessions_ = sessions_;
                result.bitField0_ = toBitField0;
                return result;
            }

            /**
             * Singular fields present in other overwrite this builder's values, except region,
             * which is merged field by field. Sessions are appended after the ones already here.
             * Passing the default instance changes nothing.
             */
            public Builder mergeFrom(ShareState other) {
                if (other != ShareState.getDefaultInstance()) {
                    if (other.hasVersion()) {
                        setVersion(other.getVersion());
                    }
                    if (other.hasRegion()) {
                        mergeRegion(other.getRegion());
                    }
                    if (other.hasTimestamp()) {
                        setTimestamp(other.getTimestamp());
                    }
                    // An empty builder list simply adopts other's unmodifiable list without
                    // copying, and bit 8 is cleared so a later add copies it; a non-empty one is
                    // made mutable and the new entries appended, for example 2 existing plus 3
                    // incoming gives 5.
                    if (!other.sessions_.isEmpty()) {
                        if (sessions_.isEmpty()) {
                            sessions_ = other.sessions_;
                            bitField0_ &= ~8;
                        } else {
                            ensureSessionsIsMutable();
                            sessions_.addAll(other.sessions_);
                        }
                    }
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            public Builder setVersion(long value) {
                bitField0_ |= 1;
                version_ = value;
                return this;
            }

            /**
             * Rejects null with NullPointerException and replaces any region already set, without
             * merging.
             */
            public Builder setRegion(Region2 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                region_ = value;
                bitField0_ |= 2;
                return this;
            }

            /**
             * If a non-default region is already present, the two are merged: for example an
             * existing region with x = 5 and width = 100 merged with one that sets only y = 7
             * yields x = 5, y = 7, width = 100. Otherwise value is taken as is.
             */
            public Builder mergeRegion(Region2 value) {
                if ((bitField0_ & 2) == 2 && region_ != Region2.getDefaultInstance()) {
                    region_ = Region2.newBuilder(region_).mergeFrom(value).buildPartial();
                } else {
                    region_ = value;
                }
                bitField0_ |= 2;
                return this;
            }

            public Builder setTimestamp(long value) {
                bitField0_ |= 4;
                timestamp_ = value;
                return this;
            }

            /**
             * Copies the current list into a fresh ArrayList only when bit 8 is clear, that is
             * when the list may be shared or immutable; once copied, later adds go straight into
             * it.
             */
            private void ensureSessionsIsMutable() {
                if ((bitField0_ & 8) != 8) {
                    sessions_ = new ArrayList<>(sessions_);
                    bitField0_ |= 8;
                }
            }

            /**
             * Rejects null, then appends at the end of the list; duplicates are kept.
             */
            public Builder addSessions(SessionInfo value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSessionsIsMutable();
                sessions_.add(value);
                return this;
            }
        }
    }

    /**
     * Marker interface for SessionInfo and its Builder; it declares no accessors.
     */
    public interface SessionInfoOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * Message with an int64 sessionId (field 10), a token (field 20, length-prefixed bytes), a
     * Region2 (field 30), and int64 offsetX (field 40) and offsetY (field 50). Presence bits run
     * 1, 2, 4, 8 and 0x10 in that order; there are no repeated fields.
     */
    public static final class SessionInfo extends com.google.protobuf.GeneratedMessageLite implements SessionInfoOrBuilder {
        /**
         * ShareState's parse constructor calls this for every field-40 record, and
         * Builder.mergeFrom uses it to read a SessionInfo on its own.
         */
        public static com.google.protobuf.Parser<SessionInfo> PARSER = new com.google.protobuf.AbstractParser<SessionInfo>() {
            @Override
            public SessionInfo parsePartialFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return new SessionInfo(input, extensionRegistry);
            }
        };
        /**
         * Filled by the static block; getRegion on it returns the default Region2 and getToken
         * returns an empty string.
         */
        private static final SessionInfo defaultInstance = new SessionInfo(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        private int bitField0_;
        private long sessionId_;
        /**
         * Holds either a ByteString, as read from the wire or after getTokenBytes, or a String, as
         * set through the builder or after getToken decodes valid UTF-8. The accessors below
         * switch it between the two forms.
         */
        private Object token_;
        private Region2 region_;
        private long offsetX_;
        private long offsetY_;

        static {
            defaultInstance.initFields();
        }

        private SessionInfo(com.google.protobuf.GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        private SessionInfo(boolean noInit) {}

        public static SessionInfo getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public SessionInfo getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public com.google.protobuf.Parser<SessionInfo> getParserForType() {
            return PARSER;
        }

        /**
         * Same tag loop as ShareState's but with no repeated field, so there is no list to freeze
         * on either exit path.
         */
        private SessionInfo(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            initFields();
            boolean done = false;
            while (true) {
                if (done) {
                    makeExtensionsImmutable();
                    return;
                }
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                continue;
                            // Tag 80 is field 10, wire type 0.
                            case 80:
                                bitField0_ |= 1;
                                sessionId_ = input.readInt64();
                                continue;
                            // Tag 162 is field 20, wire type 2. The bytes are stored raw; UTF-8 is
                            // only checked later, when getToken decodes them.
                            case 162:
                                bitField0_ |= 2;
                                token_ = input.readBytes();
                                continue;
                            // Tag 242 is field 30, wire type 2 (30 * 8 + 2). A second region
                            // record in the same input is merged into the first rather than
                            // replacing it.
                            case 242:
                                {
                                    Region2.Builder subBuilder;
                                    if ((bitField0_ & 4) == 4) {
                                        subBuilder = region_.toBuilder();
                                    } else {
                                        subBuilder = null;
                                    }
                                    region_ = input.readMessage(Region2.PARSER, extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(region_);
                                        region_ = subBuilder.buildPartial();
                                    }
                                    bitField0_ |= 4;
                                    continue;
                                }
                            // Tag 320 is field 40, wire type 0 (40 * 8 + 0).
                            case 320:
                                bitField0_ |= 8;
                                offsetX_ = input.readInt64();
                                continue;
                            // Tag 400 is field 50, wire type 0 (50 * 8 + 0).
                            case 400:
                                bitField0_ |= 0x10;
                                offsetY_ = input.readInt64();
                                continue;
                            default:
                                if (!parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true;
                                }
                                continue;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    makeExtensionsImmutable();
                    throw e;
                }
            }
        }

        public boolean hasSessionId() {
            return (bitField0_ & 1) == 1;
        }

        public long getSessionId() {
            return sessionId_;
        }

        public boolean hasToken() {
            return (bitField0_ & 2) == 2;
        }

        /**
         * Decodes the stored bytes as UTF-8 on each call until a valid decode has been cached.
         * Invalid bytes still yield a string, with replacement characters, but the raw bytes stay
         * stored so writeTo sends back exactly what was read.
         */
        public String getToken() {
            Object ref = token_;
            String s;
            if (ref instanceof String) {
                s = (String) ref;
            } else {
                com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
                s = bs.toStringUtf8();
                // Cache the decoded string only when the bytes are valid UTF-8.
                if (bs.isValidUtf8()) {
                    token_ = s;
                }
            }
            return s;
        }

        /**
         * A String is encoded as UTF-8 and the ByteString cached in its place, so repeated size
         * and write calls do not encode it again.
         */
        public com.google.protobuf.ByteString getTokenBytes() {
            Object ref = token_;
            com.google.protobuf.ByteString b;
            if (ref instanceof String) {
                b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                token_ = b;
            } else {
                b = (com.google.protobuf.ByteString) ref;
            }
            return b;
        }

        public boolean hasRegion() {
            return (bitField0_ & 4) == 4;
        }

        public Region2 getRegion() {
            return region_;
        }

        public boolean hasOffsetX() {
            return (bitField0_ & 8) == 8;
        }

        public long getOffsetX() {
            return offsetX_;
        }

        public boolean hasOffsetY() {
            // 0x10 and 16 are the same value; the check tests the fifth presence bit, for offsetY.
            return (bitField0_ & 0x10) == 16;
        }

        public long getOffsetY() {
            return offsetY_;
        }

        private void initFields() {
            sessionId_ = 0L;
            // The empty string makes getToken return "" and getTokenBytes an empty ByteString when
            // no token was read or set.
            token_ = "";
            region_ = Region2.getDefaultInstance();
            offsetX_ = 0L;
            offsetY_ = 0L;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
            // Memoizes sizes first, then writes fields in ascending number: sessionId, token,
            // region, offsetX, offsetY, each only when its bit is set.
            getSerializedSize();
            if ((bitField0_ & 1) == 1) {
                output.writeInt64(10, sessionId_);
            }
            if ((bitField0_ & 2) == 2) {
                // Goes through getTokenBytes, so a String token is converted and cached as a
                // ByteString here as a side effect.
                output.writeBytes(20, getTokenBytes());
            }
            if ((bitField0_ & 4) == 4) {
                output.writeMessage(30, region_);
            }
            if ((bitField0_ & 8) == 8) {
                output.writeInt64(40, offsetX_);
            }
            if ((bitField0_ & 0x10) == 16) {
                output.writeInt64(50, offsetY_);
            }
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if ((bitField0_ & 1) == 1) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(10, sessionId_);
                }
                if ((bitField0_ & 2) == 2) {
                    // The token size is the tag (two bytes for field 20), a varint length and the
                    // UTF-8 byte count; for example a 3-byte token costs 2 + 1 + 3 = 6.
                    size += com.google.protobuf.CodedOutputStream.computeBytesSize(20, getTokenBytes());
                }
                if ((bitField0_ & 4) == 4) {
                    size += com.google.protobuf.CodedOutputStream.computeMessageSize(30, region_);
                }
                if ((bitField0_ & 8) == 8) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(40, offsetX_);
                }
                if ((bitField0_ & 0x10) == 16) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(50, offsetY_);
                }
                memoizedSerializedSize = size;
            }
            return size;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * SessionInfo has no static newBuilder(prototype), so this merges directly into a fresh
         * builder; the result copies only the present fields.
         */
        public Builder toBuilder() {
            return newBuilder().mergeFrom(this);
        }

        /**
         * Builder bits match the message's: 1 sessionId, 2 token, 4 region, 8 offsetX, 0x10
         * offsetY. With no repeated field there is no mutability bit.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<SessionInfo, Builder> implements SessionInfoOrBuilder {
            private int bitField0_;
            private long sessionId_;
            private long offsetX_;
            private long offsetY_;
            private Object token_ = "";
            private Region2 region_ = Region2.getDefaultInstance();

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
                return new Builder();
            }

            @Override
            public SessionInfo getDefaultInstanceForType() {
                return SessionInfo.getDefaultInstance();
            }

            @Override
            public Builder mergeFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
                SessionInfo parsed = null;
                try {
                    parsed = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    parsed = (SessionInfo) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            public Builder clear() {
                super.clear();
                sessionId_ = 0L;
                bitField0_ &= ~1;
                token_ = "";
                bitField0_ &= ~2;
                region_ = Region2.getDefaultInstance();
                bitField0_ &= ~4;
                offsetX_ = 0L;
                bitField0_ &= ~8;
                offsetY_ = 0L;
                bitField0_ &= ~0x10;
                return this;
            }

            public Builder copy() {
                return create().mergeFrom(buildPartial());
            }

            public SessionInfo build() {
                SessionInfo result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public SessionInfo buildPartial() {
                SessionInfo result = new SessionInfo(this);
                int fromBitField0 = bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 |= 1;
                }
                result.sessionId_ = sessionId_;
                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                }
                result.token_ = token_;
                if ((fromBitField0 & 4) == 4) {
                    toBitField0 |= 4;
                }
                result.region_ = region_;
                if ((fromBitField0 & 8) == 8) {
                    toBitField0 |= 8;
                }
                result.offsetX_ = offsetX_;
                if ((fromBitField0 & 0x10) == 16) {
                    toBitField0 |= 0x10;
                }
                result.offsetY_ = offsetY_;
                result.bitField0_ = toBitField0;
                return result;
            }

            /**
             * Fields present in other overwrite this builder's, region is merged, and the token
             * reference is copied in whichever form, String or ByteString, other currently holds,
             * so no decoding or encoding happens here.
             */
            public Builder mergeFrom(SessionInfo other) {
                if (other != SessionInfo.getDefaultInstance()) {
                    if (other.hasSessionId()) {
                        setSessionId(other.getSessionId());
                    }
                    if (other.hasToken()) {
                        bitField0_ |= 2;
                        token_ = other.token_;
                    }
                    if (other.hasRegion()) {
                        mergeRegion(other.getRegion());
                    }
                    if (other.hasOffsetX()) {
                        setOffsetX(other.getOffsetX());
                    }
                    if (other.hasOffsetY()) {
                        setOffsetY(other.getOffsetY());
                    }
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            public Builder setSessionId(long value) {
                bitField0_ |= 1;
                sessionId_ = value;
                return this;
            }

            /**
             * Rejects null; the String is stored as given and only encoded to UTF-8 when the built
             * message is sized or written.
             */
            public Builder setToken(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 2;
                token_ = value;
                return this;
            }

            public Builder setRegion(Region2 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                region_ = value;
                bitField0_ |= 4;
                return this;
            }

            /**
             * Merges field by field into a non-default region already present, so for example an
             * existing x = 1 survives an incoming region that sets only width; otherwise value
             * replaces the current one.
             */
            public Builder mergeRegion(Region2 value) {
                if ((bitField0_ & 4) == 4 && region_ != Region2.getDefaultInstance()) {
                    region_ = Region2.newBuilder(region_).mergeFrom(value).buildPartial();
                } else {
                    region_ = value;
                }
                bitField0_ |= 4;
                return this;
            }

            public Builder setOffsetX(long value) {
                bitField0_ |= 8;
                offsetX_ = value;
                return this;
            }

            public Builder setOffsetY(long value) {
                bitField0_ |= 0x10;
                offsetY_ = value;
                return this;
            }
        }
    }

    /**
     * Marker interface for Session and its Builder; it declares no accessors.
     */
    public interface SessionOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * Message with an int64 id (field 10), a TimeRange (field 20), a Region2 (field 30), and int64
     * width (field 40) and height (field 50), under presence bits 1, 2, 4, 8 and 0x10.
     */
    public static final class Session extends com.google.protobuf.GeneratedMessageLite implements SessionOrBuilder {
        /**
         * DsMessage's parse constructor calls this for its field 70, and Builder.mergeFrom for a
         * standalone Session.
         */
        public static com.google.protobuf.Parser<Session> PARSER = new com.google.protobuf.AbstractParser<Session>() {
            @Override
            public Session parsePartialFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return new Session(input, extensionRegistry);
            }
        };
        /**
         * Filled by the static block, so getTimeRange and getRegion on it return the default
         * sub-messages rather than null.
         */
        private static final Session defaultInstance = new Session(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        private int bitField0_;
        private long id_;
        private TimeRange timeRange_;
        private Region2 region_;
        private long width_;
        private long height_;

        static {
            defaultInstance.initFields();
        }

        private Session(com.google.protobuf.GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        private Session(boolean noInit) {}

        public static Session getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public Session getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public com.google.protobuf.Parser<Session> getParserForType() {
            return PARSER;
        }

        /**
         * Tag loop with two sub-message fields and no repeated one; both sub-messages are merged,
         * not replaced, when their field occurs more than once.
         */
        private Session(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            initFields();
            boolean done = false;
            while (true) {
                if (done) {
                    makeExtensionsImmutable();
                    return;
                }
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                continue;
                            case 80:
                                bitField0_ |= 1;
                                id_ = input.readInt64();
                                continue;
                            // Tag 162 is field 20, wire type 2. If a time range was already read,
                            // the new one is merged into it, so a first record with start only and
                            // a second with end only give a range with both.
                            case 162:
                                {
                                    TimeRange.Builder subBuilder;
                                    if ((bitField0_ & 2) == 2) {
                                        subBuilder = timeRange_.toBuilder();
                                    } else {
                                        subBuilder = null;
                                    }
                                    timeRange_ = input.readMessage(TimeRange.PARSER, extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(timeRange_);
                                        timeRange_ = subBuilder.buildPartial();
                                    }
                                    bitField0_ |= 2;
                                    continue;
                                }
                            // Tag 242 is field 30, wire type 2; repeated region records merge the
                            // same way as the time range above.
                            case 242:
                                {
                                    Region2.Builder subBuilder;
                                    if ((bitField0_ & 4) == 4) {
                                        subBuilder = region_.toBuilder();
                                    } else {
                                        subBuilder = null;
                                    }
                                    region_ = input.readMessage(Region2.PARSER, extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(region_);
                                        region_ = subBuilder.buildPartial();
                                    }
                                    bitField0_ |= 4;
                                    continue;
                                }
                            // Tag 320 is field 40 (width), wire type 0.
                            case 320:
                                bitField0_ |= 8;
                                width_ = input.readInt64();
                                continue;
                            // Tag 400 is field 50 (height), wire type 0.
                            case 400:
                                bitField0_ |= 0x10;
                                height_ = input.readInt64();
                                continue;
                            default:
                                if (!parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true;
                                }
                                continue;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    makeExtensionsImmutable();
                    throw e;
                }
            }
        }

        public boolean hasId() {
            return (bitField0_ & 1) == 1;
        }

        public long getId() {
            return id_;
        }

        public boolean hasTimeRange() {
            return (bitField0_ & 2) == 2;
        }

        public TimeRange getTimeRange() {
            return timeRange_;
        }

        public boolean hasRegion() {
            return (bitField0_ & 4) == 4;
        }

        public Region2 getRegion() {
            return region_;
        }

        public boolean hasWidth() {
            return (bitField0_ & 8) == 8;
        }

        public long getWidth() {
            return width_;
        }

        public boolean hasHeight() {
            return (bitField0_ & 0x10) == 16;
        }

        public long getHeight() {
            return height_;
        }

        private void initFields() {
            id_ = 0L;
            timeRange_ = TimeRange.getDefaultInstance();
            region_ = Region2.getDefaultInstance();
            width_ = 0L;
            height_ = 0L;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
            // Sizes are memoized first; fields then go out in ascending number and only when
            // present, the two sub-messages with length prefixes taken from their memoized sizes.
            getSerializedSize();
            if ((bitField0_ & 1) == 1) {
                output.writeInt64(10, id_);
            }
            if ((bitField0_ & 2) == 2) {
                output.writeMessage(20, timeRange_);
            }
            if ((bitField0_ & 4) == 4) {
                output.writeMessage(30, region_);
            }
            if ((bitField0_ & 8) == 8) {
                output.writeInt64(40, width_);
            }
            if ((bitField0_ & 0x10) == 16) {
                output.writeInt64(50, height_);
            }
        }

        @Override
        public int getSerializedSize() {
            // For example, with id = 7 and width = 640: field 10 costs one tag byte plus one value
            // byte, and field 40 costs a two-byte tag plus a two-byte varint (640 is at least
            // 128), giving 6.
            int size = memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if ((bitField0_ & 1) == 1) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(10, id_);
                }
                if ((bitField0_ & 2) == 2) {
                    size += com.google.protobuf.CodedOutputStream.computeMessageSize(20, timeRange_);
                }
                if ((bitField0_ & 4) == 4) {
                    size += com.google.protobuf.CodedOutputStream.computeMessageSize(30, region_);
                }
                if ((bitField0_ & 8) == 8) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(40, width_);
                }
                if ((bitField0_ & 0x10) == 16) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(50, height_);
                }
                memoizedSerializedSize = size;
            }
            return size;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies only the prototype's present fields; the sub-messages are shared by reference
         * since a built message is not changed afterwards.
         */
        public static Builder newBuilder(Session prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builder bits match the message's. Besides mergeFrom, the sub-messages can only be set
         * through mergeTimeRange and mergeRegion, which merge into any value already present.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<Session, Builder> implements SessionOrBuilder {
            private int bitField0_;
            private long id_;
            private long width_;
            private long height_;
            private TimeRange timeRange_ = TimeRange.getDefaultInstance();
            private Region2 region_ = Region2.getDefaultInstance();

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
                return new Builder();
            }

            @Override
            public Session getDefaultInstanceForType() {
                return Session.getDefaultInstance();
            }

            @Override
            public Builder mergeFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
                Session parsed = null;
                try {
                    parsed = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    parsed = (Session) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            public Builder clear() {
                super.clear();
                id_ = 0L;
                bitField0_ &= ~1;
                timeRange_ = TimeRange.getDefaultInstance();
                bitField0_ &= ~2;
                region_ = Region2.getDefaultInstance();
                bitField0_ &= ~4;
                width_ = 0L;
                bitField0_ &= ~8;
                height_ = 0L;
                bitField0_ &= ~0x10;
                return this;
            }

            public Builder copy() {
                return create().mergeFrom(buildPartial());
            }

            public Session build() {
                Session result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public Session buildPartial() {
                Session result = new Session(this);
                int fromBitField0 = bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 |= 1;
                }
                result.id_ = id_;
                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                }
                result.timeRange_ = timeRange_;
                if ((fromBitField0 & 4) == 4) {
                    toBitField0 |= 4;
                }
                result.region_ = region_;
                if ((fromBitField0 & 8) == 8) {
                    toBitField0 |= 8;
                }
                result.width_ = width_;
                if ((fromBitField0 & 0x10) == 16) {
                    toBitField0 |= 0x10;
                }
                result.height_ = height_;
                result.bitField0_ = toBitField0;
                return result;
            }

            /**
             * Overwrites id, width and height when other has them and merges the two sub-messages;
             * the default instance is skipped by identity.
             */
            public Builder mergeFrom(Session other) {
                if (other != Session.getDefaultInstance()) {
                    if (other.hasId()) {
                        setId(other.getId());
                    }
                    if (other.hasTimeRange()) {
                        mergeTimeRange(other.getTimeRange());
                    }
                    if (other.hasRegion()) {
                        mergeRegion(other.getRegion());
                    }
                    if (other.hasWidth()) {
                        setWidth(other.getWidth());
                    }
                    if (other.hasHeight()) {
                        setHeight(other.getHeight());
                    }
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            public Builder setId(long value) {
                bitField0_ |= 1;
                id_ = value;
                return this;
            }

            /**
             * With a non-default time range already present, the incoming one is merged field by
             * field: existing start = 100, end = 200 merged with one that sets only end = 300
             * gives start = 100, end = 300. Otherwise value is stored as it stands.
             */
            public Builder mergeTimeRange(TimeRange value) {
                if ((bitField0_ & 2) == 2 && timeRange_ != TimeRange.getDefaultInstance()) {
                    timeRange_ = TimeRange.newBuilder(timeRange_).mergeFrom(value).buildPartial();
                } else {
                    timeRange_ = value;
                }
                bitField0_ |= 2;
                return this;
            }

            /**
             * Same rule as mergeTimeRange, applied to the region under bit 4.
             */
            public Builder mergeRegion(Region2 value) {
                if ((bitField0_ & 4) == 4 && region_ != Region2.getDefaultInstance()) {
                    region_ = Region2.newBuilder(region_).mergeFrom(value).buildPartial();
                } else {
                    region_ = value;
                }
                bitField0_ |= 4;
                return this;
            }

            public Builder setWidth(long value) {
                bitField0_ |= 8;
                width_ = value;
                return this;
            }

            public Builder setHeight(long value) {
                bitField0_ |= 0x10;
                height_ = value;
                return this;
            }
        }
    }

    /**
     * Marker interface for TimeRange and its Builder; it declares no accessors.
     */
    public interface TimeRangeOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * start and end use the same sint64 read, write and size calls as Region2's x and y; nothing
     * enforces start <= end.
     */
    public static final class TimeRange extends com.google.protobuf.GeneratedMessageLite implements TimeRangeOrBuilder {
        /**
         * Used by Session's parse constructor for field 20 and by Builder.mergeFrom.
         */
        public static com.google.protobuf.Parser<TimeRange> PARSER = new com.google.protobuf.AbstractParser<TimeRange>() {
            @Override
            public TimeRange parsePartialFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return new TimeRange(input, extensionRegistry);
            }
        };
        private static final TimeRange defaultInstance = new TimeRange(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        private int bitField0_;
        private long start_;
        private long end_;

        static {
            defaultInstance.initFields();
        }

        private TimeRange(com.google.protobuf.GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        private TimeRange(boolean noInit) {}

        public static TimeRange getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public TimeRange getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public com.google.protobuf.Parser<TimeRange> getParserForType() {
            return PARSER;
        }

        /**
         * Two-field tag loop; both fields use zigzag varints, so small negative values stay short
         * on the wire.
         */
        private TimeRange(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            initFields();
            boolean done = false;
            while (true) {
                if (done) {
                    makeExtensionsImmutable();
                    return;
                }
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                continue;
                            // Tag 80 is field 10, wire type 0. readSInt64 undoes zigzag coding: a
                            // raw varint of 3 decodes to -2 and one of 4 to 2.
                            case 80:
                                bitField0_ |= 1;
                                start_ = input.readSInt64();
                                continue;
                            // Tag 160 is field 20, wire type 0 (20 * 8 + 0).
                            case 160:
                                bitField0_ |= 2;
                                end_ = input.readSInt64();
                                continue;
                            default:
                                if (!parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true;
                                }
                                continue;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    makeExtensionsImmutable();
                    throw e;
                }
            }
        }

        public boolean hasStart() {
            return (bitField0_ & 1) == 1;
        }

        public long getStart() {
            return start_;
        }

        public boolean hasEnd() {
            return (bitField0_ & 2) == 2;
        }

        public long getEnd() {
            return end_;
        }

        private void initFields() {
            start_ = 0L;
            end_ = 0L;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
            // Writes start then end, each only when present, with zigzag coding so the values read
            // back through readSInt64 unchanged.
            getSerializedSize();
            if ((bitField0_ & 1) == 1) {
                output.writeSInt64(10, start_);
            }
            if ((bitField0_ & 2) == 2) {
                output.writeSInt64(20, end_);
            }
        }

        @Override
        public int getSerializedSize() {
            // For example start = -1 zigzags to 1, so field 10 costs one tag byte plus one value
            // byte, 2 in all, where a plain int64 of -1 would take 11.
            int size = memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if ((bitField0_ & 1) == 1) {
                    size += com.google.protobuf.CodedOutputStream.computeSInt64Size(10, start_);
                }
                if ((bitField0_ & 2) == 2) {
                    size += com.google.protobuf.CodedOutputStream.computeSInt64Size(20, end_);
                }
                memoizedSerializedSize = size;
            }
            return size;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies whichever of start and end the prototype has; absent ones keep the builder
         * defaults of 0.
         */
        public static Builder newBuilder(TimeRange prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builder bits: 1 start, 2 end; there are no sub-messages or lists to share.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<TimeRange, Builder> implements TimeRangeOrBuilder {
            private int bitField0_;
            private long start_;
            private long end_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
                return new Builder();
            }

            @Override
            public TimeRange getDefaultInstanceForType() {
                return TimeRange.getDefaultInstance();
            }

            @Override
            public Builder mergeFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
                TimeRange parsed = null;
                try {
                    parsed = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    parsed = (TimeRange) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            public Builder clear() {
                super.clear();
                start_ = 0L;
                bitField0_ &= ~1;
                end_ = 0L;
                bitField0_ &= ~2;
                return this;
            }

            public Builder copy() {
                return create().mergeFrom(buildPartial());
            }

            public TimeRange build() {
                TimeRange result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies bits 1 and 2 and both values; a value whose bit is clear still reaches the
             * message but is not written by writeTo.
             */
            public TimeRange buildPartial() {
                TimeRange result = new TimeRange(this);
                int fromBitField0 = bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 |= 1;
                }
                result.start_ = start_;
                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                }
                result.end_ = end_;
                result.bitField0_ = toBitField0;
                return result;
            }

            /**
             * Overwrites start and end one by one when other has them, so merging a range with
             * only end set keeps this builder's start.
             */
            public Builder mergeFrom(TimeRange other) {
                if (other != TimeRange.getDefaultInstance()) {
                    if (other.hasStart()) {
                        setStart(other.getStart());
                    }
                    if (other.hasEnd()) {
                        setEnd(other.getEnd());
                    }
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            public Builder setStart(long value) {
                bitField0_ |= 1;
                start_ = value;
                return this;
            }

            public Builder setEnd(long value) {
                bitField0_ |= 2;
                end_ = value;
                return this;
            }
        }
    }

    /**
     * Marker interface for Region2 and its Builder; it declares no accessors.
     */
    public interface RegionOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * x and y use sint64 read, write and size calls, width and height int64 ones. Keep
     * each field's three calls matching, or the written bytes won't read back.
     */
    public static final class Region2 extends com.google.protobuf.GeneratedMessageLite implements RegionOrBuilder {
        /**
         * Shared by every message here that embeds a region: ShareState, SessionInfo, Session and
         * StatsReport, as well as Region2's own Builder.mergeFrom.
         */
        public static com.google.protobuf.Parser<Region2> PARSER = new com.google.protobuf.AbstractParser<Region2>() {
            @Override
            public Region2 parsePartialFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return new Region2(input, extensionRegistry);
            }
        };
        /**
         * Filled by the static block; the merge methods in other builders compare a held region
         * against this object to decide between merging and plain replacement.
         */
        private static final Region2 defaultInstance = new Region2(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        private int bitField0_;
        private long x_;
        private long y_;
        private long width_;
        private long height_;

        static {
            defaultInstance.initFields();
        }

        private Region2(com.google.protobuf.GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        private Region2(boolean noInit) {}

        public static Region2 getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public Region2 getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public com.google.protobuf.Parser<Region2> getParserForType() {
            return PARSER;
        }

        /**
         * Four-field tag loop; x and y take zigzag varints, width and height plain ones, matching
         * writeTo and getSerializedSize.
         */
        private Region2(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            initFields();
            boolean done = false;
            while (true) {
                if (done) {
                    makeExtensionsImmutable();
                    return;
                }
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                continue;
                            case 80:
                                bitField0_ |= 1;
                                // Tag 80 is field 10, wire type 0, decoded with zigzag: a raw 5
                                // becomes -3.
                                x_ = input.readSInt64();
                                continue;
                            case 160:
                                bitField0_ |= 2;
                                // Tag 160 is field 20, wire type 0, zigzag-decoded like x.
                                y_ = input.readSInt64();
                                continue;
                            case 240:
                                bitField0_ |= 4;
                                // Tag 240 is field 30, wire type 0, read as a plain int64, so a
                                // negative width would have been written in ten value bytes.
                                width_ = input.readInt64();
                                continue;
                            case 320:
                                bitField0_ |= 8;
                                // Tag 320 is field 40, wire type 0, plain int64.
                                height_ = input.readInt64();
                                continue;
                            default:
                                if (!parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true;
                                }
                                continue;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    makeExtensionsImmutable();
                    throw e;
                }
            }
        }

        public boolean hasX() {
            return (bitField0_ & 1) == 1;
        }

        public long getX() {
            return x_;
        }

        public boolean hasY() {
            return (bitField0_ & 2) == 2;
        }

        public long getY() {
            return y_;
        }

        public boolean hasWidth() {
            return (bitField0_ & 4) == 4;
        }

        public long getWidth() {
            return width_;
        }

        public boolean hasHeight() {
            return (bitField0_ & 8) == 8;
        }

        public long getHeight() {
            return height_;
        }

        private void initFields() {
            x_ = 0L;
            y_ = 0L;
            width_ = 0L;
            height_ = 0L;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
            // Sizes are memoized first; fields follow in ascending number, x and y zigzag-coded
            // and width and height plain, each only when present.
            getSerializedSize();
            if ((bitField0_ & 1) == 1) {
                output.writeSInt64(10, x_);
            }
            if ((bitField0_ & 2) == 2) {
                output.writeSInt64(20, y_);
            }
            if ((bitField0_ & 4) == 4) {
                output.writeInt64(30, width_);
            }
            if ((bitField0_ & 8) == 8) {
                output.writeInt64(40, height_);
            }
        }

        @Override
        public int getSerializedSize() {
            // For example x = -3 zigzags to 5 and costs 1 tag byte plus 1 value byte, while width
            // = 1920 costs a two-byte tag (240) plus a two-byte varint, giving 2 + 4 = 6 for those
            // two fields.
            int size = memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if ((bitField0_ & 1) == 1) {
                    size += com.google.protobuf.CodedOutputStream.computeSInt64Size(10, x_);
                }
                if ((bitField0_ & 2) == 2) {
                    size += com.google.protobuf.CodedOutputStream.computeSInt64Size(20, y_);
                }
                if ((bitField0_ & 4) == 4) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(30, width_);
                }
                if ((bitField0_ & 8) == 8) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(40, height_);
                }
                memoizedSerializedSize = size;
            }
            return size;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Used by every mergeRegion in this file: the held region is copied into a builder, the
         * incoming one merged over it, and buildPartial makes the result.
         */
        public static Builder newBuilder(Region2 prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builder bits: 1 x, 2 y, 4 width, 8 height.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<Region2, Builder> implements RegionOrBuilder {
            private int bitField0_;
            private long x_;
            private long y_;
            private long width_;
            private long height_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
                return new Builder();
            }

            @Override
            public Region2 getDefaultInstanceForType() {
                return Region2.getDefaultInstance();
            }

            @Override
            public Builder mergeFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
                Region2 parsed = null;
                try {
                    parsed = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    parsed = (Region2) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            public Builder clear() {
                super.clear();
                x_ = 0L;
                bitField0_ &= ~1;
                y_ = 0L;
                bitField0_ &= ~2;
                width_ = 0L;
                bitField0_ &= ~4;
                height_ = 0L;
                bitField0_ &= ~8;
                return this;
            }

            public Builder copy() {
                return create().mergeFrom(buildPartial());
            }

            public Region2 build() {
                Region2 result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies bits 1 to 8 and all four values; values whose bit is clear reach the message
             * but are not written.
             */
            public Region2 buildPartial() {
                Region2 result = new Region2(this);
                int fromBitField0 = bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 |= 1;
                }
                result.x_ = x_;
                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                }
                result.y_ = y_;
                if ((fromBitField0 & 4) == 4) {
                    toBitField0 |= 4;
                }
                result.width_ = width_;
                if ((fromBitField0 & 8) == 8) {
                    toBitField0 |= 8;
                }
                result.height_ = height_;
                result.bitField0_ = toBitField0;
                return result;
            }

            /**
             * Overwrites each coordinate the other region has and leaves the rest, so merging {y =
             * 7} into {x = 5, width = 100} gives {x = 5, y = 7, width = 100}.
             */
            public Builder mergeFrom(Region2 other) {
                if (other != Region2.getDefaultInstance()) {
                    if (other.hasX()) {
                        setX(other.getX());
                    }
                    if (other.hasY()) {
                        setY(other.getY());
                    }
                    if (other.hasWidth()) {
                        setWidth(other.getWidth());
                    }
                    if (other.hasHeight()) {
                        setHeight(other.getHeight());
                    }
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            public Builder setX(long value) {
                bitField0_ |= 1;
                x_ = value;
                return this;
            }

            public Builder setY(long value) {
                bitField0_ |= 2;
                y_ = value;
                return this;
            }

            public Builder setWidth(long value) {
                bitField0_ |= 4;
                width_ = value;
                return this;
            }

            public Builder setHeight(long value) {
                bitField0_ |= 8;
                height_ = value;
                return this;
            }
        }
    }

    /**
     * Marker interface for DataChunk and its Builder; it declares no accessors.
     */
    public interface DataChunkOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * Message with an int64 timestamp (field 10), name (field 20) and content (field 30) as
     * length-prefixed bytes, an int64 offset (field 40) and a Position (field 50), under presence
     * bits 1, 2, 4, 8 and 0x10.
     */
    public static final class DataChunk extends com.google.protobuf.GeneratedMessageLite implements DataChunkOrBuilder {
        /**
         * Used by DsMessage's parse constructor for field 90 and by Builder.mergeFrom.
         */
        public static com.google.protobuf.Parser<DataChunk> PARSER = new com.google.protobuf.AbstractParser<DataChunk>() {
            @Override
            public DataChunk parsePartialFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return new DataChunk(input, extensionRegistry);
            }
        };
        private static final DataChunk defaultInstance = new DataChunk(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        private int bitField0_;
        private long timestamp_;
        /**
         * name_ and content_ each hold a ByteString after parsing or the String "" from
         * initFields; getNameBytes and getContentBytes turn a String into a cached ByteString.
         */
        private Object name_;
        private Object content_;
        private long offset_;
        private Position position_;

        static {
            defaultInstance.initFields();
        }

        private DataChunk(com.google.protobuf.GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        private DataChunk(boolean noInit) {}

        public static DataChunk getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public DataChunk getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public com.google.protobuf.Parser<DataChunk> getParserForType() {
            return PARSER;
        }

        /**
         * Five-field tag loop; name and content are stored as raw bytes with no UTF-8 check, and a
         * repeated position record is merged into the earlier one.
         */
        private DataChunk(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            initFields();
            boolean done = false;
            while (true) {
                if (done) {
                    makeExtensionsImmutable();
                    return;
                }
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                continue;
                            // Tag 80 is field 10, wire type 0.
                            case 80:
                                bitField0_ |= 1;
                                timestamp_ = input.readInt64();
                                continue;
                            // Tag 162 is field 20, wire type 2; the bytes are kept as read.
                            case 162:
                                bitField0_ |= 2;
                                name_ = input.readBytes();
                                continue;
                            // Tag 242 is field 30, wire type 2; the content bytes are kept as
                            // read, whatever their encoding.
                            case 242:
                                bitField0_ |= 4;
                                content_ = input.readBytes();
                                continue;
                            // Tag 320 is field 40, wire type 0.
                            case 320:
                                bitField0_ |= 8;
                                offset_ = input.readInt64();
                                continue;
                            // Tag 402 is field 50, wire type 2 (50 * 8 + 2). A second position
                            // record is merged into the first, so edges set only in the first
                            // survive.
                            case 402:
                                {
                                    Position.Builder subBuilder;
                                    if ((bitField0_ & 0x10) == 16) {
                                        subBuilder = position_.toBuilder();
                                    } else {
                                        subBuilder = null;
                                    }
                                    position_ = input.readMessage(Position.PARSER, extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(position_);
                                        position_ = subBuilder.buildPartial();
                                    }
                                    bitField0_ |= 0x10;
                                    continue;
                                }
                            default:
                                if (!parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true;
                                }
                                continue;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    makeExtensionsImmutable();
                    throw e;
                }
            }
        }

        public boolean hasTimestamp() {
            return (bitField0_ & 1) == 1;
        }

        public long getTimestamp() {
            return timestamp_;
        }

        public boolean hasName() {
            return (bitField0_ & 2) == 2;
        }

        /**
         * A String value is encoded as UTF-8 and the ByteString cached in name_; a ByteString is
         * returned as stored.
         */
        public com.google.protobuf.ByteString getNameBytes() {
            Object ref = name_;
            com.google.protobuf.ByteString b;
            if (ref instanceof String) {
                b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                name_ = b;
            } else {
                b = (com.google.protobuf.ByteString) ref;
            }
            return b;
        }

        public boolean hasContent() {
            return (bitField0_ & 4) == 4;
        }

        /**
         * Same conversion as getNameBytes, applied to content_.
         */
        public com.google.protobuf.ByteString getContentBytes() {
            Object ref = content_;
            com.google.protobuf.ByteString b;
            if (ref instanceof String) {
                b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                content_ = b;
            } else {
                b = (com.google.protobuf.ByteString) ref;
            }
            return b;
        }

        public boolean hasOffset() {
            return (bitField0_ & 8) == 8;
        }

        public long getOffset() {
            return offset_;
        }

        public boolean hasPosition() {
            return (bitField0_ & 0x10) == 16;
        }

        public Position getPosition() {
            return position_;
        }

        private void initFields() {
            timestamp_ = 0L;
            name_ = "";
            // The empty String default means getContentBytes returns an empty ByteString when no
            // content was read.
            content_ = "";
            offset_ = 0L;
            position_ = Position.getDefaultInstance();
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
            // Memoizes sizes, then writes the present fields in ascending number; name and content
            // go through their byte accessors, which may convert and cache them.
            getSerializedSize();
            if ((bitField0_ & 1) == 1) {
                output.writeInt64(10, timestamp_);
            }
            if ((bitField0_ & 2) == 2) {
                output.writeBytes(20, getNameBytes());
            }
            if ((bitField0_ & 4) == 4) {
                output.writeBytes(30, getContentBytes());
            }
            if ((bitField0_ & 8) == 8) {
                output.writeInt64(40, offset_);
            }
            if ((bitField0_ & 0x10) == 16) {
                output.writeMessage(50, position_);
            }
        }

        @Override
        public int getSerializedSize() {
            // For example a chunk with timestamp = 1 and 10 content bytes costs 2 for field 10
            // plus 2 (tag 242) + 1 (length) + 10 for field 30, giving 15.
            int size = memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if ((bitField0_ & 1) == 1) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(10, timestamp_);
                }
                if ((bitField0_ & 2) == 2) {
                    size += com.google.protobuf.CodedOutputStream.computeBytesSize(20, getNameBytes());
                }
                if ((bitField0_ & 4) == 4) {
                    size += com.google.protobuf.CodedOutputStream.computeBytesSize(30, getContentBytes());
                }
                if ((bitField0_ & 8) == 8) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(40, offset_);
                }
                if ((bitField0_ & 0x10) == 16) {
                    size += com.google.protobuf.CodedOutputStream.computeMessageSize(50, position_);
                }
                memoizedSerializedSize = size;
            }
            return size;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies only the prototype's present fields; name_ and content_ are taken in their
         * current String or ByteString form.
         */
        public static Builder newBuilder(DataChunk prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builder bits match the message's: 1 timestamp, 2 name, 4 content, 8 offset, 0x10
         * position.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<DataChunk, Builder> implements DataChunkOrBuilder {
            private int bitField0_;
            private long timestamp_;
            private long offset_;
            private Object name_ = "";
            private Object content_ = "";
            private Position position_ = Position.getDefaultInstance();

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
                return new Builder();
            }

            @Override
            public DataChunk getDefaultInstanceForType() {
                return DataChunk.getDefaultInstance();
            }

            @Override
            public Builder mergeFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
                DataChunk parsed = null;
                try {
                    parsed = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    parsed = (DataChunk) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            public Builder clear() {
                super.clear();
                timestamp_ = 0L;
                bitField0_ &= ~1;
                name_ = "";
                bitField0_ &= ~2;
                content_ = "";
                bitField0_ &= ~4;
                offset_ = 0L;
                bitField0_ &= ~8;
                position_ = Position.getDefaultInstance();
                bitField0_ &= ~0x10;
                return this;
            }

            public Builder copy() {
                return create().mergeFrom(buildPartial());
            }

            public DataChunk build() {
                DataChunk result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies bits 1 to 0x10 and every value; name_ and content_ pass along as references
             * without conversion.
             */
            public DataChunk buildPartial() {
                DataChunk result = new DataChunk(this);
                int fromBitField0 = bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 |= 1;
                }
                result.timestamp_ = timestamp_;
                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                }
                result.name_ = name_;
                if ((fromBitField0 & 4) == 4) {
                    toBitField0 |= 4;
                }
                result.content_ = content_;
                if ((fromBitField0 & 8) == 8) {
                    toBitField0 |= 8;
                }
                result.offset_ = offset_;
                if ((fromBitField0 & 0x10) == 16) {
                    toBitField0 |= 0x10;
                }
                result.position_ = position_;
                result.bitField0_ = toBitField0;
                return result;
            }

            /**
             * Overwrites timestamp and offset, copies name and content as stored, and merges the
             * position, each only when other has it.
             */
            public Builder mergeFrom(DataChunk other) {
                if (other != DataChunk.getDefaultInstance()) {
                    if (other.hasTimestamp()) {
                        setTimestamp(other.getTimestamp());
                    }
                    if (other.hasName()) {
                        bitField0_ |= 2;
                        name_ = other.name_;
                    }
                    if (other.hasContent()) {
                        bitField0_ |= 4;
                        content_ = other.content_;
                    }
                    if (other.hasOffset()) {
                        setOffset(other.getOffset());
                    }
                    if (other.hasPosition()) {
                        mergePosition(other.getPosition());
                    }
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            public Builder setTimestamp(long value) {
                bitField0_ |= 1;
                timestamp_ = value;
                return this;
            }

            public Builder setOffset(long value) {
                bitField0_ |= 8;
                offset_ = value;
                return this;
            }

            /**
             * A non-default position already present is merged edge by edge, so an existing left =
             * 10 survives an incoming position that sets only right = 50; otherwise value is
             * stored as given.
             */
            public Builder mergePosition(Position value) {
                if ((bitField0_ & 0x10) == 16 && position_ != Position.getDefaultInstance()) {
                    position_ = Position.newBuilder(position_).mergeFrom(value).buildPartial();
                } else {
                    position_ = value;
                }
                bitField0_ |= 0x10;
                return this;
            }
        }
    }

    /**
     * Marker interface for Position and its Builder; it declares no accessors.
     */
    public interface PositionOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * All four edges are int64 varints (readInt64 on the way in, writeInt64 on the way out);
     * they are never checked against each other.
     */
    public static final class Position extends com.google.protobuf.GeneratedMessageLite implements PositionOrBuilder {
        /**
         * Used by DataChunk's parse constructor for field 50 and by Builder.mergeFrom.
         */
        public static com.google.protobuf.Parser<Position> PARSER = new com.google.protobuf.AbstractParser<Position>() {
            @Override
            public Position parsePartialFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return new Position(input, extensionRegistry);
            }
        };
        private static final Position defaultInstance = new Position(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        private int bitField0_;
        private long left_;
        private long top_;
        private long right_;
        private long bottom_;

        static {
            defaultInstance.initFields();
        }

        private Position(com.google.protobuf.GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        private Position(boolean noInit) {}

        public static Position getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public Position getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public com.google.protobuf.Parser<Position> getParserForType() {
            return PARSER;
        }

        /**
         * Four-field tag loop, all plain int64 varints under tags 80, 160, 240 and 320 (fields 10
         * to 40, wire type 0).
         */
        private Position(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            initFields();
            boolean done = false;
            while (true) {
                if (done) {
                    makeExtensionsImmutable();
                    return;
                }
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                continue;
                            case 80:
                                bitField0_ |= 1;
                                // Tag 80 is field 10; a negative left arrives as a ten-byte varint
                                // and readInt64 restores its sign.
                                left_ = input.readInt64();
                                continue;
                            case 160:
                                bitField0_ |= 2;
                                top_ = input.readInt64();
                                continue;
                            case 240:
                                bitField0_ |= 4;
                                right_ = input.readInt64();
                                continue;
                            case 320:
                                bitField0_ |= 8;
                                bottom_ = input.readInt64();
                                continue;
                            default:
                                if (!parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true;
                                }
                                continue;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    makeExtensionsImmutable();
                    throw e;
                }
            }
        }

        public boolean hasLeft() {
            return (bitField0_ & 1) == 1;
        }

        public long getLeft() {
            return left_;
        }

        public boolean hasTop() {
            return (bitField0_ & 2) == 2;
        }

        public long getTop() {
            return top_;
        }

        public boolean hasRight() {
            return (bitField0_ & 4) == 4;
        }

        public long getRight() {
            return right_;
        }

        public boolean hasBottom() {
            return (bitField0_ & 8) == 8;
        }

        public long getBottom() {
            return bottom_;
        }

        private void initFields() {
            left_ = 0L;
            top_ = 0L;
            right_ = 0L;
            bottom_ = 0L;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((bitField0_ & 1) == 1) {
                // Sizes are memoized first; edges follow in ascending number, each only when
                // present.
                output.writeInt64(10, left_);
            }
            if ((bitField0_ & 2) == 2) {
                output.writeInt64(20, top_);
            }
            if ((bitField0_ & 4) == 4) {
                output.writeInt64(30, right_);
            }
            if ((bitField0_ & 8) == 8) {
                output.writeInt64(40, bottom_);
            }
        }

        @Override
        public int getSerializedSize() {
            // Plain int64 coding makes negatives costly: left = -5 takes one tag byte plus ten
            // value bytes, 11 in all, while left = 5 takes 2.
            int size = memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if ((bitField0_ & 1) == 1) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(10, left_);
                }
                if ((bitField0_ & 2) == 2) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(20, top_);
                }
                if ((bitField0_ & 4) == 4) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(30, right_);
                }
                if ((bitField0_ & 8) == 8) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(40, bottom_);
                }
                memoizedSerializedSize = size;
            }
            return size;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies only the edges the prototype has; the others keep the builder default of 0.
         */
        public static Builder newBuilder(Position prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builder bits: 1 left, 2 top, 4 right, 8 bottom.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<Position, Builder> implements PositionOrBuilder {
            private int bitField0_;
            private long left_;
            private long top_;
            private long right_;
            private long bottom_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
                return new Builder();
            }

            @Override
            public Position getDefaultInstanceForType() {
                return Position.getDefaultInstance();
            }

            @Override
            public Builder mergeFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
                Position parsed = null;
                try {
                    parsed = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    parsed = (Position) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            public Builder clear() {
                super.clear();
                left_ = 0L;
                bitField0_ &= ~1;
                top_ = 0L;
                bitField0_ &= ~2;
                right_ = 0L;
                bitField0_ &= ~4;
                bottom_ = 0L;
                bitField0_ &= ~8;
                return this;
            }

            public Builder copy() {
                return create().mergeFrom(buildPartial());
            }

            public Position build() {
                Position result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies bits 1 to 8 and all four edges into the new message.
             */
            public Position buildPartial() {
                Position result = new Position(this);
                int fromBitField0 = bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 |= 1;
                }
                result.left_ = left_;
                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                }
                result.top_ = top_;
                if ((fromBitField0 & 4) == 4) {
                    toBitField0 |= 4;
                }
                result.right_ = right_;
                if ((fromBitField0 & 8) == 8) {
                    toBitField0 |= 8;
                }
                result.bottom_ = bottom_;
                result.bitField0_ = toBitField0;
                return result;
            }

            /**
             * Overwrites each edge other has and keeps the rest, which is what
             * DataChunk.Builder.mergePosition relies on.
             */
            public Builder mergeFrom(Position other) {
                if (other != Position.getDefaultInstance()) {
                    if (other.hasLeft()) {
                        setLeft(other.getLeft());
                    }
                    if (other.hasTop()) {
                        setTop(other.getTop());
                    }
                    if (other.hasRight()) {
                        setRight(other.getRight());
                    }
                    if (other.hasBottom()) {
                        setBottom(other.getBottom());
                    }
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            public Builder setLeft(long value) {
                bitField0_ |= 1;
                left_ = value;
                return this;
            }

            public Builder setTop(long value) {
                bitField0_ |= 2;
                top_ = value;
                return this;
            }

            public Builder setRight(long value) {
                bitField0_ |= 4;
                right_ = value;
                return this;
            }

            public Builder setBottom(long value) {
                bitField0_ |= 8;
                bottom_ = value;
                return this;
            }
        }
    }

    /**
     * Marker interface for StatsReport and its Builder; it declares no accessors.
     */
    public interface StatsReportOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * Message with six int64 counters, hits, misses, bytesIn, bytesOut, evictions and errors
     * (fields 10 to 60, bits 1 to 0x20), and a Region2 (field 70, bit 0x40).
     */
    public static final class StatsReport extends com.google.protobuf.GeneratedMessageLite implements StatsReportOrBuilder {
        /**
         * Used by DsMessage's parse constructor for each field-80 record and by Builder.mergeFrom.
         */
        public static com.google.protobuf.Parser<StatsReport> PARSER = new com.google.protobuf.AbstractParser<StatsReport>() {
            @Override
            public StatsReport parsePartialFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return new StatsReport(input, extensionRegistry);
            }
        };
        private static final StatsReport defaultInstance = new StatsReport(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        private int bitField0_;
        private long hits_;
        private long misses_;
        private long bytesIn_;
        private long bytesOut_;
        private long evictions_;
        private long errors_;
        private Region2 region_;

        static {
            defaultInstance.initFields();
        }

        private StatsReport(com.google.protobuf.GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        private StatsReport(boolean noInit) {}

        public static StatsReport getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public StatsReport getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public com.google.protobuf.Parser<StatsReport> getParserForType() {
            return PARSER;
        }

        /**
         * Seven-field tag loop; the counters are plain int64 varints and the region is a merged
         * sub-message.
         */
        private StatsReport(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            initFields();
            boolean done = false;
            while (true) {
                if (done) {
                    makeExtensionsImmutable();
                    return;
                }
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                continue;
                            // Tag 80 is field 10 (hits), wire type 0.
                            case 80:
                                bitField0_ |= 1;
                                hits_ = input.readInt64();
                                continue;
                            // Tag 160 is field 20 (misses).
                            case 160:
                                bitField0_ |= 2;
                                misses_ = input.readInt64();
                                continue;
                            // Tag 240 is field 30 (bytesIn).
                            case 240:
                                bitField0_ |= 4;
                                bytesIn_ = input.readInt64();
                                continue;
                            // Tag 320 is field 40 (bytesOut).
                            case 320:
                                bitField0_ |= 8;
                                bytesOut_ = input.readInt64();
                                continue;
                            // Tag 400 is field 50 (evictions).
                            case 400:
                                bitField0_ |= 0x10;
                                evictions_ = input.readInt64();
                                continue;
                            // Tag 480 is field 60 (errors), wire type 0 (60 * 8 + 0).
                            case 480:
                                bitField0_ |= 0x20;
                                errors_ = input.readInt64();
                                continue;
                            // Tag 562 is field 70, wire type 2 (70 * 8 + 2); a second region
                            // record merges into the first.
                            case 562:
                                {
                                    Region2.Builder subBuilder;
                                    if ((bitField0_ & 0x40) == 64) {
                                        subBuilder = region_.toBuilder();
                                    } else {
                                        subBuilder = null;
                                    }
                                    region_ = input.readMessage(Region2.PARSER, extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(region_);
                                        region_ = subBuilder.buildPartial();
                                    }
                                    bitField0_ |= 0x40;
                                    continue;
                                }
                            default:
                                if (!parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true;
                                }
                                continue;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    makeExtensionsImmutable();
                    throw e;
                }
            }
        }

        public boolean hasHits() {
            return (bitField0_ & 1) == 1;
        }

        public long getHits() {
            return hits_;
        }

        public boolean hasMisses() {
            return (bitField0_ & 2) == 2;
        }

        public long getMisses() {
            return misses_;
        }

        public boolean hasBytesIn() {
            return (bitField0_ & 4) == 4;
        }

        public long getBytesIn() {
            return bytesIn_;
        }

        public boolean hasBytesOut() {
            return (bitField0_ & 8) == 8;
        }

        public long getBytesOut() {
            return bytesOut_;
        }

        public boolean hasEvictions() {
            return (bitField0_ & 0x10) == 16;
        }

        public long getEvictions() {
            return evictions_;
        }

        public boolean hasErrors() {
            // 0x20 and 32 are the same value; the check tests the sixth presence bit, for errors.
            return (bitField0_ & 0x20) == 32;
        }

        public long getErrors() {
            return errors_;
        }

        public boolean hasRegion() {
            return (bitField0_ & 0x40) == 64;
        }

        public Region2 getRegion() {
            return region_;
        }

        private void initFields() {
            hits_ = 0L;
            misses_ = 0L;
            bytesIn_ = 0L;
            bytesOut_ = 0L;
            evictions_ = 0L;
            errors_ = 0L;
            region_ = Region2.getDefaultInstance();
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
            // Sizes are memoized first; the six counters and then the region are written in
            // ascending field number, each only when present.
            getSerializedSize();
            if ((bitField0_ & 1) == 1) {
                output.writeInt64(10, hits_);
            }
            if ((bitField0_ & 2) == 2) {
                output.writeInt64(20, misses_);
            }
            if ((bitField0_ & 4) == 4) {
                output.writeInt64(30, bytesIn_);
            }
            if ((bitField0_ & 8) == 8) {
                output.writeInt64(40, bytesOut_);
            }
            if ((bitField0_ & 0x10) == 16) {
                output.writeInt64(50, evictions_);
            }
            if ((bitField0_ & 0x20) == 32) {
                output.writeInt64(60, errors_);
            }
            if ((bitField0_ & 0x40) == 64) {
                output.writeMessage(70, region_);
            }
        }

        @Override
        public int getSerializedSize() {
            // For example hits = 3 and misses = 200 give 2 bytes for field 10 and, for field 20, a
            // two-byte tag plus a two-byte varint (200 is at least 128), 6 in all.
            int size = memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if ((bitField0_ & 1) == 1) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(10, hits_);
                }
                if ((bitField0_ & 2) == 2) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(20, misses_);
                }
                if ((bitField0_ & 4) == 4) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(30, bytesIn_);
                }
                if ((bitField0_ & 8) == 8) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(40, bytesOut_);
                }
                if ((bitField0_ & 0x10) == 16) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(50, evictions_);
                }
                if ((bitField0_ & 0x20) == 32) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(60, errors_);
                }
                if ((bitField0_ & 0x40) == 64) {
                    size += com.google.protobuf.CodedOutputStream.computeMessageSize(70, region_);
                }
                memoizedSerializedSize = size;
            }
            return size;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * No static newBuilder(prototype) exists here, so the present fields are merged straight
         * into a fresh builder.
         */
        public Builder toBuilder() {
            return newBuilder().mergeFrom(this);
        }

        /**
         * Builder bits match the message's: 1 hits, 2 misses, 4 bytesIn, 8 bytesOut, 0x10
         * evictions, 0x20 errors, 0x40 region.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<StatsReport, Builder> implements StatsReportOrBuilder {
            private int bitField0_;
            private long hits_;
            private long misses_;
            private long bytesIn_;
            private long bytesOut_;
            private long evictions_;
            private long errors_;
            private Region2 region_ = Region2.getDefaultInstance();

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
                return new Builder();
            }

            @Override
            public StatsReport getDefaultInstanceForType() {
                return StatsReport.getDefaultInstance();
            }

            @Override
            public Builder mergeFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
                StatsReport parsed = null;
                try {
                    parsed = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    parsed = (StatsReport) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            public Builder clear() {
                super.clear();
                hits_ = 0L;
                bitField0_ &= ~1;
                misses_ = 0L;
                bitField0_ &= ~2;
                bytesIn_ = 0L;
                bitField0_ &= ~4;
                bytesOut_ = 0L;
                bitField0_ &= ~8;
                evictions_ = 0L;
                bitField0_ &= ~0x10;
                errors_ = 0L;
                bitField0_ &= ~0x20;
                region_ = Region2.getDefaultInstance();
                bitField0_ &= ~0x40;
                return this;
            }

            public Builder copy() {
                return create().mergeFrom(buildPartial());
            }

            public StatsReport build() {
                StatsReport result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies bits 1 through 0x40 one by one and every value; counters whose bit is clear
             * still reach the message but are not written.
             */
            public StatsReport buildPartial() {
                StatsReport result = new StatsReport(this);
                int fromBitField0 = bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 |= 1;
                }
                result.hits_ = hits_;
                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                }
                result.misses_ = misses_;
                if ((fromBitField0 & 4) == 4) {
                    toBitField0 |= 4;
                }
                result.bytesIn_ = bytesIn_;
                if ((fromBitField0 & 8) == 8) {
                    toBitField0 |= 8;
                }
                result.bytesOut_ = bytesOut_;
                if ((fromBitField0 & 0x10) == 16) {
                    toBitField0 |= 0x10;
                }
                result.evictions_ = evictions_;
                if ((fromBitField0 & 0x20) == 32) {
                    toBitField0 |= 0x20;
                }
                result.errors_ = errors_;
                if ((fromBitField0 & 0x40) == 64) {
                    toBitField0 |= 0x40;
                }
                result.region_ = region_;
                result.bitField0_ = toBitField0;
                return result;
            }

            /**
             * Counters present in other overwrite this builder's values rather than being added to
             * them; only the region is merged.
             */
            public Builder mergeFrom(StatsReport other) {
                if (other != StatsReport.getDefaultInstance()) {
                    if (other.hasHits()) {
                        setHits(other.getHits());
                    }
                    if (other.hasMisses()) {
                        setMisses(other.getMisses());
                    }
                    if (other.hasBytesIn()) {
                        setBytesIn(other.getBytesIn());
                    }
                    if (other.hasBytesOut()) {
                        setBytesOut(other.getBytesOut());
                    }
                    if (other.hasEvictions()) {
                        setEvictions(other.getEvictions());
                    }
                    if (other.hasErrors()) {
                        setErrors(other.getErrors());
                    }
                    if (other.hasRegion()) {
                        mergeRegion(other.getRegion());
                    }
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            public Builder setHits(long value) {
                bitField0_ |= 1;
                hits_ = value;
                return this;
            }

            public Builder setMisses(long value) {
                bitField0_ |= 2;
                misses_ = value;
                return this;
            }

            public Builder setBytesIn(long value) {
                bitField0_ |= 4;
                bytesIn_ = value;
                return this;
            }

            public Builder setBytesOut(long value) {
                bitField0_ |= 8;
                bytesOut_ = value;
                return this;
            }

            public Builder setEvictions(long value) {
                bitField0_ |= 0x10;
                evictions_ = value;
                return this;
            }

            public Builder setErrors(long value) {
                bitField0_ |= 0x20;
                errors_ = value;
                return this;
            }

            public Builder setRegion(Region2 value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                region_ = value;
                bitField0_ |= 0x40;
                return this;
            }

            /**
             * Builds the region from the given builder and stores it. Region2's build never
             * throws, since its isInitialized always returns true.
             */
            public Builder setRegion(Region2.Builder builderForValue) {
                region_ = builderForValue.build();
                bitField0_ |= 0x40;
                return this;
            }

            /**
             * Merges into a non-default region already present under bit 0x40; otherwise stores
             * value directly.
             */
            public Builder mergeRegion(Region2 value) {
                if ((bitField0_ & 0x40) == 64 && region_ != Region2.getDefaultInstance()) {
                    region_ = Region2.newBuilder(region_).mergeFrom(value).buildPartial();
                } else {
                    region_ = value;
                }
                bitField0_ |= 0x40;
                return this;
            }
        }
    }

    /**
     * Marker interface for CacheItem and its Builder; it declares no accessors.
     */
    public interface CacheItemOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * Message with a CacheType (field 10, bit 1), an int64 size (field 20, bit 2) and raw data
     * bytes (field 30, bit 4).
     */
    public static final class CacheItem extends com.google.protobuf.GeneratedMessageLite implements CacheItemOrBuilder {
        /**
         * Used by CacheBatch's parse constructor for each field-30 record and by
         * Builder.mergeFrom.
         */
        public static com.google.protobuf.Parser<CacheItem> PARSER = new com.google.protobuf.AbstractParser<CacheItem>() {
            @Override
            public CacheItem parsePartialFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return new CacheItem(input, extensionRegistry);
            }
        };
        private static final CacheItem defaultInstance = new CacheItem(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        private int bitField0_;
        /**
         * Defaults to DS_CACHE_JPEG, whose wire number is 10; that default is what getType returns
         * while hasType is false.
         */
        private CacheType type_;
        private long size_;
        private com.google.protobuf.ByteString data_;

        static {
            defaultInstance.initFields();
        }

        private CacheItem(com.google.protobuf.GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        private CacheItem(boolean noInit) {}

        public static CacheItem getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public CacheItem getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public com.google.protobuf.Parser<CacheItem> getParserForType() {
            return PARSER;
        }

        /**
         * Three-field tag loop; the enum field may be dropped, as described at its case, while the
         * other two are stored as read.
         */
        private CacheItem(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            initFields();
            boolean done = false;
            while (true) {
                if (done) {
                    makeExtensionsImmutable();
                    return;
                }
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                continue;
                            // Tag 80 is field 10, wire type 0; readEnum returns the raw number and
                            // forNumber maps it.
                            case 80:
                                {
                                    // Unknown enum numbers are skipped.
                                    CacheType value = CacheType.forNumber(input.readEnum());
                                    // A null result leaves bit 1 clear and type_ unchanged: a wire
                                    // value of 15 gives hasType() false and getType()
                                    // DS_CACHE_JPEG, and the number is not kept anywhere, so
                                    // writing the message back drops it.
                                    if (value != null) {
                                        bitField0_ |= 1;
                                        type_ = value;
                                    }
                                    continue;
                                }
                            // Tag 160 is field 20, wire type 0.
                            case 160:
                                bitField0_ |= 2;
                                size_ = input.readInt64();
                                continue;
                            // Tag 242 is field 30, wire type 2; the bytes are stored as a
                            // ByteString with no conversion.
                            case 242:
                                bitField0_ |= 4;
                                data_ = input.readBytes();
                                continue;
                            default:
                                if (!parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true;
                                }
                                continue;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    makeExtensionsImmutable();
                    throw e;
                }
            }
        }

        public boolean hasType() {
            return (bitField0_ & 1) == 1;
        }

        public CacheType getType() {
            return type_;
        }

        public boolean hasSize() {
            return (bitField0_ & 2) == 2;
        }

        public long getSize() {
            return size_;
        }

        public boolean hasData() {
            return (bitField0_ & 4) == 4;
        }

        /**
         * Returns the stored ByteString directly, since this field never holds a String.
         */
        public com.google.protobuf.ByteString getData() {
            return data_;
        }

        private void initFields() {
            type_ = CacheType.DS_CACHE_JPEG;
            size_ = 0L;
            data_ = com.google.protobuf.ByteString.EMPTY;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((bitField0_ & 1) == 1) {
                // Writes the enum's wire number, not its ordinal: DS_CACHE_PNG goes out as 30.
                output.writeEnum(10, type_.getNumber());
            }
            if ((bitField0_ & 2) == 2) {
                output.writeInt64(20, size_);
            }
            if ((bitField0_ & 4) == 4) {
                output.writeBytes(30, data_);
            }
        }

        @Override
        public int getSerializedSize() {
            // computeEnumSize counts the wire number: DS_CACHE_JPEG (10) costs 1 tag byte plus 1
            // value byte, while DS_CACHE_DATA (200) needs a two-byte varint, giving 3.
            int size = memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if ((bitField0_ & 1) == 1) {
                    size += com.google.protobuf.CodedOutputStream.computeEnumSize(10, type_.getNumber());
                }
                if ((bitField0_ & 2) == 2) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(20, size_);
                }
                if ((bitField0_ & 4) == 4) {
                    size += com.google.protobuf.CodedOutputStream.computeBytesSize(30, data_);
                }
                memoizedSerializedSize = size;
            }
            return size;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Merges this item's present fields into a fresh builder.
         */
        public Builder toBuilder() {
            return newBuilder().mergeFrom(this);
        }

        /**
         * Builder bits: 1 type, 2 size, 4 data.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<CacheItem, Builder> implements CacheItemOrBuilder {
            private int bitField0_;
            private long size_;
            private CacheType type_ = CacheType.DS_CACHE_JPEG;
            private com.google.protobuf.ByteString data_ = com.google.protobuf.ByteString.EMPTY;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
                return new Builder();
            }

            @Override
            public CacheItem getDefaultInstanceForType() {
                return CacheItem.getDefaultInstance();
            }

            @Override
            public Builder mergeFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
                CacheItem parsed = null;
                try {
                    parsed = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    parsed = (CacheItem) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            public Builder clear() {
                super.clear();
                type_ = CacheType.DS_CACHE_JPEG;
                bitField0_ &= ~1;
                size_ = 0L;
                bitField0_ &= ~2;
                data_ = com.google.protobuf.ByteString.EMPTY;
                bitField0_ &= ~4;
                return this;
            }

            public Builder copy() {
                return create().mergeFrom(buildPartial());
            }

            public CacheItem build() {
                CacheItem result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies bits 1, 2 and 4 and all three values; the data ByteString is shared by
             * reference.
             */
            public CacheItem buildPartial() {
                CacheItem result = new CacheItem(this);
                int fromBitField0 = bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 |= 1;
                }
                result.type_ = type_;
                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                }
                result.size_ = size_;
                if ((fromBitField0 & 4) == 4) {
                    toBitField0 |= 4;
                }
                result.data_ = data_;
                result.bitField0_ = toBitField0;
                return result;
            }

            /**
             * Overwrites each field other has; for the default instance nothing happens.
             */
            public Builder mergeFrom(CacheItem other) {
                if (other != CacheItem.getDefaultInstance()) {
                    if (other.hasType()) {
                        setType(other.getType());
                    }
                    if (other.hasSize()) {
                        setSize(other.getSize());
                    }
                    if (other.hasData()) {
                        setData(other.getData());
                    }
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Rejects null, so a builder can only carry one of the four known constants.
             */
            public Builder setType(CacheType value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 1;
                type_ = value;
                return this;
            }

            public Builder setSize(long value) {
                bitField0_ |= 2;
                size_ = value;
                return this;
            }

            /**
             * Rejects null; the ByteString is stored as given, without copying.
             */
            public Builder setData(com.google.protobuf.ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 4;
                data_ = value;
                return this;
            }
        }
    }

    /**
     * Marker interface for CacheBatch and its Builder; it declares no accessors.
     */
    public interface CacheBatchOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * Message with int64 startTime (field 10, bit 1) and endTime (field 20, bit 2) and any number
     * of CacheItem entries (field 30), which have no presence bit.
     */
    public static final class CacheBatch extends com.google.protobuf.GeneratedMessageLite implements CacheBatchOrBuilder {
        /**
         * Used by DsMessage's parse constructor for each field-50 record and by Builder.mergeFrom.
         */
        public static com.google.protobuf.Parser<CacheBatch> PARSER = new com.google.protobuf.AbstractParser<CacheBatch>() {
            @Override
            public CacheBatch parsePartialFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return new CacheBatch(input, extensionRegistry);
            }
        };
        private static final CacheBatch defaultInstance = new CacheBatch(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        /**
         * Immutable empty list until the parse constructor or buildPartial installs an
         * unmodifiable list of items.
         */
        private List<CacheItem> items_;
        private int bitField0_;
        private long startTime_;
        private long endTime_;

        static {
            defaultInstance.initFields();
        }

        private CacheBatch(com.google.protobuf.GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        private CacheBatch(boolean noInit) {}

        public static CacheBatch getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public CacheBatch getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public com.google.protobuf.Parser<CacheBatch> getParserForType() {
            return PARSER;
        }

        /**
         * Same shape as ShareState's parse constructor, with items_ as the repeated field and bit
         * 4 of the local flag word tracking its private ArrayList.
         */
        private CacheBatch(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            initFields();
            boolean done = false;
            // Bit 4 set means items_ has been replaced by this parse's own ArrayList and must be
            // wrapped before the message escapes.
            int mutableBitField0 = 0;
            while (true) {
                if (done) {
                    // Wraps items_ only when at least one field-30 record arrived; otherwise it is
                    // still the immutable empty list.
                    if ((mutableBitField0 & 4) == 4) {
                        items_ = Collections.unmodifiableList(items_);
                    }
                    makeExtensionsImmutable();
                    return;
                }
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                continue;
                            // Tag 80 is field 10, wire type 0.
                            case 80:
                                bitField0_ |= 1;
                                startTime_ = input.readInt64();
                                continue;
                            // Tag 160 is field 20, wire type 0.
                            case 160:
                                bitField0_ |= 2;
                                endTime_ = input.readInt64();
                                continue;
                            // Tag 242 is field 30, wire type 2; every record appends one
                            // CacheItem, in input order.
                            case 242:
                                {
                                    // The first item replaces the immutable empty list, which
                                    // would reject add.
                                    if ((mutableBitField0 & 4) != 4) {
                                        items_ = new ArrayList<>();
                                        mutableBitField0 |= 4;
                                    }
                                    items_.add(input.readMessage(CacheItem.PARSER, extensionRegistry));
                                    continue;
                                }
                            default:
                                if (!parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true;
                                }
                                continue;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    // Freezes the list on every failure, so the partial message attached to the
                    // exception cannot be changed through it.
                    if ((mutableBitField0 & 4) == 4) {
                        items_ = Collections.unmodifiableList(items_);
                    }
                    makeExtensionsImmutable();
                    throw e;
                }
            }
        }

        public boolean hasStartTime() {
            return (bitField0_ & 1) == 1;
        }

        public long getStartTime() {
            return startTime_;
        }

        public boolean hasEndTime() {
            return (bitField0_ & 2) == 2;
        }

        public long getEndTime() {
            return endTime_;
        }

        /**
         * Returns 0 when no field-30 record was read.
         */
        public int getItemsCount() {
            return items_.size();
        }

        /**
         * Index must be between 0 and getItemsCount() - 1; otherwise the list throws
         * IndexOutOfBoundsException.
         */
        public CacheItem getItems(int index) {
            return items_.get(index);
        }

        private void initFields() {
            startTime_ = 0L;
            endTime_ = 0L;
            items_ = Collections.emptyList();
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
            // Sizes are memoized first; the two times go out when present, then every item as its
            // own field-30 record in list order.
            getSerializedSize();
            if ((bitField0_ & 1) == 1) {
                output.writeInt64(10, startTime_);
            }
            if ((bitField0_ & 2) == 2) {
                output.writeInt64(20, endTime_);
            }
            for (int i = 0; i < items_.size(); i++) {
                output.writeMessage(30, items_.get(i));
            }
        }

        @Override
        public int getSerializedSize() {
            // Each item adds a two-byte tag (242), a varint length and its own size; for example
            // one item of 5 bytes costs 2 + 1 + 5 = 8.
            int size = memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if ((bitField0_ & 1) == 1) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(10, startTime_);
                }
                if ((bitField0_ & 2) == 2) {
                    size += com.google.protobuf.CodedOutputStream.computeInt64Size(20, endTime_);
                }
                for (int i = 0; i < items_.size(); i++) {
                    size += com.google.protobuf.CodedOutputStream.computeMessageSize(30, items_.get(i));
                }
                memoizedSerializedSize = size;
            }
            return size;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Merges the batch into a fresh builder; a non-empty item list is adopted by reference,
         * not copied.
         */
        public Builder toBuilder() {
            return newBuilder().mergeFrom(this);
        }

        /**
         * Builder bits: 1 startTime, 2 endTime, and 4 meaning items_ is this builder's private
         * ArrayList; bit 4 never reaches a message.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<CacheBatch, Builder> implements CacheBatchOrBuilder {
            private int bitField0_;
            private long startTime_;
            private long endTime_;
            private List<CacheItem> items_ = Collections.emptyList();

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
                return new Builder();
            }

            @Override
            public CacheBatch getDefaultInstanceForType() {
                return CacheBatch.getDefaultInstance();
            }

            @Override
            public Builder mergeFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
                CacheBatch parsed = null;
                try {
                    parsed = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    parsed = (CacheBatch) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            /**
             * Clears bit 4 along with the values, so the next addItems starts from a new list
             * instead of the old one.
             */
            public Builder clear() {
                super.clear();
                startTime_ = 0L;
                bitField0_ &= ~1;
                endTime_ = 0L;
                bitField0_ &= ~2;
                items_ = Collections.emptyList();
                bitField0_ &= ~4;
                return this;
            }

            /**
             * Building the partial message freezes this builder's list, so its next addItems
             * copies the list first.
             */
            public Builder copy() {
                return create().mergeFrom(buildPartial());
            }

            public CacheBatch build() {
                CacheBatch result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies bits 1 and 2 and both times; the message gets no bit for items.
             */
            public CacheBatch buildPartial() {
                CacheBatch result = new CacheBatch(this);
                int fromBitField0 = bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 |= 1;
                }
                result.startTime_ = startTime_;
                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                }
                result.endTime_ = endTime_;
                // An owned list is wrapped unmodifiable and bit 4 cleared, so the message and
                // builder share it read-only and a later addItems copies it first.
                if ((bitField0_ & 4) == 4) {
                    items_ = Collections.unmodifiableList(items_);
                    bitField0_ &= ~4;
                }
                result.items_ = items_;
                result.bitField0_ = toBitField0;
                return result;
            }

            /**
             * Overwrites the two times when other has them and appends other's items after this
             * builder's own.
             */
            public Builder mergeFrom(CacheBatch other) {
                if (other != CacheBatch.getDefaultInstance()) {
                    if (other.hasStartTime()) {
                        setStartTime(other.getStartTime());
                    }
                    if (other.hasEndTime()) {
                        setEndTime(other.getEndTime());
                    }
                    // An empty builder list adopts other's list and clears bit 4 so it is copied
                    // before any add; a non-empty one is copied if needed and extended, for
                    // example 1 existing plus 2 incoming gives 3.
                    if (!other.items_.isEmpty()) {
                        if (items_.isEmpty()) {
                            items_ = other.items_;
                            bitField0_ &= ~4;
                        } else {
                            ensureItemsIsMutable();
                            items_.addAll(other.items_);
                        }
                    }
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            public Builder setStartTime(long value) {
                bitField0_ |= 1;
                startTime_ = value;
                return this;
            }

            public Builder setEndTime(long value) {
                bitField0_ |= 2;
                endTime_ = value;
                return this;
            }

            /**
             * Copies only when bit 4 is clear, that is when the list may be shared or immutable.
             */
            private void ensureItemsIsMutable() {
                if ((bitField0_ & 4) != 4) {
                    items_ = new ArrayList<>(items_);
                    bitField0_ |= 4;
                }
            }

            /**
             * Rejects null, then appends; duplicates are kept.
             */
            public Builder addItems(CacheItem value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureItemsIsMutable();
                items_.add(value);
                return this;
            }
        }
    }

    /**
     * getNumber returns the second constructor argument, the wire number; the first argument is
     * not stored, so ordinals and wire numbers differ, for example DS_CACHE_GIF has ordinal 1 but
     * wire number 20.
     */
    public enum CacheType implements com.google.protobuf.Internal.EnumLite {
        DS_CACHE_JPEG(0, 10),
        DS_CACHE_GIF(1, 20),
        DS_CACHE_PNG(2, 30),
        DS_CACHE_DATA(3, 200);

        private static com.google.protobuf.Internal.EnumLiteMap<CacheType> internalValueMap = new CacheTypeMapper();
        private final int value;

        public final int getNumber() {
            return value;
        }

        /**
         * Maps a wire number to its constant; any other number, including 0, returns null, which
         * the parse constructors treat as an unknown value and skip.
         */
        public static CacheType forNumber(int value) {
            switch (value) {
                case 10:
                    return DS_CACHE_JPEG;
                case 20:
                    return DS_CACHE_GIF;
                case 30:
                    return DS_CACHE_PNG;
                case 200:
                    return DS_CACHE_DATA;
                default:
                    return null;
            }
        }

        /**
         * Only the wire number is kept; index is not stored.
         */
        CacheType(int index, int value) {
            this.value = value;
        }
    }

    /**
     * Wire numbers run from 5 to 110 in steps of 10 after the first; DS_DATA_KEEPALIVE (5) is what
     * DsMessage reports when no data type was read.
     */
    public enum DsDataType implements com.google.protobuf.Internal.EnumLite {
        DS_DATA_KEEPALIVE(0, 5),
        DS_DATA_START(1, 10),
        DS_DATA_STOP(2, 20),
        DS_DATA_JOIN(3, 30),
        DS_DATA_LEAVE(4, 40),
        DS_DATA_CREATE_CACHES(5, 50),
        DS_DATA_CREATE_BLOCKS(6, 60),
        DS_DATA_CREATE_SHARINGINFO(7, 70),
        DS_DATA_CREATE_MOUSEINFO(8, 80),
        DS_DATA_GET_KEYFRAME(9, 90),
        DS_DATA_GET_CACHES(10, 100),
        DS_DATA_COMMAND(11, 110);

        private static com.google.protobuf.Internal.EnumLiteMap<DsDataType> internalValueMap = new DsDataTypeMapper();
        private final int value;

        public final int getNumber() {
            return value;
        }

        /**
         * Returns null for any number not listed, for example 0 or 15; DsMessage's parse
         * constructor then leaves its dataType bit clear. For 90 it returns DS_DATA_GET_KEYFRAME.
         */
        public static DsDataType forNumber(int value) {
            switch (value) {
                case 5:
                    return DS_DATA_KEEPALIVE;
                case 10:
                    return DS_DATA_START;
                case 20:
                    return DS_DATA_STOP;
                case 30:
                    return DS_DATA_JOIN;
                case 40:
                    return DS_DATA_LEAVE;
                case 50:
                    return DS_DATA_CREATE_CACHES;
                case 60:
                    return DS_DATA_CREATE_BLOCKS;
                case 70:
                    return DS_DATA_CREATE_SHARINGINFO;
                case 80:
                    return DS_DATA_CREATE_MOUSEINFO;
                case 90:
                    return DS_DATA_GET_KEYFRAME;
                case 100:
                    return DS_DATA_GET_CACHES;
                case 110:
                    return DS_DATA_COMMAND;
                default:
                    return null;
            }
        }

        /**
         * Only the wire number is kept; index is not stored.
         */
        DsDataType(int index, int value) {
            this.value = value;
        }
    }

    /**
     * Here DS_CODE_SUCCESS has wire number 0, and DsMessage uses it as the code reported when none
     * was read.
     */
    public enum DsCode implements com.google.protobuf.Internal.EnumLite {
        DS_CODE_SUCCESS(0, 0),
        DS_CODE_ERROR(1, 10),
        DS_CODE_INVALID_TOKEN(2, 20),
        DS_CODE_INVALID_DSID(3, 30),
        DS_CODE_DSID_ALREADY_START(4, 40),
        DS_CODE_DSID_NOT_JOIN(5, 50),
        DS_CODE_INVALID_DST(6, 60);

        private static com.google.protobuf.Internal.EnumLiteMap<DsCode> internalValueMap = new DsCodeMapper();
        private final int value;

        public final int getNumber() {
            return value;
        }

        /**
         * Returns null for numbers outside the listed seven, for example 5 or 70; 0 maps to
         * DS_CODE_SUCCESS.
         */
        public static DsCode forNumber(int value) {
            switch (value) {
                case 0:
                    return DS_CODE_SUCCESS;
                case 10:
                    return DS_CODE_ERROR;
                case 20:
                    return DS_CODE_INVALID_TOKEN;
                case 30:
                    return DS_CODE_INVALID_DSID;
                case 40:
                    return DS_CODE_DSID_ALREADY_START;
                case 50:
                    return DS_CODE_DSID_NOT_JOIN;
                case 60:
                    return DS_CODE_INVALID_DST;
                default:
                    return null;
            }
        }

        /**
         * Only the wire number is kept; index is not stored.
         */
        DsCode(int index, int value) {
            this.value = value;
        }
    }

    /**
     * Marker interface for DsMessage and its Builder; it declares no accessors.
     */
    public interface DsMessageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {}

    /**
     * Top-level message: a DsCode (field 10), a DsDataType (20), token (30) and dsid (40) as
     * bytes, repeated CacheBatch (50), a ShareState (60), a Session (70), repeated StatsReport
     * (80) and a DataChunk (90).
     */
    public static final class DsMessage extends com.google.protobuf.GeneratedMessageLite implements DsMessageOrBuilder {
        /**
         * parseFrom(byte[]) below delegates here, as does Builder.mergeFrom; each call builds a
         * new DsMessage with the stream constructor.
         */
        public static com.google.protobuf.Parser<DsMessage> PARSER = new com.google.protobuf.AbstractParser<DsMessage>() {
            @Override
            public DsMessage parsePartialFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                return new DsMessage(input, extensionRegistry);
            }
        };
        /**
         * Filled by the static block; comparing against it by identity lets Builder.mergeFrom skip
         * an empty message.
         */
        private static final DsMessage defaultInstance = new DsMessage(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        /**
         * Both lists start immutable and empty; after a parse or buildPartial they are
         * unmodifiable, so callers can read them but not add to them.
         */
        private List<CacheBatch> batches_;
        private List<StatsReport> stats_;
        /**
         * Message bits: 1 code, 2 dataType, 4 token, 8 dsid, 0x10 shareState, 0x20 session, 0x40
         * dataChunk. These differ from the Builder's positions from shareState onward, which
         * buildPartial translates.
         */
        private int bitField0_;
        private DsCode code_;
        private DsDataType dataType_;
        /**
         * token_ and dsid_ hold a ByteString after parsing or a String when set through the
         * builder; getTokenBytes and getDsidBytes convert and cache a String.
         */
        private Object token_;
        private Object dsid_;
        private ShareState shareState_;
        private Session session_;
        private DataChunk dataChunk_;

        static {
            defaultInstance.initFields();
        }

        private DsMessage(com.google.protobuf.GeneratedMessageLite.Builder builder) {
            super(builder);
        }

        private DsMessage(boolean noInit) {}

        public static DsMessage getDefaultInstance() {
            return defaultInstance;
        }

        @Override
        public DsMessage getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public com.google.protobuf.Parser<DsMessage> getParserForType() {
            return PARSER;
        }

        /**
         * Tag loop for nine fields: two enums that drop unknown numbers, two byte fields, two
         * repeated message lists and three merged singular sub-messages.
         */
        private DsMessage(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            initFields();
            boolean done = false;
            // Local flag word: bit 0x10 means batches_ and bit 0x80 means stats_ has been replaced
            // by this parse's own ArrayList and must be wrapped before the message escapes.
            int mutableBitField0 = 0;
            while (true) {
                if (done) {
                    // Wraps each list only if at least one record of it was read; otherwise it is
                    // still the immutable empty list.
                    if ((mutableBitField0 & 0x10) == 16) {
                        batches_ = Collections.unmodifiableList(batches_);
                    }
                    if ((mutableBitField0 & 0x80) == 128) {
                        stats_ = Collections.unmodifiableList(stats_);
                    }
                    makeExtensionsImmutable();
                    return;
                }
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                continue;
                            // Tag 80 is field 10, wire type 0. An unknown number leaves bit 1
                            // clear and code_ at DS_CODE_SUCCESS, and the number is discarded.
                            case 80:
                                {
                                    DsCode value = DsCode.forNumber(input.readEnum());
                                    if (value != null) {
                                        bitField0_ |= 1;
                                        code_ = value;
                                    }
                                    continue;
                                }
                            // Tag 160 is field 20, wire type 0. An unknown number such as 15
                            // leaves bit 2 clear and dataType_ at DS_DATA_KEEPALIVE.
                            case 160:
                                {
                                    DsDataType value = DsDataType.forNumber(input.readEnum());
                                    if (value != null) {
                                        bitField0_ |= 2;
                                        dataType_ = value;
                                    }
                                    continue;
                                }
                            // Tag 242 is field 30, wire type 2; the token bytes are stored as
                            // read.
                            case 242:
                                bitField0_ |= 4;
                                token_ = input.readBytes();
                                continue;
                            // Tag 322 is field 40, wire type 2; the dsid bytes are stored as read.
                            case 322:
                                bitField0_ |= 8;
                                dsid_ = input.readBytes();
                                continue;
                            // Tag 402 is field 50, wire type 2; each record appends one CacheBatch
                            // in input order.
                            case 402:
                                {
                                    // The first batch replaces the immutable empty list, which
                                    // would reject add.
                                    if ((mutableBitField0 & 0x10) != 16) {
                                        batches_ = new ArrayList<>();
                                        mutableBitField0 |= 0x10;
                                    }
                                    batches_.add(input.readMessage(CacheBatch.PARSER, extensionRegistry));
                                    continue;
                                }
                            // Tag 482 is field 60, wire type 2 (60 * 8 + 2). A second share-state
                            // record merges into the first, which concatenates their session
                            // lists.
                            case 482:
                                {
                                    ShareState.Builder subBuilder;
                                    if ((bitField0_ & 0x10) == 16) {
                                        subBuilder = shareState_.toBuilder();
                                    } else {
                                        subBuilder = null;
                                    }
                                    shareState_ = input.readMessage(ShareState.PARSER, extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(shareState_);
                                        shareState_ = subBuilder.buildPartial();
                                    }
                                    bitField0_ |= 0x10;
                                    continue;
                                }
                            // Tag 562 is field 70, wire type 2; a repeated session record merges
                            // into the earlier one.
                            case 562:
                                {
                                    Session.Builder subBuilder;
                                    if ((bitField0_ & 0x20) == 32) {
                                        subBuilder = session_.toBuilder();
                                    } else {
                                        subBuilder = null;
                                    }
                                    session_ = input.readMessage(Session.PARSER, extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(session_);
                                        session_ = subBuilder.buildPartial();
                                    }
                                    bitField0_ |= 0x20;
                                    continue;
                                }
                            // Tag 642 is field 80, wire type 2 (80 * 8 + 2); each record appends
                            // one StatsReport.
                            case 642:
                                {
                                    // The first stats record replaces the immutable empty list,
                                    // which would reject add.
                                    if ((mutableBitField0 & 0x80) != 128) {
                                        stats_ = new ArrayList<>();
                                        mutableBitField0 |= 0x80;
                                    }
                                    stats_.add(input.readMessage(StatsReport.PARSER, extensionRegistry));
                                    continue;
                                }
                            // Tag 722 is field 90, wire type 2 (90 * 8 + 2); a repeated data-chunk
                            // record merges into the earlier one.
                            case 722:
                                {
                                    DataChunk.Builder subBuilder;
                                    if ((bitField0_ & 0x40) == 64) {
                                        subBuilder = dataChunk_.toBuilder();
                                    } else {
                                        subBuilder = null;
                                    }
                                    dataChunk_ = input.readMessage(DataChunk.PARSER, extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(dataChunk_);
                                        dataChunk_ = subBuilder.buildPartial();
                                    }
                                    bitField0_ |= 0x40;
                                    continue;
                                }
                            default:
                                // Unlisted tags are handled by the base class; a false result ends
                                // the loop as if tag 0 had been read.
                                if (!parseUnknownField(input, extensionRegistry, tag)) {
                                    done = true;
                                }
                                continue;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    // Freezes both lists on every failure, so the partial message attached to the
                    // exception exposes no mutable list.
                    if ((mutableBitField0 & 0x10) == 16) {
                        batches_ = Collections.unmodifiableList(batches_);
                    }
                    if ((mutableBitField0 & 0x80) == 128) {
                        stats_ = Collections.unmodifiableList(stats_);
                    }
                    makeExtensionsImmutable();
                    throw e;
                }
            }
        }

        public boolean hasCode() {
            return (bitField0_ & 1) == 1;
        }

        public DsCode getCode() {
            return code_;
        }

        public boolean hasDataType() {
            return (bitField0_ & 2) == 2;
        }

        public DsDataType getDataType() {
            return dataType_;
        }

        public boolean hasToken() {
            return (bitField0_ & 4) == 4;
        }

        /**
         * A String token is encoded as UTF-8 and cached as a ByteString; a stored ByteString is
         * returned as is.
         */
        public com.google.protobuf.ByteString getTokenBytes() {
            Object ref = token_;
            com.google.protobuf.ByteString b;
            if (ref instanceof String) {
                b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                token_ = b;
            } else {
                b = (com.google.protobuf.ByteString) ref;
            }
            return b;
        }

        public boolean hasDsid() {
            return (bitField0_ & 8) == 8;
        }

        /**
         * Same conversion as getTokenBytes, applied to dsid_.
         */
        public com.google.protobuf.ByteString getDsidBytes() {
            Object ref = dsid_;
            com.google.protobuf.ByteString b;
            if (ref instanceof String) {
                b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                dsid_ = b;
            } else {
                b = (com.google.protobuf.ByteString) ref;
            }
            return b;
        }

        /**
         * Returns 0 when no field-50 record was read or set.
         */
        public int getBatchesCount() {
            return batches_.size();
        }

        /**
         * Index must be between 0 and getBatchesCount() - 1; otherwise the list throws
         * IndexOutOfBoundsException.
         */
        public CacheBatch getBatches(int index) {
            return batches_.get(index);
        }

        public boolean hasShareState() {
            return (bitField0_ & 0x10) == 16;
        }

        public ShareState getShareState() {
            return shareState_;
        }

        public boolean hasSession() {
            return (bitField0_ & 0x20) == 32;
        }

        public Session getSession() {
            return session_;
        }

        /**
         * Returns 0 when no field-80 record was read or set.
         */
        public int getStatsCount() {
            return stats_.size();
        }

        public StatsReport getStats(int index) {
            return stats_.get(index);
        }

        public boolean hasDataChunk() {
            return (bitField0_ & 0x40) == 64;
        }

        public DataChunk getDataChunk() {
            return dataChunk_;
        }

        /**
         * Defaults that absent fields report: the enums fall back to their wire-0 and wire-5
         * constants, the byte fields to "", and the sub-messages to their default instances.
         */
        private void initFields() {
            code_ = DsCode.DS_CODE_SUCCESS;
            dataType_ = DsDataType.DS_DATA_KEEPALIVE;
            token_ = "";
            dsid_ = "";
            batches_ = Collections.emptyList();
            shareState_ = ShareState.getDefaultInstance();
            session_ = Session.getDefaultInstance();
            stats_ = Collections.emptyList();
            dataChunk_ = DataChunk.getDefaultInstance();
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
            // Memoizes sizes, then writes in ascending field number, so the batch list sits
            // between dsid and shareState and the stats list between session and dataChunk.
            getSerializedSize();
            if ((bitField0_ & 1) == 1) {
                output.writeEnum(10, code_.getNumber());
            }
            if ((bitField0_ & 2) == 2) {
                output.writeEnum(20, dataType_.getNumber());
            }
            if ((bitField0_ & 4) == 4) {
                // Goes through getTokenBytes, so a String token is converted and cached here.
                output.writeBytes(30, getTokenBytes());
            }
            if ((bitField0_ & 8) == 8) {
                output.writeBytes(40, getDsidBytes());
            }
            for (int i = 0; i < batches_.size(); i++) {
                output.writeMessage(50, batches_.get(i));
            }
            if ((bitField0_ & 0x10) == 16) {
                output.writeMessage(60, shareState_);
            }
            if ((bitField0_ & 0x20) == 32) {
                output.writeMessage(70, session_);
            }
            for (int i = 0; i < stats_.size(); i++) {
                output.writeMessage(80, stats_.get(i));
            }
            if ((bitField0_ & 0x40) == 64) {
                output.writeMessage(90, dataChunk_);
            }
        }

        @Override
        public int getSerializedSize() {
            // For example code = DS_CODE_ERROR (10) costs 2 bytes at field 10, and dataType =
            // DS_DATA_START (10) costs a two-byte tag plus one value byte at field 20, giving 5
            // for the two enums.
            int size = memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if ((bitField0_ & 1) == 1) {
                    size += com.google.protobuf.CodedOutputStream.computeEnumSize(10, code_.getNumber());
                }
                if ((bitField0_ & 2) == 2) {
                    size += com.google.protobuf.CodedOutputStream.computeEnumSize(20, dataType_.getNumber());
                }
                if ((bitField0_ & 4) == 4) {
                    size += com.google.protobuf.CodedOutputStream.computeBytesSize(30, getTokenBytes());
                }
                if ((bitField0_ & 8) == 8) {
                    size += com.google.protobuf.CodedOutputStream.computeBytesSize(40, getDsidBytes());
                }
                for (int i = 0; i < batches_.size(); i++) {
                    size += com.google.protobuf.CodedOutputStream.computeMessageSize(50, batches_.get(i));
                }
                if ((bitField0_ & 0x10) == 16) {
                    size += com.google.protobuf.CodedOutputStream.computeMessageSize(60, shareState_);
                }
                if ((bitField0_ & 0x20) == 32) {
                    size += com.google.protobuf.CodedOutputStream.computeMessageSize(70, session_);
                }
                for (int i = 0; i < stats_.size(); i++) {
                    size += com.google.protobuf.CodedOutputStream.computeMessageSize(80, stats_.get(i));
                }
                if ((bitField0_ & 0x40) == 64) {
                    size += com.google.protobuf.CodedOutputStream.computeMessageSize(90, dataChunk_);
                }
                memoizedSerializedSize = size;
            }
            return size;
        }

        /**
         * Parses a complete byte array; malformed input raises InvalidProtocolBufferException, and
         * an empty array yields a message with no presence bits set and every getter at its
         * default.
         */
        public static DsMessage parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Merges this message into a fresh builder, adopting its non-empty lists by reference.
         */
        public Builder toBuilder() {
            return newBuilder().mergeFrom(this);
        }

        /**
         * Builder bits: 1 code, 2 dataType, 4 token, 8 dsid, 0x10 batches-mutable, 0x20
         * shareState, 0x40 session, 0x80 stats-mutable, 0x100 dataChunk. The two list bits only
         * track ownership and are never copied into a message.
         */
        public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<DsMessage, Builder> implements DsMessageOrBuilder {
            private int bitField0_;
            private DsCode code_ = DsCode.DS_CODE_SUCCESS;
            private DsDataType dataType_ = DsDataType.DS_DATA_KEEPALIVE;
            private Object token_ = "";
            private Object dsid_ = "";
            private List<CacheBatch> batches_ = Collections.emptyList();
            private ShareState shareState_ = ShareState.getDefaultInstance();
            private Session session_ = Session.getDefaultInstance();
            private List<StatsReport> stats_ = Collections.emptyList();
            private DataChunk dataChunk_ = DataChunk.getDefaultInstance();

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {}

            private static Builder create() {
                return new Builder();
            }

            @Override
            public DsMessage getDefaultInstanceForType() {
                return DsMessage.getDefaultInstance();
            }

            @Override
            public Builder mergeFrom(com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
                DsMessage parsed = null;
                try {
                    parsed = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    parsed = (DsMessage) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsed != null) {
                        mergeFrom(parsed);
                    }
                }
                return this;
            }

            /**
             * Resets every field and clears all nine bits, including both list-ownership bits, so
             * later adds start new lists.
             */
            public Builder clear() {
                super.clear();
                code_ = DsCode.DS_CODE_SUCCESS;
                bitField0_ &= ~1;
                dataType_ = DsDataType.DS_DATA_KEEPALIVE;
                bitField0_ &= ~2;
                token_ = "";
                bitField0_ &= ~4;
                dsid_ = "";
                bitField0_ &= ~8;
                batches_ = Collections.emptyList();
                bitField0_ &= ~0x10;
                shareState_ = ShareState.getDefaultInstance();
                bitField0_ &= ~0x20;
                session_ = Session.getDefaultInstance();
                bitField0_ &= ~0x40;
                stats_ = Collections.emptyList();
                bitField0_ &= ~0x80;
                dataChunk_ = DataChunk.getDefaultInstance();
                bitField0_ &= ~0x100;
                return this;
            }

            /**
             * Building the partial message freezes both of this builder's lists, so its next
             * addBatches or addStats copies first.
             */
            public Builder copy() {
                return create().mergeFrom(buildPartial());
            }

            public DsMessage build() {
                DsMessage result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies bits 1 to 8 directly and moves the rest down past the list bits: a builder
             * holding code, shareState and dataChunk (0x1 | 0x20 | 0x100 = 0x121) produces message
             * bits 0x1 | 0x10 | 0x40 = 0x51.
             */
            public DsMessage buildPartial() {
                DsMessage result = new DsMessage(this);
                int fromBitField0 = bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 |= 1;
                }
                result.code_ = code_;
                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                }
                result.dataType_ = dataType_;
                if ((fromBitField0 & 4) == 4) {
                    toBitField0 |= 4;
                }
                result.token_ = token_;
                if ((fromBitField0 & 8) == 8) {
                    toBitField0 |= 8;
                }
                result.dsid_ = dsid_;
                // An owned batch list is wrapped unmodifiable and bit 0x10 cleared, so the message
                // and builder share it read-only until the builder's next add copies it.
                if ((bitField0_ & 0x10) == 16) {
                    batches_ = Collections.unmodifiableList(batches_);
                    bitField0_ &= ~0x10;
                }
                result.batches_ = batches_;
                // The message keeps no presence bits for repeated fields, so later bits shift down.
                if ((fromBitField0 & 0x20) == 32) {
                    toBitField0 |= 0x10;
                }
                result.shareState_ = shareState_;
                if ((fromBitField0 & 0x40) == 64) {
                    toBitField0 |= 0x20;
                }
                result.session_ = session_;
                // Same freezing step for the stats list under bit 0x80.
                if ((bitField0_ & 0x80) == 128) {
                    stats_ = Collections.unmodifiableList(stats_);
                    bitField0_ &= ~0x80;
                }
                result.stats_ = stats_;
                if ((fromBitField0 & 0x100) == 256) {
                    toBitField0 |= 0x40;
                }
                result.dataChunk_ = dataChunk_;
                result.bitField0_ = toBitField0;
                return result;
            }

            /**
             * Enums, token and dsid present in other overwrite this builder's; the three
             * sub-messages are merged; both lists get other's entries appended after this
             * builder's own.
             */
            public Builder mergeFrom(DsMessage other) {
                if (other != DsMessage.getDefaultInstance()) {
                    if (other.hasCode()) {
                        setCode(other.getCode());
                    }
                    if (other.hasDataType()) {
                        setDataType(other.getDataType());
                    }
                    if (other.hasToken()) {
                        bitField0_ |= 4;
                        token_ = other.token_;
                    }
                    if (other.hasDsid()) {
                        bitField0_ |= 8;
                        dsid_ = other.dsid_;
                    }
                    // An empty batch list adopts other's list and clears bit 0x10 so it is copied
                    // before any add; a non-empty one is copied if needed and extended.
                    if (!other.batches_.isEmpty()) {
                        if (batches_.isEmpty()) {
                            batches_ = other.batches_;
                            bitField0_ &= ~0x10;
                        } else {
                            ensureBatchesIsMutable();
                            batches_.addAll(other.batches_);
                        }
                    }
                    if (other.hasShareState()) {
                        mergeShareState(other.getShareState());
                    }
                    if (other.hasSession()) {
                        mergeSession(other.getSession());
                    }
                    // Same adoption rule for stats under bit 0x80: 2 existing reports plus 1
                    // incoming give 3.
                    if (!other.stats_.isEmpty()) {
                        if (stats_.isEmpty()) {
                            stats_ = other.stats_;
                            bitField0_ &= ~0x80;
                        } else {
                            ensureStatsIsMutable();
                            stats_.addAll(other.stats_);
                        }
                    }
                    if (other.hasDataChunk()) {
                        mergeDataChunk(other.getDataChunk());
                    }
                }
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Rejects null, so only one of the seven constants can be set.
             */
            public Builder setCode(DsCode value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 1;
                code_ = value;
                return this;
            }

            public Builder setDataType(DsDataType value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 2;
                dataType_ = value;
                return this;
            }

            /**
             * Rejects null; the String is stored as given and encoded to UTF-8 only when sized or
             * written.
             */
            public Builder setToken(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 4;
                token_ = value;
                return this;
            }

            /**
             * Rejects null; stored like the token and encoded only when sized or written.
             */
            public Builder setDsid(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 8;
                dsid_ = value;
                return this;
            }

            /**
             * Copies the batch list into a fresh ArrayList only when bit 0x10 is clear, that is
             * when it may be shared or immutable.
             */
            private void ensureBatchesIsMutable() {
                if ((bitField0_ & 0x10) != 16) {
                    batches_ = new ArrayList<>(batches_);
                    bitField0_ |= 0x10;
                }
            }

            /**
             * Rejects null, then appends; duplicates are kept.
             */
            public Builder addBatches(CacheBatch value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureBatchesIsMutable();
                batches_.add(value);
                return this;
            }

            /**
             * Replaces any share state already held, without merging, and sets bit 0x20.
             */
            public Builder setShareState(ShareState value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                shareState_ = value;
                bitField0_ |= 0x20;
                return this;
            }

            /**
             * Merges into a non-default share state already present: version and timestamp are
             * overwritten, the region merged and the session lists concatenated; otherwise value
             * is stored directly.
             */
            public Builder mergeShareState(ShareState value) {
                if ((bitField0_ & 0x20) == 32 && shareState_ != ShareState.getDefaultInstance()) {
                    shareState_ = ShareState.newBuilder(shareState_).mergeFrom(value).buildPartial();
                } else {
                    shareState_ = value;
                }
                bitField0_ |= 0x20;
                return this;
            }

            /**
             * Merges into a non-default session already held under bit 0x40, merging its time
             * range and region field by field; otherwise value is stored directly.
             */
            public Builder mergeSession(Session value) {
                if ((bitField0_ & 0x40) == 64 && session_ != Session.getDefaultInstance()) {
                    session_ = Session.newBuilder(session_).mergeFrom(value).buildPartial();
                } else {
                    session_ = value;
                }
                bitField0_ |= 0x40;
                return this;
            }

            /**
             * Copies the stats list into a fresh ArrayList only when bit 0x80 is clear.
             */
            private void ensureStatsIsMutable() {
                if ((bitField0_ & 0x80) != 128) {
                    stats_ = new ArrayList<>(stats_);
                    bitField0_ |= 0x80;
                }
            }

            /**
             * Rejects null, then appends; duplicates are kept.
             */
            public Builder addStats(StatsReport value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureStatsIsMutable();
                stats_.add(value);
                return this;
            }

            /**
             * Merges into a non-default data chunk already held under bit 0x100: timestamp,
             * offset, name and content present in value replace the current ones and the position
             * is merged edge by edge; otherwise value is stored directly.
             */
            public Builder mergeDataChunk(DataChunk value) {
                if ((bitField0_ & 0x100) == 256 && dataChunk_ != DataChunk.getDefaultInstance()) {
                    dataChunk_ = DataChunk.newBuilder(dataChunk_).mergeFrom(value).buildPartial();
                } else {
                    dataChunk_ = value;
                }
                bitField0_ |= 0x100;
                return this;
            }
        }
    }
}
