package org.jivesoftware.smack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import moaserver.XmppServer;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's XMPP connection logs in to the replacement of its XMPP server (stubs/servers) as the user's JID; its
 * message reaches the addressee and the server's ack takes it off the resend queue.
 */
@RunWith(RobolectricTestRunner.class)
public class AckManagerTest {
    private final XmppServer server = new XmppServer("moa.test", 0);
    private XMPPConnection peer;

    @Before
    public void setUp() throws Exception {
        server.addUser("10001", "pw1");
        server.addUser("10002", "pw2");
        server.start();
    }

    @After
    public void tearDown() {
        MOAConnection.getInstance().unLogin();
        if (peer != null) {
            peer.disconnect();
        }
        server.stop();
    }

    @Test
    public void aMessageOfTheLoggedInUserArrivesAndIsAcknowledged() throws Exception {
        UserInfo user = UserInfo.getInstance();
        user.setXmppDomain("127.0.0.1");
        user.setXmppPort(String.valueOf(server.getPort()));
        user.setUserjid("10001@moa.test");
        user.setUserjidpwd("pw1");
        user.setToken("token");
        user.setUserId("10001");
        MOAConnection moa = MOAConnection.getInstance();
        moa.initContect();
        moa.regist();
        moa.login();
        assertTrue(moa.isLogin());
        assertEquals("10001@moa.test", StringUtils.parseBareAddress(moa.mXMPPConnection.getUser()));

        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.getPort(), "moa.test");
        config.setSASLAuthenticationEnabled(false);
        config.setLoginInfo("10002", "pw2", "moa");
        peer = new XMPPConnection(config);
        peer.connect();
        PacketCollector received = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        moa.sendMessage("10002@moa.test", -1, "hello", false);
        Message message = (Message) received.nextResult(10000);
        assertEquals("10001@moa.test", StringUtils.parseBareAddress(message.getFrom()));
        assertTrue(message.getBody().contains("hello"));
        for (int i = 0; i < 50 && !AckManager.resendQueue.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(moa.mXMPPConnection.ackManager.getEnable());
        assertTrue(AckManager.resendQueue.isEmpty());
    }

    /** A stanza whose frame body is 96 bytes, six cipher blocks. */
    private static String stanza(char c) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            body.append(c);
        }
        return "<message><body>" + body + "</body></message>";
    }

    private static byte[] frames(String... stanzas) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AckWriter writer = new AckWriter(out, "UTF-8");
        for (int i = 0; i < stanzas.length; i++) {
            writer.write(stanzas[i], i + 1);
        }
        return out.toByteArray();
    }

    @Test
    public void aFrameThatArrivesInThreeReadsIsReadWhole() throws Exception {
        final byte[] bytes = frames(stanza('a'));
        // The header and 32 body bytes, then 32, then the last 32, one piece a read.
        AckReader reader = new AckReader(new InputStream() {
            int pos;

            @Override
            public int read() {
                return pos < bytes.length ? bytes[pos++] & 0xff : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                int n = Math.min(len, Math.min(bytes.length - pos, pos == 0 ? 40 : 32));
                if (n <= 0) {
                    return len == 0 ? 0 : -1;
                }
                System.arraycopy(bytes, pos, b, off, n);
                pos += n;
                return n;
            }
        }, "UTF-8");
        StringBuilder text = new StringBuilder();
        char[] buf = new char[200];
        for (int n; text.length() < 96 && (n = reader.read(buf, 0, buf.length)) != -1;) {
            text.append(buf, 0, n);
        }
        assertEquals(stanza('a'), text.toString());
    }

    @Test
    public void framesReadOneCharAtATimeStayApart() throws Exception {
        AckReader reader = new AckReader(new ByteArrayInputStream(frames(stanza('a'), stanza('b'))), "UTF-8");
        StringBuilder text = new StringBuilder();
        for (int c; text.length() < 192 && (c = reader.read()) != -1;) {
            text.append((char) c);
        }
        assertEquals(stanza('a') + stanza('b'), text.toString());
    }
}
