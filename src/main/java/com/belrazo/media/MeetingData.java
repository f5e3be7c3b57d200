package com.belrazo.media;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Meeting data shown around a live meet, as lite messages in the form of Messages.
 */
public final class MeetingData {
    private MeetingData() {}

    public static final class DialInNumber extends GeneratedMessageLite {
        public static final Parser<DialInNumber> PARSER = new AbstractParser<DialInNumber>() {
            public DialInNumber parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new DialInNumber(input, extensionRegistry);
            }
        };
        private static final DialInNumber defaultInstance = new DialInNumber();
        static { defaultInstance.initFields(); }
        private int bitField0_;
        private String location_;
        private String number_;
        private int memoizedSerializedSize = -1;
        private DialInNumber() {}
        private DialInNumber(DialInNumberBuilder builder) { super(builder); }
        private DialInNumber(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            initFields();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0: done = true; break;
                        case 10: bitField0_ |= 0x00000001; location_ = input.readString(); break;
                        case 18: bitField0_ |= 0x00000002; number_ = input.readString(); break;
                        default: if (!parseUnknownField(input, extensionRegistry, tag)) done = true; break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            } finally {
                makeExtensionsImmutable();
            }
        }
        private void initFields() {
            location_ = "";
            number_ = "";
        }
        public static DialInNumber getDefaultInstance() { return defaultInstance; }
        public DialInNumber getDefaultInstanceForType() { return defaultInstance; }
        public Parser<DialInNumber> getParserForType() { return PARSER; }
        public static DialInNumber parseFrom(ByteString data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
        public static DialInNumber parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
        public boolean hasLocation() { return ((bitField0_ & 0x00000001) != 0); }
        public String getLocation() { return location_; }
        public boolean hasNumber() { return ((bitField0_ & 0x00000002) != 0); }
        public String getNumber() { return number_; }
        public DialInNumber(String location, String number) { initFields(); if (location != null) { bitField0_ |= 0x00000001; location_ = location; } if (number != null) { bitField0_ |= 0x00000002; number_ = number; } }
        public final boolean isInitialized() { return true; }
        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if (((bitField0_ & 0x00000001) != 0)) output.writeString(1, location_);
            if (((bitField0_ & 0x00000002) != 0)) output.writeString(2, number_);
        }
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
            size = 0;
            if (((bitField0_ & 0x00000001) != 0)) size += CodedOutputStream.computeStringSize(1, location_);
            if (((bitField0_ & 0x00000002) != 0)) size += CodedOutputStream.computeStringSize(2, number_);
            memoizedSerializedSize = size;
            return size;
        }
        public static DialInNumberBuilder newBuilder() { return new DialInNumberBuilder(); }
        public static DialInNumberBuilder newBuilder(DialInNumber prototype) { return new DialInNumberBuilder().mergeFrom(prototype); }
        public DialInNumberBuilder newBuilderForType() { return newBuilder(); }
        public DialInNumberBuilder toBuilder() { return newBuilder(this); }
        public static final class DialInNumberBuilder extends GeneratedMessageLite.Builder<DialInNumber, DialInNumberBuilder> {
            private int bitField0_;
            private String location_ = "";
            private String number_ = "";
            private DialInNumberBuilder() {}
            public DialInNumberBuilder clear() {
                super.clear();
                bitField0_ = 0;
                location_ = "";
                number_ = "";
                return this;
            }
            public DialInNumberBuilder clone() { return new DialInNumberBuilder().mergeFrom(buildPartial()); }
            public DialInNumber getDefaultInstanceForType() { return defaultInstance; }
            public DialInNumber build() {
                DialInNumber result = buildPartial();
                if (!result.isInitialized()) throw newUninitializedMessageException(result);
                return result;
            }
            public DialInNumber buildPartial() {
                DialInNumber result = new DialInNumber(this);
                result.bitField0_ = bitField0_;
                result.location_ = location_;
                result.number_ = number_;
                return result;
            }
            public DialInNumberBuilder mergeFrom(DialInNumber other) {
                if (other == defaultInstance) return this;
                if (((other.bitField0_ & 0x00000001) != 0)) { bitField0_ |= 0x00000001; location_ = other.location_; }
                if (((other.bitField0_ & 0x00000002) != 0)) { bitField0_ |= 0x00000002; number_ = other.number_; }
                return this;
            }
            public final boolean isInitialized() { return true; }
            public DialInNumberBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                DialInNumber parsed = null;
                try {
                    parsed = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsed = (DialInNumber) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsed != null) mergeFrom(parsed);
                }
                return this;
            }
            public boolean hasLocation() { return ((bitField0_ & 0x00000001) != 0); }
            public String getLocation() { return location_; }
            public DialInNumberBuilder setLocation(String value) { if (value == null) throw new NullPointerException(); bitField0_ |= 0x00000001; location_ = value; return this; }
            public boolean hasNumber() { return ((bitField0_ & 0x00000002) != 0); }
            public String getNumber() { return number_; }
            public DialInNumberBuilder setNumber(String value) { if (value == null) throw new NullPointerException(); bitField0_ |= 0x00000002; number_ = value; return this; }
        }
    }
}
