// Stand-in for the video calls' signaling server: a plain WebSocket server (Java-WebSocket) speaking the
// SockJS-style frames of com.cybenex.api2.Signaling, keeping rooms and relaying signals between their members.
package stubs.calls;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One server per process (get()), on the port of the system property signaling.port (a free one
 * by default). A room holds the peers that joined it; "veltenix" peers are the Hi stand-ins.
 */
public class SignalingServer extends WebSocketServer {
    private static final Gson GSON = new Gson();
    private static SignalingServer instance;

    private static class Peer {
        final WebSocket socket;
        String id, name = "", presence = "1";
        Peer(WebSocket socket) { this.socket = socket; }
    }

    private final Map<String, List<Peer>> rooms = new LinkedHashMap<>();
    private final Map<String, HiPeer> his = new LinkedHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private SignalingServer(int port) {
        // Only the WebSocket transport is served; a SockJS server also answers /info and HTTP
        // polling transports.
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        setDaemon(true);
    }

    public static synchronized SignalingServer get() {
        if (instance == null) {
            instance = new SignalingServer(Integer.getInteger("signaling.port", 0));
            instance.start();
            try {
                instance.started.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** The URL the app's CybenexSignalingUrl setting names. */
    public String url() { return "ws://127.0.0.1:" + getPort() + "/"; }

    /** The names of the peers in a room, in joining order. */
    public synchronized List<String> members(String room) {
        List<String> names = new ArrayList<>();
        for (Peer p : rooms.getOrDefault(room, new ArrayList<>())) names.add(p.name);
        return names;
    }

    /** Has a Hi stand-in join the room; returns once it is in. */
    public void hiJoin(String room) {
        HiPeer hi = new HiPeer(url(), room);
        synchronized (this) { his.put(room, hi); }
        hi.joinAndWait();
    }

    public void hiLeave(String room) {
        HiPeer hi;
        synchronized (this) { hi = his.remove(room); }
        if (hi != null) hi.close();
    }

    @Override
    public void onStart() { started.countDown(); }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        socket.setAttachment(new Peer(socket));
        // Sends the SockJS open frame but never the periodic h heartbeat frames of SockJS, and
        // closing sends no c close frame.
        socket.send("o");
        send(socket, "socket-ready", new JsonObject());
    }

    @Override
    public synchronized void onClose(WebSocket socket, int code, String reason, boolean remote) {
        Peer peer = socket.getAttachment();
        if (peer == null) return;
        for (String room : new ArrayList<>(rooms.keySet())) quit(peer, room, false);
    }

    @Override
    public void onError(WebSocket socket, Exception e) { }

    @Override
    public synchronized void onMessage(WebSocket socket, String text) {
        Peer peer = socket.getAttachment();
        for (JsonElement frame : JsonParser.parseString(text).getAsJsonArray()) {
            JsonObject message = JsonParser.parseString(frame.getAsString()).getAsJsonObject();
            JsonElement data = message.get("data");
            switch (message.get("type").getAsString()) {
                case "connect": {
                    JsonObject d = data.getAsJsonObject();
                    peer.id = d.has("id") ? d.get("id").getAsString() : UUID.randomUUID().toString();
                    if (d.has("name")) peer.name = d.get("name").getAsString();
                    JsonObject out = new JsonObject();
                    out.addProperty("id", peer.id);
                    out.addProperty("server", "stand-in");
                    out.addProperty("socketId", Integer.toHexString(System.identityHashCode(socket)));
                    send(socket, "connected", out);
                    break;
                }
                case "join-room": {
                    String room = data.getAsJsonObject().get("room").getAsString();
                    List<Peer> members = rooms.computeIfAbsent(room, r -> new ArrayList<>());
                    if (!members.contains(peer)) {
                        for (Peer other : members) send(other.socket, "peer-joined-room", event(room, peer));
                        members.add(peer);
                    }
                    JsonObject out = new JsonObject();
                    out.addProperty("room", room);
                    JsonArray list = new JsonArray();
                    for (Peer p : members) {
                        JsonObject m = new JsonObject();
                        m.addProperty("name", p.name);
                        m.addProperty("id", p.id);
                        list.add(m);
                    }
                    out.add("members", list);
                    send(socket, "joined-room", out);
                    break;
                }
                case "quit-room":
                    quit(peer, data.getAsJsonObject().get("room").getAsString(), true);
                    break;
                case "set-presence":
                    peer.presence = data.getAsString();
                    break;
                case "get-presence": {
                    JsonObject out = new JsonObject();
                    out.addProperty("id", data.getAsString());
                    out.addProperty("presence", presence(data.getAsString()));
                    send(socket, "presence", out);
                    break;
                }
                case "send-signal": {
                    JsonObject d = data.getAsJsonObject();
                    String room = d.get("room").getAsString();
                    for (Peer p : rooms.getOrDefault(room, new ArrayList<>())) {
                        if (!p.id.equals(d.get("pid").getAsString())) continue;
                        JsonObject out = new JsonObject();
                        out.addProperty("room", room);
                        out.addProperty("pid", peer.id);
                        out.add("data", d.get("data"));
                        send(p.socket, "receive-signal", out);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private String presence(String id) {
        for (WebSocket s : getConnections()) {
            Peer p = s.getAttachment();
            if (p != null && id.equals(p.id)) return p.presence;
        }
        return "4";
    }

    private void quit(Peer peer, String room, boolean answer) {
        List<Peer> members = rooms.get(room);
        if (members != null && members.remove(peer)) {
            for (Peer other : members) send(other.socket, "peer-quitted-room", event(room, peer));
            if (members.isEmpty()) rooms.remove(room);
        }
        if (answer) {
            JsonObject out = new JsonObject();
            out.addProperty("room", room);
            send(peer.socket, "quitted-room", out);
        }
    }

    private static JsonObject event(String room, Peer peer) {
        JsonObject out = new JsonObject();
        out.addProperty("room", room);
        out.addProperty("pid", peer.id);
        out.addProperty("name", peer.name);
        return out;
    }

    /** One "a" frame holding one message. */
    static void send(WebSocket socket, String type, JsonElement data) {
        if (!socket.isOpen()) return;
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("data", data);
        JsonArray frame = new JsonArray();
        frame.add(GSON.toJson(message));
        socket.send("a" + GSON.toJson(frame));
    }
}
