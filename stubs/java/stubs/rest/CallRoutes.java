// Stand-in for the call manager (BuildConfig.VeltenixCallManagerUrl): /session/open, /answer and /close on the
// REST stand-in; a session is a signaling room (stubs.calls.SignalingServer) that the Hi stand-in joins.
package stubs.rest;

import static stubs.rest.RestServer.newId;
import static stubs.rest.RestServer.obj;
import static stubs.rest.RestServer.str;

import com.google.gson.JsonObject;

import stubs.calls.SignalingServer;

/**
 * One session at a time per Hi, kept as the visiophone's "callSession": opening another while one
 * runs answers error code 101 (busy); only one member may answer a ringing session.
 */
public final class CallRoutes {
    private CallRoutes() {}

    static void install(RestServer s) {
        s.route("POST /session/open", false, c -> {
            JsonObject v = c.s.visio(c.str("deviceId"));
            if (v == null) return obj("error", obj("code", "404", "message", "Unknown device."));
            if (v.has("callSession")) return obj("error", obj("code", "101", "message", "The Hi is busy."));
            return obj("error", false, "data", obj("room", open(v, c.str("userId"), true)));
        });
        s.route("POST /session/answer", false, c -> {
            JsonObject v = c.s.visio(c.str("deviceId"));
            JsonObject session = v == null ? null : v.getAsJsonObject("callSession");
            if (session == null || !str(session, "room").equals(c.str("roomName")) || session.has("answeredBy"))
                return obj("error", true);
            session.addProperty("answeredBy", c.str("userId"));
            return obj("error", false);
        });
        s.route("POST /session/close", false, c -> {
            JsonObject v = c.s.visio(c.str("deviceId"));
            JsonObject session = v == null ? null : (JsonObject) v.remove("callSession");
            if (session == null) return obj("error", true);
            SignalingServer.get().hiLeave(str(session, "room"));
            return obj("error", false);
        });
    }

    /** The Hi rings: a session is opened for the call and its room returned (for the push message). */
    public static String ring(RestServer s, String vuid) {
        synchronized (s) {
            return open(s.visio(vuid), null, false);
        }
    }

    private static String open(JsonObject v, String userId, boolean monitoring) {
        String room = "room-" + newId();
        JsonObject session = new JsonObject();
        session.addProperty("room", room);
        session.addProperty("userId", userId);
        session.addProperty("monitoring", monitoring);
        v.add("callSession", session);
        SignalingServer.get().hiJoin(room);
        return room;
    }
}
