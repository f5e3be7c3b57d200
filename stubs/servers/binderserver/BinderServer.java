package binderserver;

import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.Roster;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.Session;
import com.belrazo.media.Messages.UserInfo2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * A plain stand-in of the SDK's server (the manifest's com.belrazo.sdk.ServerUrl and com.belrazo.sdk.WebSocketUrl,
 * one port on 127.0.0.1). Over the web socket it takes the SDK's requests (Messages.OfflineRequest) and answers
 * them (Messages.ClientResponse), keeping what they create, change and delete in memory (Binders, which starts from
 * binders.txt); it sends each change of a binder to the binder's subscribers and each change of a user to the
 * user's sessions. Over HTTP it logs in the users of an app by unique id (/user/appgrouplogin, creating the user on
 * first log-in, as MXAccountManager links the messenger's user), logs them out, and stores and serves the files
 * put under any other path. Run from the README, or by tests on a free port: start(0), getPort(), stop().
 */
public class BinderServer {
    private final Binders binders;
    private final Map<String, Set<WebSocket>> subscribers = new HashMap<String, Set<WebSocket>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** The roster id of each client: how the client stands among a meet's attendees. */
    private final Map<WebSocket, String> rosters = new HashMap<WebSocket, String>();
    private ServerSocket front;
    private SocketSide socket;
    private HttpServer http;
    private DesktopShares shares;

    public BinderServer() throws IOException {
        binders = new Binders(Paths.get("stubs/servers/binderserver/binders.txt"));
    }

    public static void main(String[] args) throws Exception {
        new BinderServer().start(8099);
        System.out.println("The SDK's server stand-in listens on 127.0.0.1:8099");
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1:port (0: a free one) for the web socket and HTTP both. */
    public void start(int port) throws Exception {
        socket = new SocketSide();
        socket.setReuseAddr(true);
        socket.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::http);
        http.start();
        // the meets' desktop shares: a client of a meet's conference, as its DesktopShareConf names it
        shares = new DesktopShares((id, auth) -> {
            synchronized (binders) {
                return binders.sessions.values().stream().map(s -> s.build().getDesktopShareConf()).anyMatch(d ->
                        d.getId().equals(id) && ("MDS " + d.getUser() + ":" + d.getToken()).equals(auth));
            }
        });
        shares.start();
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        for (int i = 0; i < 200 && socket.getPort() <= 0; i++) {
            Thread.sleep(10);
        }
        daemon(() -> {
            while (!front.isClosed()) {
                try {
                    Socket s = front.accept();
                    daemon(() -> route(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public int getPort() {
        return front.getLocalPort();
    }

    /** The binder as it stands, or null. */
    public Board board(String id) {
        synchronized (binders) {
            return binders.boards.containsKey(id) ? binders.board(binders.boards.get(id), 0) : null;
        }
    }

    /** The meet of that number as it stands (with its attendees), or null. */
    public Session session(String key) {
        synchronized (binders) {
            return binders.sessions.containsKey(key) ? binders.sessions.get(key).build() : null;
        }
    }

    /** The user as it stands (all the user's binders, categories and contacts), or null. */
    public UserInfo2 user(String id) {
        synchronized (binders) {
            return binders.users.containsKey(id) ? binders.user(id, 0).getUser() : null;
        }
    }

    public void stop() throws Exception {
        front.close();
        http.stop(0);
        socket.stop(1000);
        shares.stop(1000);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** One port for both sides: a connection asking for a web socket upgrade goes to the socket, any other to HTTP. */
    private void route(Socket s) {
        try (Socket client = s) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int c = in.read(); c >= 0; c = in.read()) {
                head.write(c);
                if (head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                    break;
                }
            }
            boolean upgrade = head.toString("ISO-8859-1").toLowerCase().contains("upgrade: websocket");
            try (Socket side = new Socket("127.0.0.1", upgrade ? socket.getPort() : http.getAddress().getPort())) {
                side.getOutputStream().write(head.toByteArray());
                daemon(() -> pipe(in, side));
                pipe(side.getInputStream(), client);
            }
        } catch (IOException e) {
            // the client or the server side closed
        }
    }

    private static void pipe(InputStream from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n = from.read(buffer); n >= 0; n = from.read(buffer)) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private void http(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] reply = new byte[0];
        synchronized (binders) {
            if (path.equals("/user/appgrouplogin")) {
                String secret = binders.clients.get(q.get("client_id"));
                if (secret == null || !signed(secret, q.get("client_id") + q.get("unique_id") + q.get("timestamp"),
                        q.get("signature"))) {
                    status = 401;
                } else {
                    String token = UUID.randomUUID().toString();
                    binders.tokens.put(token, binders.userByUniqueId(q.get("unique_id"), q.get("first_name"),
                            q.get("last_name")).getId());
                    exchange.getResponseHeaders().add("Location", "http://" + exchange.getRequestHeaders()
                            .getFirst("Host") + "/#access_token=" + token + "&scope=read&expires_in=86400");
                    status = 302;
                }
            } else if (path.equals("/user/logout")) {
                binders.tokens.remove(q.get("token"));
            } else if ((path.equals("/board") || "original".equals(q.get("type")) && q.containsKey("name"))
                    && exchange.getRequestMethod().equals("POST")) {
                String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
                String userId = null;
                for (Map.Entry<WebSocket, String> c : rosters.entrySet()) {
                    userId = cookie.matches("(.*; )?sessionid=" + c.getValue() + "(;.*)?") ? c.getKey().getAttachment() : userId;
                }
                // a session that is not logged in is refused over HTTP too, so the app keeps the files it sent
                status = userId == null ? 401 : 200;
                // a binder's file (BoardCache.uploadFileWithListener: /board/{binder}/{name}?type=original) is a page
                reply = (path.equals("/board") ? Uploads.handle(binders, userId,
                        exchange.getRequestHeaders().getFirst("Content-Type"), body, files)
                        : Uploads.resource(binders, userId, path.split("/")[2], q, body, files)).toByteArray();
                exchange.getResponseHeaders().add("Content-Type", "application/x-protobuf");
                push();
            } else if (exchange.getRequestMethod().equals("GET")) {
                reply = files.get(path);
                status = reply == null ? 404 : 200;
            } else {
                files.put(path, body);
            }
        }
        exchange.sendResponseHeaders(status, reply == null || reply.length == 0 ? -1 : reply.length);
        if (reply != null && reply.length > 0) {
            exchange.getResponseBody().write(reply);
        }
        exchange.close();
    }

    /** Whether signature is the app's HMAC-SHA1 of text with its secret, as the SDK signs its log-in. */
    private static boolean signed(String secret, String text, String signature) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return signature != null && expected.equals(signature.trim());
        } catch (Exception e) {
            return false;
        }
    }

    private static void send(WebSocket conn, ClientResponse response) {
        if (conn.isOpen()) {
            conn.send(response.toByteArray());
        }
    }

    /** Sends what the last request changed: to each changed binder's subscribers, and to each changed user. */
    private void push() {
        for (Map.Entry<String, Long> e : binders.changedBoards.entrySet()) {
            SerializableMessage change = SerializableMessage.newBuilder()
                    .setBoard(binders.board(binders.boards.get(e.getKey()), e.getValue())).build();
            for (WebSocket conn : subscribers.getOrDefault(e.getKey(), new HashSet<WebSocket>())) {
                send(conn, ClientResponse.newBuilder().setCode(ResponseCode.RESPONSE_SUBSCRIPTION_DATA)
                        .setObject(change).build());
            }
        }
        for (Map.Entry<String, Long> e : binders.changedUsers.entrySet()) {
            SerializableMessage change = binders.user(e.getKey(), e.getValue());
            for (WebSocket conn : socket.getConnections()) {
                if (e.getKey().equals(conn.getAttachment())) {
                    send(conn, ClientResponse.newBuilder().setCode(ResponseCode.RESPONSE_SUBSCRIPTION_DATA)
                            .setObject(change).build());
                }
            }
        }
        binders.changedBoards.clear();
        binders.changedUsers.clear();
    }

    /** Sends an attendee's action in a meet to the attendees' sessions, the sender's too. */
    private void relay(Session action, Session meet) {
        for (WebSocket conn : socket.getConnections()) {
            for (int i = 0; i < meet.getRostersCount(); i++) {
                if (meet.getRosters(i).getId().equals(rosters.get(conn))) {
                    send(conn, ClientResponse.newBuilder().setCode(ResponseCode.RESPONSE_SUBSCRIPTION_DATA)
                            .setSession(action).build());
                }
            }
        }
    }

    /** Tells the sessions of the users who have userId as a contact whether userId is online now. */
    private void presence(String userId) {
        boolean online = false;
        for (WebSocket conn : socket.getConnections()) {
            online |= conn.isOpen() && userId.equals(conn.getAttachment());
        }
        ClientResponse change = ClientResponse.newBuilder().setCode(ResponseCode.RESPONSE_SUBSCRIPTION_DATA)
                .setObject(SerializableMessage.newBuilder().setContacts(SerializableMessage.ContactsUpdate.newBuilder()
                        .addUsers(UserInfo2.newBuilder().setId(userId).setOnline(online).build()).build())).build();
        for (WebSocket conn : socket.getConnections()) {
            UserInfo2 user = conn.getAttachment() == null ? null : binders.user(conn.getAttachment(), 0).getUser();
            for (int i = 0; user != null && i < user.getContactsCount(); i++) {
                if (user.getContacts(i).getUser().getId().equals(userId)) {
                    send(conn, change);
                }
            }
        }
    }

    /** The web socket side. */
    private class SocketSide extends WebSocketServer {
        SocketSide() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            ClientResponse.ClientResponseBuilder answer = ClientResponse.newBuilder()
                    .setType(RequestType.CLIENT_REQUEST_CONNECT).setCode(ResponseCode.RESPONSE_CONNECT_SUCCESS);
            synchronized (binders) {
                // unique beyond this run too, as a server's sessions are: a client of an earlier run names no session here
                rosters.put(conn, "R" + binders.next() + "-" + UUID.randomUUID());
                try {
                    answer.mergeFrom(Binders.field(12, rosters.get(conn))).setSessionId(rosters.get(conn));
                    String uri = handshake.getResourceDescriptor();
                    if (!uri.startsWith("/board")) {
                        conn.close();
                        return;
                    }
                    String token = query(uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : null)
                            .get("access_token");
                    if (token != null && binders.tokens.containsKey(token)) {
                        conn.setAttachment(binders.tokens.get(token));
                        answer.setCode(ResponseCode.RESPONSE_CONNECTION_TOKEN_VERIFIED)
                                .setData(binders.user(binders.tokens.get(token), 0));
                    } else if (token != null) {
                        answer.setCode(ResponseCode.RESPONSE_ERROR_INVALID_TOKEN);
                    }
                } catch (IOException e) {
                    answer.setCode(ResponseCode.RESPONSE_ERROR_FAILED);
                }
            }
            send(conn, answer.build());
            synchronized (binders) {
                if (conn.getAttachment() != null) {
                    presence(conn.getAttachment());
                }
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            OfflineRequest request;
            try {
                byte[] bytes = new byte[message.remaining()];
                message.get(bytes);
                request = OfflineRequest.parseFrom(bytes);
            } catch (IOException e) {
                conn.close();
                return;
            }
            ClientResponse.ClientResponseBuilder answer = ClientResponse.newBuilder().setType(request.getType())
                    .setSequence(request.getSequence()).setCode(ResponseCode.RESPONSE_SUCCESS);
            synchronized (binders) {
                String userId = conn.getAttachment();
                try {
                    if (request.getType() == RequestType.USER_REQUEST_LOGIN) {
                        UserInfo2 sent = request.getObject().getUser();
                        UserInfo2.UserInfoBuilder user = binders.userByEmail(sent.getEmail());
                        if (user == null || !sent.getPassword().equals(binders.passwords.get(user.getId()))) {
                            throw new Binders.Refused(ResponseCode.RESPONSE_ERROR_INVALID_TOKEN,
                                    "wrong email or password");
                        }
                        conn.setAttachment(user.getId());
                        answer.setData(binders.user(user.getId(), 0));
                        userId = user.getId();
                    } else if (request.getType() == RequestType.USER_REQUEST_LOGOUT && userId != null) {
                        conn.setAttachment(null);
                        subscribers.values().forEach(s -> s.remove(conn));
                    } else if (userId == null) {
                        throw new Binders.Refused(ResponseCode.RESPONSE_ERROR_INVALID_TOKEN, "not logged in");
                    } else {
                        binders.handle(userId, rosters.get(conn), request, answer);
                        String board = request.getObject().getBoard().getId();
                        if (request.getType() == RequestType.BOARD_REQUEST_SUBSCRIBE && board.length() > 0) {
                            subscribers.computeIfAbsent(board, k -> new HashSet<WebSocket>()).add(conn);
                        } else if (request.getType() == RequestType.BOARD_REQUEST_UNSUBSCRIBE) {
                            subscribers.getOrDefault(board, new HashSet<WebSocket>()).remove(conn);
                        } else if (request.getType() == RequestType.BOARD_PUBLISH_ACTION
                                || request.getType() == RequestType.SESSION_REQUEST_SET_PRESENTER) {
                            // to every attendee, the sender too (the presenter takes his page switch from it); changed
                            // roster entries as they now stand
                            boolean entries = request.getSession().getRostersCount() > 0;
                            relay(entries ? answer.getSession() : request.getSession(),
                                    session(request.getSession().getSessionKey()));
                        } else if (request.getType() == RequestType.SESSION_REQUEST_END) {
                            // the meet's end, to its attendees (the answer holds them as they were)
                            relay(Session.newBuilder().setSessionKey(answer.getSession().getSessionKey()).setIsDeleted(true)
                                    .build(), answer.getSession());
                        }
                        if (request.getType() == RequestType.BOARD_REQUEST_CREATE_PAGE
                                || request.getType() == RequestType.BOARD_REQUEST_DELETE_PAGE) {
                            // the desktop-share conference that a page opened or ended, to the meet's attendees
                            binders.sessions.values().stream().map(Session.SessionBuilder::build)
                                    .filter(m -> m.getBoardId().equals(board) && m.hasDesktopShareConf())
                                    .forEach(m -> relay(Session.newBuilder().setSessionKey(m.getSessionKey())
                                            .setDesktopShareConf(m.getDesktopShareConf()).build(), m));
                        }
                        String meet = request.getSession().getSessionKey();
                        if (request.getType() == RequestType.BOARD_REQUEST_SUBSCRIBE && meet.length() > 0) {
                            subscribers.computeIfAbsent(meet, k -> new HashSet<WebSocket>()).add(conn);
                        } else if (request.getType() == RequestType.SESSION_REQUEST_JOIN
                                || request.getType() == RequestType.SESSION_REQUEST_LEAVE) {
                            // who came or went, to the meet's other subscribers
                            Session change = Session.newBuilder().setSessionKey(meet).addRosters(Roster.newBuilder()
                                    .setId(rosters.get(conn)).setSessionId(rosters.get(conn)).setUser(binders.card(userId))
                                    .setIsDeleted(request.getType() == RequestType.SESSION_REQUEST_LEAVE)).build();
                            for (WebSocket other : subscribers.getOrDefault(meet, new HashSet<WebSocket>())) {
                                if (other != conn) {
                                    send(other, ClientResponse.newBuilder().setCode(ResponseCode.RESPONSE_SUBSCRIPTION_DATA)
                                            .setSession(change).build());
                                }
                            }
                        }
                    }
                } catch (Binders.Refused e) {
                    answer.setCode(e.code).setMessage(e.getMessage());
                    binders.changedBoards.clear();
                    binders.changedUsers.clear();
                }
                // the changes first, as the SDK looks up what its answer names (a new category) among them
                push();
                send(conn, answer.build());
                if (userId != null && (request.getType() == RequestType.USER_REQUEST_LOGIN
                        || request.getType() == RequestType.USER_REQUEST_LOGOUT)) {
                    presence(userId);
                }
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (binders) {
                subscribers.values().forEach(s -> s.remove(conn));
                rosters.remove(conn);
                if (conn.getAttachment() != null) {
                    presence(conn.getAttachment());
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
        }
    }
}
