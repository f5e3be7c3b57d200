package com.belrazo.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.capture.DsProto;
import com.belrazo.binder.localstore.LocalFileStore;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.media.Messages.UserTag;
import com.belrazo.media.Messages.UserType;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The SDK keeps the last user as a SerializableMessage file and reads it back at start. */
    @Test
    public void lastUserRoundTripsThroughTheLocalStore() throws IOException {
        UserInfo2 user = UserInfo2.newBuilder()
                .setId("u-17")
                .setEmail("ann@example.org")
                .setType(UserType.USER_TYPE_SERVICE)
                .setPicture(42L)
                .addTags(UserTag.newBuilder().setName("Server").setValue("127.0.0.1:8080"))
                .build();
        SerializableMessage saved = SerializableMessage.newBuilder().setUser(user).build();
        LocalFileStore store = new LocalFileStore(folder.newFolder("binder").getPath());

        store.saveLastUser(saved);
        SerializableMessage loaded = store.loadLastUser();

        assertNotNull(loaded);
        assertTrue(loaded.hasUser());
        assertEquals("u-17", loaded.getUser().getId());
        assertEquals(UserType.USER_TYPE_SERVICE, loaded.getUser().getType());
        assertEquals(42L, loaded.getUser().getPicture());
        assertEquals("127.0.0.1:8080", loaded.getUser().getTags(0).getValue());
        assertArrayEquals(saved.toByteArray(), loaded.toByteArray());
    }

    /** A code the enum does not know is dropped on parse, the rest of the answer is kept. */
    @Test
    public void unknownResponseCodeIsDroppedOnParse() throws IOException {
        ClientResponse known = ClientResponse.newBuilder()
                .setCode(ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT).setSequence("7").build();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        // Same field as code, with a number the enum has no constant for.
        out.writeEnum(fieldNumberOf(known), 299);
        out.writeString(sequenceFieldNumber(), "7");
        out.flush();

        ClientResponse parsed = ClientResponse.parseFrom(bytes.toByteArray());

        assertFalse(parsed.hasCode());
        assertEquals("7", parsed.getSequence());
        assertEquals(413, ClientResponse.parseFrom(known.toByteArray()).getCode().getValue());
        assertNull(ResponseCode.valueOf(299));
    }

    /** A truncated answer is refused with the parse error the callers catch, not half read. */
    @Test(expected = InvalidProtocolBufferException.class)
    public void truncatedFrameIsRefused() throws InvalidProtocolBufferException {
        byte[] whole = ClientResponse.newBuilder().setMessage("a longer message").build().toByteArray();
        byte[] cut = new byte[whole.length - 3];
        System.arraycopy(whole, 0, cut, 0, cut.length);
        ClientResponse.parseFrom(cut);
    }

    /** Desktop-share frames keep negative region coordinates and nested sessions. */
    @Test
    public void desktopShareFrameRoundTrips() throws InvalidProtocolBufferException {
        DsProto.Region2 region = DsProto.Region2.newBuilder()
                .setX(-120L).setY(-3L).setWidth(1280L).setHeight(720L).build();
        DsProto.ShareState state = DsProto.ShareState.newBuilder()
                .setVersion(3L)
                .setRegion(region)
                .addSessions(DsProto.SessionInfo.newBuilder()
                        .setSessionId(9L).setToken("tok").setRegion(region).setOffsetX(-5L).build())
                .build();
        DsProto.DsMessage frame = DsProto.DsMessage.newBuilder()
                .setDataType(DsProto.DsDataType.DS_DATA_START).setShareState(state).build();

        DsProto.DsMessage read = DsProto.DsMessage.parseFrom(frame.toByteArray());

        assertEquals(DsProto.DsDataType.DS_DATA_START, read.getDataType());
        assertEquals(-120L, read.getShareState().getRegion().getX());
        assertEquals(-3L, read.getShareState().getRegion().getY());
        assertEquals(720L, read.getShareState().getRegion().getHeight());
        assertEquals(-5L, read.getShareState().getSessions(0).getOffsetX());
        assertEquals("tok", read.getShareState().getSessions(0).getToken());
    }

    private static int fieldNumberOf(ClientResponse withCodeOnly) throws IOException {
        // The first byte of a message holding only code is code's tag: number << 3 | wire type.
        ClientResponse codeOnly = ClientResponse.newBuilder().setCode(withCodeOnly.getCode()).build();
        return (codeOnly.toByteArray()[0] & 0xff) >>> 3;
    }

    private static int sequenceFieldNumber() {
        ClientResponse sequenceOnly = ClientResponse.newBuilder().setSequence("7").build();
        return (sequenceOnly.toByteArray()[0] & 0xff) >>> 3;
    }
}
