// Stands for the messenger's XMPP server (the address that the login's UserInfo names in getXmppIP/getXmppPort):
// Apache Vysper 0.7 embedded, listening on 127.0.0.1, accounts kept in memory. The app's Smack logs in without SASL
// (jabber:iq:auth) after STARTTLS; a second login of the same account and resource ends the first session with the
// stream error "conflict", which the app shows as "force_login". The app's own extensions are served by handlers
// (addHandler) that see each stanza on its way to its addressee. Acknowledged delivery (urn:xmpp:ack, the
// app's AckReader/AckWriter/AckManager): each stanza the server sends is a frame (length, seq, AES-CBC body of
// CryptAesCbc), but for the stream's opening and features; each frame the client sends is acknowledged by an empty one.
// A subscription request (or answer) to an account that is away is kept and handed over at its next login (RFC 6121
// 3.1.3, AwaySubscriptions); messages to it are not kept.
package moaserver;

import com.talletia.moa.encrypt.CryptAesCbc;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.cryptography.BogusTrustManagerFactory;
import org.apache.vysper.xmpp.cryptography.InputStreamBasedTLSContextFactory;
import org.apache.vysper.xmpp.delivery.OfflineStanzaReceiver;
import org.apache.vysper.xmpp.delivery.StanzaRelay;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.DeliveryFailureStrategy;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringExternalInboundStanzaRelay;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.core.base.BaseStreamStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.core.bind.BindResourceDictionary;
import org.apache.vysper.xmpp.modules.core.sasl.SASLStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.session.SessionStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.starttls.StartTLSStanzaDictionary;
import org.apache.vysper.xmpp.modules.extension.xep0077_inbandreg.InBandRegistrationHandler;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.OfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.RosterModule;
import org.apache.vysper.xmpp.modules.servicediscovery.ServiceDiscoveryModule;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainer;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainerImpl;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StreamErrorCondition;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.ServerFeatures;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.PresenceStanza;
import org.apache.vysper.xmpp.stanza.PresenceStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.StanzaErrorCondition;
import org.apache.vysper.xmpp.stanza.StanzaErrorType;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmppServer {

    /** A handler of the app's own traffic: sees each stanza on its way to its addressee, before it is delivered. */
    public interface Handler {
        /** Returns true when it took the stanza (answered or delivered it through {@link #deliver}). */
        boolean handle(XmppServer server, Entity to, Stanza stanza) throws DeliveryException;
    }

    private static final String RESOURCE = "moa.resource";
    private static final String KEY_PASSWORD = "moaserver";
    private static byte[] keyStore;

    private final String domain;
    private int port;
    private final MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
    private final AccountManagement accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
    private final List<HandlerDictionary> dictionaries = new ArrayList<HandlerDictionary>();
    private DefaultServerRuntimeContext context;
    private StanzaRelay internalRelay;
    private IoAcceptor acceptor;

    /** Port 0 takes a free port; {@link #getPort()} tells which once started. */
    public XmppServer(String domain, int port) {
        this.domain = domain;
        this.port = port;
        storage.add(new AwaySubscriptions());
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }

    /** The account's node ("10001") or bare JID ("10001@domain"). */
    public void addUser(String user, String password) throws Exception {
        accounts.addUser(jid(user), password);
    }

    public void setPassword(String user, String password) throws Exception {
        accounts.changePassword(jid(user), password);
    }

    public EntityImpl jid(String user) {
        return user.contains("@") ? EntityImpl.parseUnchecked(user) : new EntityImpl(user, domain, null);
    }

    /** Handlers are asked in the order they were added, before the stanza goes to its addressee. */
    public void addHandler(Handler handler) {
        handlers.add(handler);
    }

    /** An IQ namespace served by a handler of Vysper's own kind; call before start(). */
    public void addDictionary(HandlerDictionary dictionary) {
        dictionaries.add(dictionary);
    }

    /** Delivers a stanza to its addressee as the server's own relay does (online sessions, else offline store). */
    public void deliver(Stanza stanza) throws DeliveryException {
        internalRelay.relay(stanza.getTo(), stanza, new IgnoreFailureStrategy());
    }

    /** The sessions of an account that are logged in now. */
    public List<SessionContext> sessions(String user) {
        return context.getResourceRegistry().getSessions(jid(user));
    }

    public ServerRuntimeContext getContext() {
        return context;
    }

    public synchronized void start() throws Exception {
        ResourceRegistry resources = new ResourceRegistry();
        Entity server = new EntityImpl(null, domain, null);
        DeliveringInternalInboundStanzaRelay internal = new DeliveringInternalInboundStanzaRelay(server, resources,
                accounts, (OfflineStanzaReceiver) storage.retrieve(OfflineStorageProvider.class));
        DeliveringExternalInboundStanzaRelay external = new DeliveringExternalInboundStanzaRelay();
        internalRelay = internal;
        StanzaRelayBroker broker = new StanzaRelayBroker();
        broker.setInternalRelay(new StanzaRelay() {
            public void relay(Entity to, Stanza stanza, DeliveryFailureStrategy failure) throws DeliveryException {
                for (Handler handler : handlers) {
                    if (handler.handle(XmppServer.this, to, stanza)) {
                        return;
                    }
                }
                internalRelay.relay(to, stanza, failure);
            }
        });
        broker.setExternalRelay(external);

        List<HandlerDictionary> all = new ArrayList<HandlerDictionary>();
        all.add(new NamespaceHandlerDictionary("jabber:iq:auth", new LegacyAuthHandler()));
        all.add(new NamespaceHandlerDictionary("urn:xmpp:ack", new DefaultIQHandler() {
            @Override
            protected boolean verifyNamespace(Stanza stanza) {
                return verifyInnerNamespace(stanza, "urn:xmpp:ack");
            }

            @Override
            protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext runtime, SessionContext session) {
                return StanzaBuilder.createIQStanza(null, stanza.getFrom(), IQStanzaType.RESULT, stanza.getID())
                        .startInnerElement("ack", "urn:xmpp:ack").endInnerElement().build();
            }
        }));
        all.addAll(dictionaries);
        all.add(new BaseStreamStanzaDictionary());
        all.add(new StartTLSStanzaDictionary());
        all.add(new SASLStanzaDictionary());
        all.add(new BindResourceDictionary());
        all.add(new SessionStanzaDictionary());
        context = new DefaultServerRuntimeContext(server, broker, new ServerFeatures(), all, resources);
        context.setStorageProviderRegistry(storage);
        InputStreamBasedTLSContextFactory tls = new InputStreamBasedTLSContextFactory(
                new ByteArrayInputStream(keyStore(domain)));
        tls.setPassword(KEY_PASSWORD);
        tls.setTrustManagerFactory(new BogusTrustManagerFactory());
        context.setTlsContextFactory(tls);
        context.addModule(new ServiceDiscoveryModule());
        context.addModule(new RosterModule());
        broker.setServerRuntimeContext(context);
        internal.setServerRuntimeContext(context);
        external.setServerRuntimeContext(context);

        NioSocketAcceptor socket = new NioSocketAcceptor();
        socket.getFilterChain().addLast("ack", new AckFrames());
        socket.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
        XmppIoHandlerAdapter adapter = new XmppIoHandlerAdapter();
        adapter.setServerRuntimeContext(context);
        socket.setHandler(adapter);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        port = socket.getLocalAddress().getPort();
        acceptor = socket;
    }

    public synchronized void stop() {
        if (acceptor != null) {
            for (org.apache.mina.core.session.IoSession session : acceptor.getManagedSessions().values()) {
                session.close(true);
            }
            acceptor.unbind();
            acceptor.dispose();
            acceptor = null;
        }
    }

    /** A self-signed certificate for the domain (Smack checks the name and dates; the app's trust store is absent). */
    private static synchronized byte[] keyStore(String domain) throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("moaserver", ".jks");
            file.delete();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", file.getPath(), "-storetype", "JKS", "-storepass", KEY_PASSWORD,
                    "-keypass", KEY_PASSWORD, "-alias", "moa", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=" + domain).redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            keyStore = Files.readAllBytes(file.toPath());
            file.delete();
        }
        return keyStore;
    }

    /**
     * jabber:iq:auth (XEP-0078), the login of a Smack whose SASL is switched off, as the app's is. Vysper lets only
     * its in-band registration handler run before a login, so this handler is one of that kind.
     */
    private class LegacyAuthHandler extends InBandRegistrationHandler {
        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, "jabber:iq:auth");
        }

        @Override
        public ResponseStanzaContainer execute(Stanza stanza, ServerRuntimeContext runtime, boolean outbound,
                SessionContext session, SessionStateHolder state) {
            IQStanza iq = new IQStanza(stanza);
            XMLElement query = iq.getFirstInnerElement();
            String user = text(query, "username");
            if (iq.getIQType() == IQStanzaType.GET) {
                return new ResponseStanzaContainerImpl(StanzaBuilder.createIQStanza(null, null, IQStanzaType.RESULT,
                        iq.getID()).startInnerElement("query", "jabber:iq:auth").startInnerElement("username")
                        .addText(user == null ? "" : user).endInnerElement().startInnerElement("password")
                        .endInnerElement().startInnerElement("resource").endInnerElement().build());
            }
            String resource = text(query, "resource");
            EntityImpl bare = user == null ? null : new EntityImpl(user, domain, null);
            if (bare == null || resource == null
                    || !runtime.getUserAuthorization().verifyCredentials(bare, text(query, "password"), null)) {
                return new ResponseStanzaContainerImpl(ServerErrorResponses.getStanzaError(
                        StanzaErrorCondition.NOT_AUTHORIZED, iq, StanzaErrorType.AUTH, 401, null, null, null));
            }
            // The same account and resource logged in elsewhere: the older session is told and closed.
            for (SessionContext other : runtime.getResourceRegistry().getSessions(bare)) {
                if (resource.equals(other.getAttribute(RESOURCE))) {
                    other.getResponseWriter().write(ServerErrorResponses.getStreamError(StreamErrorCondition.CONFLICT,
                            null, null, null));
                    // The client closes on the error; the session ends here too once the error has had time to go out
                    // (Vysper's close does not wait for TLS to send it).
                    final SessionContext kicked = other;
                    new java.util.Timer(true).schedule(new java.util.TimerTask() {
                        public void run() {
                            kicked.endSession(SessionContext.SessionTerminationCause.STREAM_ERROR);
                        }
                    }, 1000);
                }
            }
            session.setInitiatingEntity(bare);
            state.setState(SessionState.AUTHENTICATED);
            session.putAttribute(RESOURCE, resource);
            String bound;
            try {
                bound = session.bindResource();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return new ResponseStanzaContainerImpl(StanzaBuilder.createIQStanza(null,
                    new EntityImpl(user, domain, bound), IQStanzaType.RESULT, iq.getID()).build());
        }
    }

    /**
     * The stanzas kept for an account that is away: its subscription requests and answers, which the server's relay
     * hands here when the account has no session and Vysper's presence handler takes at the account's next login.
     */
    private static class AwaySubscriptions implements OfflineStorageProvider {
        private final Map<String, List<Stanza>> kept = new HashMap<String, List<Stanza>>();

        public synchronized void receive(Stanza stanza) {
            if (PresenceStanza.isOfType(stanza)
                    && PresenceStanzaType.isSubscriptionType(new PresenceStanza(stanza).getPresenceType())) {
                kept.computeIfAbsent(stanza.getTo().getBareJID().getFullQualifiedName(), jid -> new ArrayList<Stanza>())
                        .add(stanza);
            }
        }

        public synchronized Collection<Stanza> getStanzasForBareJID(String bareJid) {
            List<Stanza> stanzas = kept.remove(bareJid);
            return stanzas == null ? new ArrayList<Stanza>() : stanzas;
        }
    }

    /** The frames of the app's AckReader and AckWriter, between TLS and the XML codec. */
    private static class AckFrames extends IoFilterAdapter {
        private static class Frame extends DefaultWriteRequest {
            Frame(IoBuffer frame, WriteRequest original) {
                super(frame, original == null ? null : original.getFuture(), null);
            }
        }

        private static IoBuffer frame(int seq, byte[] body) {
            IoBuffer frame = IoBuffer.allocate(8 + body.length);
            frame.putInt(4 + body.length).putInt(seq).put(body).flip();
            return frame;
        }

        @Override
        public void messageReceived(NextFilter next, IoSession session, Object message) {
            if (!(message instanceof IoBuffer)) {
                next.messageReceived(session, message);
                return;
            }
            IoBuffer in = (IoBuffer) session.getAttribute("ack.in");
            if (in == null) {
                in = IoBuffer.allocate(1024).setAutoExpand(true);
                session.setAttribute("ack.in", in);
            }
            in.put((IoBuffer) message).flip();
            while (in.hasRemaining()) {
                if (in.get(in.position()) != 0) {
                    // Plain XML (before ack mode, or the stream's own elements) runs up to the next frame.
                    int end = in.position();
                    while (end < in.limit() && in.get(end) != 0) {
                        end++;
                    }
                    byte[] plain = new byte[end - in.position()];
                    in.get(plain);
                    next.messageReceived(session, IoBuffer.wrap(plain));
                } else if (in.remaining() >= 8 && in.remaining() >= in.getInt(in.position()) + 4) {
                    byte[] body = new byte[in.getInt() - 4];
                    int seq = in.getInt();
                    in.get(body);
                    if (body.length > 0) {
                        next.filterWrite(session, new Frame(frame(seq, new byte[0]), null));
                        next.messageReceived(session, IoBuffer.wrap(CryptAesCbc.cbcDecrypt(body)));
                    }
                } else {
                    break;
                }
            }
            in.compact();
        }

        @Override
        public void filterWrite(NextFilter next, IoSession session, WriteRequest request) {
            IoBuffer out = request.getMessage() instanceof IoBuffer ? (IoBuffer) request.getMessage() : null;
            if (out == null || !out.hasRemaining()) {
                next.filterWrite(session, request);
                return;
            }
            byte[] bytes = new byte[out.remaining()];
            out.get(bytes);
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            if (text.isEmpty() || text.startsWith("<?xml") || text.startsWith("<stream:stream")
                    || text.startsWith("<stream:features")) {
                next.filterWrite(session, new Frame(IoBuffer.wrap(bytes), request));
                return;
            }
            byte[] padded = new byte[(bytes.length + 15) / 16 * 16];
            java.util.Arrays.fill(padded, (byte) ' ');
            System.arraycopy(bytes, 0, padded, 0, bytes.length);
            Integer seq = (Integer) session.getAttribute("ack.seq", 0) + 1;
            session.setAttribute("ack.seq", seq);
            next.filterWrite(session, new Frame(frame(seq, CryptAesCbc.cbcEncrypt(padded)), request));
        }

        @Override
        public void messageSent(NextFilter next, IoSession session, WriteRequest request) {
            if (!(request instanceof Frame)) {
                next.messageSent(session, request);
            }
        }
    }

    static String text(XMLElement parent, String name) {
        List<XMLElement> found = parent == null ? null : parent.getInnerElementsNamed(name);
        if (found == null || found.isEmpty()) {
            return null;
        }
        return found.get(0).getInnerText() == null ? "" : found.get(0).getInnerText().getText();
    }
}
