// Stand-in for the Hi doorbell on a video call: a signaling client named "veltenix" that joins a room and
// answers the app's call (init -> ready, offer -> answer with its audio and video, one candidate).
package stubs.calls;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class HiPeer extends WebSocketClient {
    private static final Gson GSON = new Gson();
    /**
     * Every answer is this one SDP with audio and video lines, whatever the offer held, while a
     * WebRTC answer mirrors the offer's m-lines, so a data channel the app offers gets no line
     * here.
     */
    private static final String SDP = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n";

    private final String room;
    private final CountDownLatch joined = new CountDownLatch(1);

    HiPeer(String url, String room) {
        super(URI.create(url + "conference/0/hi" + Math.abs(room.hashCode() % 100000) + "/websocket"));
        this.room = room;
    }

    void joinAndWait() {
        try {
            if (!connectBlocking(30, TimeUnit.SECONDS) || !joined.await(30, TimeUnit.SECONDS))
                throw new IllegalStateException("the Hi could not join " + room);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) { }

    @Override
    public void onMessage(String text) {
        if (!text.startsWith("a")) return;
        for (JsonElement frame : JsonParser.parseString(text.substring(1)).getAsJsonArray()) {
            JsonObject message = JsonParser.parseString(frame.getAsString()).getAsJsonObject();
            JsonObject data = message.getAsJsonObject("data");
            switch (message.get("type").getAsString()) {
                case "socket-ready": {
                    JsonObject out = new JsonObject();
                    out.addProperty("name", "veltenix");
                    send("connect", out);
                    break;
                }
                case "connected": {
                    JsonObject out = new JsonObject();
                    out.addProperty("room", room);
                    out.addProperty("capacity", 0);
                    send("join-room", out);
                    break;
                }
                case "joined-room":
                    joined.countDown();
                    break;
                case "receive-signal":
                    answer(data.get("pid").getAsString(), data.getAsJsonObject("data"));
                    break;
                default:
                    break;
            }
        }
    }

    /** The Hi's side of a call the app starts. */
    private void answer(String pid, JsonObject signal) {
        if (signal.has("call") && "init".equals(signal.get("call").getAsString())) {
            JsonObject ready = new JsonObject();
            ready.addProperty("call", "ready");
            ready.addProperty("room", room);
            ready.addProperty("desc", "sdk2.0");
            ready.add("vendor", signal.get("vendor"));
            ready.add("options", new JsonObject());
            if (signal.has("extra")) ready.add("extra", signal.get("extra"));
            signal(pid, ready);
        } else if (signal.has("sd") && "offer".equals(signal.getAsJsonObject("sd").get("type").getAsString())) {
            JsonObject sd = new JsonObject();
            sd.addProperty("type", "answer");
            sd.addProperty("sdp", SDP);
            JsonObject answer = new JsonObject();
            answer.add("sd", sd);
            signal(pid, answer);
            // One fixed loopback host candidate follows the answer at once, with no gathering.
            JsonObject candidate = new JsonObject();
            candidate.addProperty("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host");
            candidate.addProperty("label", 0);
            candidate.addProperty("id", "0");
            JsonObject ice = new JsonObject();
            ice.add("candidate", candidate);
            signal(pid, ice);
        }
    }

    private void signal(String pid, JsonObject signal) {
        JsonObject out = new JsonObject();
        out.addProperty("room", room);
        out.addProperty("pid", pid);
        out.add("data", signal);
        send("send-signal", out);
    }

    private void send(String type, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("data", data);
        JsonArray frame = new JsonArray();
        frame.add(GSON.toJson(message));
        send(GSON.toJson(frame));
    }

    @Override
    public void onClose(int code, String reason, boolean remote) { }

    @Override
    public void onError(Exception e) { }
}
