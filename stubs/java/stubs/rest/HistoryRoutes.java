// Stand-in for the app's REST server (testing here): the playable address of a history video.
package stubs.rest;

import static stubs.rest.RestServer.arr;
import static stubs.rest.RestServer.obj;
import static stubs.rest.RestServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class HistoryRoutes {
    private HistoryRoutes() {
    }

    /** The GET of an event's video URL (…mp4?room=…) answers its playable URL, or "processing" while the seed marks it so. */
    static void install(RestServer s) {
        s.route("GET /media/{file}", false, c -> {
            String room = c.query.get("room");
            for (JsonElement v : s.visiophones())
                for (JsonElement e : arr(v.getAsJsonObject(), "notifications")) {
                    JsonObject d = e.getAsJsonObject().getAsJsonObject("detail");
                    String url = d == null ? null : str(d, "url");
                    if (url == null || !url.endsWith("room=" + room)) continue;
                    boolean processing = d.has("processing") && d.get("processing").getAsBoolean();
                    return obj("content", obj("url", processing ? "processing" : s.url() + "media/" + c.arg(0)));
                }
            throw new RestServer.Fail(404, "Video not found.");
        });
    }
}
