package binderserver;

import com.belrazo.binder.capture.DsProto.DsCode;
import com.belrazo.binder.capture.DsProto.DsDataType;
import com.belrazo.binder.capture.DsProto.DsMessage;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

/**
 * The meets' desktop-share server (a meet's DesktopShareConf: wss on HOST, port 443, path /ds, as DataSharingClient
 * calls it, its key and certificate ds.p12). A client whose Authorization ("MDS user:token") the meet's conference
 * gives starts the share of its id (the presenter) or joins it (an attendee); what the presenter sends of his screen
 * (sharing info, caches, blocks) goes to the share's attendees, and an attendee who joins later or misses a cache
 * gets what the presenter sent. A stop or a leave ends it for that client.
 */
class DesktopShares extends WebSocketServer {
    static final String HOST = "127.0.0.1";
    private final BiPredicate<String, String> allowed;
    private final Map<String, WebSocket> presenters = new HashMap<String, WebSocket>();
    private final Map<String, Set<WebSocket>> attendees = new HashMap<String, Set<WebSocket>>();
    /** What each share's presenter sent: its sharing info, caches and blocks, in turn. */
    private final Map<String, List<DsMessage>> sent = new HashMap<String, List<DsMessage>>();

    /** allowed: whether a share id and a client's Authorization go together. */
    DesktopShares(BiPredicate<String, String> allowed) throws Exception {
        super(new InetSocketAddress(HOST, 443));
        this.allowed = allowed;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/servers/binderserver/ds.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(handshake.getFieldValue("Authorization"));
    }

    @Override
    public synchronized void onMessage(WebSocket conn, ByteBuffer bytes) {
        DsMessage m;
        try {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            m = DsMessage.parseFrom(data);
        } catch (Exception e) {
            return;
        }
        String id = m.getDsidBytes().toStringUtf8();
        DsMessage.Builder answer = DsMessage.newBuilder().setDataType(m.getDataType()).setDsid(id)
                .setToken(m.getTokenBytes().toStringUtf8());
        Set<WebSocket> joined = attendees.computeIfAbsent(id, k -> new HashSet<WebSocket>());
        switch (m.getDataType()) {
        case DS_DATA_START:
        case DS_DATA_JOIN:
            boolean start = m.getDataType() == DsDataType.DS_DATA_START;
            if (!allowed.test(id, conn.getAttachment())) {
                answer.setCode(DsCode.DS_CODE_INVALID_TOKEN);
            } else if (start && presenters.containsKey(id) && presenters.get(id) != conn) {
                answer.setCode(DsCode.DS_CODE_DSID_ALREADY_START);
            } else if (start) {
                presenters.put(id, conn);
                sent.put(id, new ArrayList<DsMessage>());
            } else {
                joined.add(conn);
            }
            conn.send(answer.build().toByteArray());
            if (!start && joined.contains(conn)) {
                sent.getOrDefault(id, new ArrayList<DsMessage>()).forEach(s -> conn.send(s.toByteArray()));
            }
            return;
        case DS_DATA_STOP:
            presenters.remove(id, conn);
            sent.remove(id);
            break;
        case DS_DATA_LEAVE:
            joined.remove(conn);
            break;
        case DS_DATA_GET_CACHES:
            // the caches asked for, of those the presenter sent
            for (int i = 0; i < m.getStatsCount(); i++) {
                for (DsMessage s : sent.getOrDefault(id, new ArrayList<DsMessage>())) {
                    for (int j = 0; j < s.getBatchesCount(); j++) {
                        if (s.getBatches(j).getStartTime() == m.getStats(i).getEvictions()) {
                            answer.addBatches(s.getBatches(j));
                        }
                    }
                }
                answer.addStats(m.getStats(i));
            }
            break;
        default:
            if (presenters.get(id) != conn) {
                answer.setCode(DsCode.DS_CODE_DSID_NOT_JOIN);
                break;
            }
            // the presenter's screen, to the attendees and to those who join later
            sent.get(id).add(m);
            joined.forEach(a -> a.send(m.toByteArray()));
            return;
        }
        conn.send(answer.build().toByteArray());
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        presenters.values().remove(conn);
        attendees.values().forEach(s -> s.remove(conn));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
