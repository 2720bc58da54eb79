// Stand-in for the app's REST server: the routing table of the plain in-memory server for testing here.
package stubs.rest;

import static stubs.rest.RestServer.arr;
import static stubs.rest.RestServer.byId;
import static stubs.rest.RestServer.find;
import static stubs.rest.RestServer.merge;
import static stubs.rest.RestServer.newId;
import static stubs.rest.RestServer.now;
import static stubs.rest.RestServer.obj;
import static stubs.rest.RestServer.pick;
import static stubs.rest.RestServer.str;

import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Params;
import com.cybenex.veltenix_phone.Models.Responses;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/** Every endpoint the app calls, with the paths and bodies of the client's Requests and Models. */
final class Routes {
    static final int PAGE_SIZE = 10;

    private Routes() {}

    static void install(RestServer s) {
        // session and sign-up
        s.route("POST /authenticate", false, c -> {
            JsonObject u = c.s.userByEmail(c.str("email"));
            if (u == null || !str(u, "password").equals(c.str("password"))) throw new RestServer.Fail(401, "Wrong e-mail or password.");
            return login(c, u);
        });
        s.route("POST /orphanuser", false, c -> login(c, newUser(c)));
        s.route("POST /newuser", false, c -> {
            String vuid = required(c, "vuid");
            JsonObject v = c.s.visio(vuid);
            if (v != null && arr(v, "members").size() > 0) throw new RestServer.Fail(400, "Visiophone already exists.");
            JsonObject u = newUser(c);
            install(c.s, vuid, str(u, "_id"), c.body.get("device") instanceof JsonObject ? str(c.body.getAsJsonObject("device"), "timeZone") : null);
            return login(c, u);
        });
        s.route("GET /user/logout", true, c -> { c.s.tokens().remove(c.token); return null; });

        // user
        s.route("GET /user/exists", false, c -> obj("exists", c.s.userByEmail(c.query.get("email")) != null));
        s.route("POST /password/forgot", false, c -> {
            JsonObject u = c.s.userByEmail(c.str("email"));
            if (u == null) throw new RestServer.Fail(404, "User not found.");
            u.addProperty("passwordResetAskedAt", RestServer.now());
            return null;
        });
        s.route("GET /user/platforms/version", false, c -> {
            if (c.token != null && str(c.s.tokens(), c.token) == null) throw new RestServer.Fail(401, "Invalid token.");
            return pick(c.s.platforms(), Responses.PlatformsVersion.class);
        });
        s.route("GET /user", true, c -> pick(c.user, Responses.User.class));
        s.route("PUT /user", true, c -> { merge(c.user, c.body, Objects.UpdatableUser.class); return null; });
        s.route("PUT /user/securitycode", true, c -> {
            String old = str(c.user, "securityCode");
            if (old != null && !old.equals(c.str("oldSecurityCode"))) throw new RestServer.Fail(401, "Wrong security code.");
            c.user.addProperty("securityCode", required(c, "newSecurityCode"));
            return null;
        });
        s.route("PUT /user/securitycode/status", true, c -> {
            if (c.body.has("isSecurityCodeEnabled") && c.body.get("isSecurityCodeEnabled").getAsBoolean()) {
                c.user.addProperty("securityCode", required(c, "securityCode"));
                c.user.addProperty("isSecurityCodeEnabled", true);
            } else {
                checkCode(c);
                c.user.addProperty("isSecurityCodeEnabled", false);
            }
            return null;
        });
        s.route("POST /user/securitycode/forgot", true, c -> {
            if (str(c.user, "securityCode") == null) throw new RestServer.Fail(400, "No security code set.");
            c.user.addProperty("securityCodeForgotAt", now());
            return null;
        });
        s.route("GET /user/visiophones", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonElement v : c.s.visiophones())
                if (c.s.member(v.getAsJsonObject(), c.userId()) != null) out.add(str(v.getAsJsonObject(), "_id"));
            return obj("visiophones", out);
        });
        s.route("PUT /user/mute", true, c -> {
            JsonArray muted = arr(c.user, "ignorePushFrom");
            if (c.s.visio(c.str("vuid")) == null) throw new RestServer.Fail(404, "Visiophone not found.");
            if (!muted.contains(c.body.get("vuid"))) muted.add(c.str("vuid"));
            return null;
        });
        s.route("PUT /user/unmute", true, c -> { arr(c.user, "ignorePushFrom").remove(c.body.get("vuid")); return null; });
        s.route("GET /user/invitations", true, c -> {
            JsonArray out = new JsonArray();
            for (JsonElement v : c.s.visiophones())
                for (JsonElement i : arr(v.getAsJsonObject(), "invitations"))
                    if (str(c.user, "email").equalsIgnoreCase(str(i.getAsJsonObject(), "email"))) {
                        JsonObject r = pick(i.getAsJsonObject(), Objects.ReceivedInvitation.class);
                        r.addProperty("vuid", str(v.getAsJsonObject(), "_id"));
                        out.add(r);
                    }
            return obj("invitations", out);
        });
        s.route("GET /invitation/{token}", true, c -> {
            for (JsonElement v : c.s.visiophones()) {
                JsonObject i = find(arr(v.getAsJsonObject(), "invitations"), "token", c.arg(0));
                if (i != null) return obj("email", str(i, "email"), "vuid", str(v.getAsJsonObject(), "_id"));
            }
            throw new RestServer.Fail(404, "Invitation not found.");
        });

        // visiophone
        s.route("POST /visiophones/{v}", true, c -> { install(c.s, c.arg(0), c.userId(), c.str("timeZone")); return null; });
        s.route("GET /visiophones/{v}", true, c -> {
            JsonObject v = c.visio();
            JsonObject out = pick(v, Responses.Visiophone.class);
            out.add("members", members(c.s, v));
            return out;
        });
        s.route("PUT /visiophones/{v}", true, c -> { merge(c.visio(), c.body, Objects.UpdatableVisiophone.class); return null; });
        s.route("DELETE /visiophones/{v}/reset", true, c -> {
            JsonObject v = c.adminVisio();
            for (String k : new ArrayList<>(v.keySet())) if (!k.equals("_id")) v.remove(k);
            c.s.withDefaults(v);
            return null;
        });
        s.route("POST /visiophones/{v}/bind", true, c -> {
            JsonObject v = c.s.visio(c.arg(0));
            if (v == null) throw new RestServer.Fail(404, "Visiophone not found.");
            String email = str(c.user, "email");
            if (!email.equalsIgnoreCase(c.str("email"))) throw new RestServer.Fail(403, "E-mail does not match the user.");
            if (c.s.member(v, c.userId()) != null) return null;
            JsonObject invitation = find(arr(v, "invitations"), "email", email.toLowerCase());
            if (invitation == null) throw new RestServer.Fail(403, "No invitation for this user.");
            arr(v, "invitations").remove(invitation);
            arr(v, "members").add(obj("_id", newId(), "userId", c.userId(), "isAdmin", false));
            return null;
        });
        s.route("GET /visiophones/{v}/subscription", true, c -> {
            // A Hi not yet installed (no members) tells its installer its plan, checked right after pairing.
            JsonObject v = c.s.visio(c.arg(0));
            if (v == null || arr(v, "members").size() > 0) c.visio();
            return obj("subscription", c.s.subscription(c.arg(0)));
        });
        s.route("POST /visiophones/{v}/subscription/bind", true, c -> {
            c.visio();
            String plan = c.s.subscriptionKeys.remove(c.str("key"));
            if (plan == null) throw new RestServer.Fail(400, "Invalid subscription key.");
            c.s.setPlan(c.arg(0), plan);
            return null;
        });
        s.route("GET /visiophones/{v}/members", true, c -> obj("members", members(c.s, c.visio())));
        s.route("DELETE /visiophones/{v}/members/{id}", true, c -> {
            JsonObject v = c.visio();
            JsonObject m = member(v, c.arg(1));
            if (!str(m, "userId").equals(c.userId())) c.adminVisio();
            arr(v, "members").remove(m);
            return null;
        });
        s.route("PUT /visiophones/{v}/admin/{id}", true, c -> { member(c.adminVisio(), c.arg(1)).addProperty("isAdmin", true); return null; });
        s.route("GET /visiophones/{v}/invitations", true, c -> obj("invitations", arr(c.visio(), "invitations")));
        s.route("POST /visiophones/{v}/invitations", true, c -> {
            JsonObject v = c.adminVisio();
            String email = required(c, "email").toLowerCase();
            JsonObject u = c.s.userByEmail(email);
            if (u != null && c.s.member(v, str(u, "_id")) != null) throw new RestServer.Fail(400, "User is already a member.");
            if (find(arr(v, "invitations"), "email", email) != null) throw new RestServer.Fail(400, "Invitation already exists.");
            arr(v, "invitations").add(obj("_id", newId(), "email", email, "token", newId(), "createdAt", now(), "updatedAt", now()));
            return null;
        });
        s.route("DELETE /visiophones/{v}/invitations/{id}", true, c -> {
            JsonObject v = c.adminVisio();
            arr(v, "invitations").remove(byId(arr(v, "invitations"), c.arg(1), "Invitation"));
            return null;
        });
        s.route("GET /visiophones/{v}/stats", true, c -> stats(c));
        crud(s, "/visiophones/{v}/zones", "zones", Objects.UpdatableZone.class, "Zone", true);
        crud(s, "/visiophones/{v}/contacts", "contacts", Objects.UpdatableVisiophoneContact.class, "Contact", false);
        crud(s, "/virtualkey/{v}", "virtualkeys", Objects.UpdatableVirtualKey.class, "Virtual key", true);
        s.route("GET /visiophones/{v}/notifications", true, c -> {
            List<JsonObject> all = sortedEvents(c.visio());
            int page = Integer.parseInt(c.query.getOrDefault("page", "1"));
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), page * PAGE_SIZE); i++) out.add(all.get(i));
            return obj("notifications", out, "page", page, "pages", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        });
        s.route("DELETE /visiophones/{v}/notifications/{id}", true, c -> {
            JsonArray events = arr(c.visio(), "notifications");
            JsonObject gone = byId(events, c.arg(1), "Notification");
            events.remove(gone);
            c.s.mediaGone(gone);
            return null;
        });
        s.route("GET /visiophones/{v}/recorder", true, c -> pick(c.visio().getAsJsonObject("recorder"), Responses.RecorderStatus.class));
        s.route("POST /visiophones/{v}/recorder/answeringmachine", true, c -> {
            JsonObject v = c.visio();
            boolean enable = c.body.has("enable") && c.body.get("enable").getAsBoolean();
            if (enable) paid(c, "permission_answering_machine");
            v.getAsJsonObject("recorder").addProperty("answeringMachine", enable);
            return null;
        });
        s.route("POST /visiophones/{v}/announcement", true, c -> {
            JsonObject v = c.visio();
            paid(c, "permission_answering_machine");
            v.getAsJsonObject("recorder").addProperty("announcement", required(c, "file"));
            return null;
        });
        s.route("POST /visiophones/{v}/call/answered", true, c -> {
            JsonObject v = c.visio();
            JsonObject call = null;
            for (JsonElement e : arr(v, "notifications")) {
                JsonObject d = e.getAsJsonObject().getAsJsonObject("detail");
                if (d != null && c.str("roomName") != null && c.str("roomName").equals(str(d, "room"))) call = e.getAsJsonObject();
            }
            if (call == null) call = event(c, v, "call", obj("room", c.str("roomName")));
            call.addProperty("type", "call");
            JsonObject d = call.getAsJsonObject("detail");
            d.addProperty("answeredBy", c.userId());
            d.addProperty("name", str(c.user, "name"));
            d.add("recorded", c.body.get("recording"));
            return null;
        });
        s.route("POST /visiophones/{v}/alarm/activate", true, c -> {
            JsonObject v = c.visio();
            checkCode(c);
            event(c, v, "drycontact", obj("label", "ALARM", "triggeredBy", c.userId(), "name", str(c.user, "name")));
            return null;
        });
        s.route("GET /visiophones/{v}/drycontacts", true, c -> obj("dryContacts", arr(c.visio(), "dryContacts")));
        s.route("PUT /visiophones/{v}/drycontacts/{id}", true, c -> {
            merge(byId(arr(c.visio(), "dryContacts"), c.arg(1), "Dry contact"), c.body, Objects.UpdatableDryContact.class);
            return null;
        });
        s.route("POST /visiophones/{v}/drycontacts/{id}/activate", true, c -> {
            JsonObject v = c.visio();
            JsonObject dc = byId(arr(v, "dryContacts"), c.arg(1), "Dry contact");
            checkCode(c);
            event(c, v, "drycontact", obj("label", str(dc, "name"), "triggeredBy", c.userId(), "name", str(c.user, "name")));
            return null;
        });
        s.route("POST /pairing/{v}/start", true, c -> {
            JsonObject pairing = pick(c.body, Params.Pairing.class);
            pairing.addProperty("startedAt", now());
            c.visio().add("pairing", pairing);
            return null;
        });
        s.route("POST /pairing/{v}/stop", true, c -> { c.visio().remove("pairing"); return null; });
        s.route("GET /page/{v}/home", true, c -> {
            JsonObject v = c.visio();
            List<JsonObject> events = sortedEvents(v);
            return obj("users", members(c.s, v), "dryContacts", arr(v, "dryContacts"),
                    "lastNotification", events.isEmpty() ? null : events.get(0), "mediaUrl", c.s.url() + "media/home-" + c.arg(0) + ".png");
        });

        // subscription
        s.route("POST /subscription/{v}/address", true, c -> {
            c.visio();
            JsonObject sub = c.s.subscription(c.arg(0));
            sub.add("address", pick(c.body, Objects.SubscriptionAddress.class));
            sub.addProperty("updatedAt", now());
            return null;
        });
        s.route("POST /subscription/{v}/axa/trial", true, c -> {
            c.visio();
            JsonObject sub = c.s.subscription(c.arg(0));
            if (sub.has("axaTrial")) throw new RestServer.Fail(400, "Trial already used.");
            sub.addProperty("axaTrial", now());
            return null;
        });
    }

    /** POST on base adds an item, PUT and DELETE on base/{id} change or remove it, GET lists them if asked. */
    private static void crud(RestServer s, String base, String key, Class<?> cls, String what, boolean list) {
        if (list) s.route("GET " + base, true, c -> obj(key, arr(c.visio(), key)));
        s.route("POST " + base, true, c -> {
            JsonObject item = pick(c.body, cls);
            item.addProperty("_id", newId());
            item.addProperty("createdAt", now());
            item.addProperty("updatedAt", now());
            if (key.equals("virtualkeys")) item.addProperty("vuid", c.arg(0));
            arr(c.visio(), key).add(item);
            return null;
        });
        s.route("PUT " + base + "/{id}", true, c -> {
            JsonObject item = byId(arr(c.visio(), key), c.arg(1), what);
            merge(item, c.body, cls);
            item.addProperty("updatedAt", now());
            return null;
        });
        s.route("DELETE " + base + "/{id}", true, c -> {
            JsonArray items = arr(c.visio(), key);
            items.remove(byId(items, c.arg(1), what));
            return null;
        });
    }

    private static JsonObject newUser(RestServer.Call c) {
        String email = required(c, "email").toLowerCase();
        required(c, "password");
        if (c.s.userByEmail(email) != null) throw new RestServer.Fail(400, "User already exists.");
        JsonObject u = pick(c.body, Objects.User.class);
        u.addProperty("_id", newId());
        u.addProperty("email", email);
        if (!u.has("username")) u.addProperty("username", email);
        u.addProperty("password", c.str("password"));
        u.addProperty("isSecurityCodeEnabled", u.has("securityCode"));
        u.addProperty("emailVerified", false);
        u.add("ignorePushFrom", new JsonArray());
        u.add("devices", new JsonArray());
        c.s.users().add(u);
        return u;
    }

    /** Records the device sent with the login and hands out a new token for the user. */
    private static JsonObject login(RestServer.Call c, JsonObject u) {
        if (c.body.get("device") instanceof JsonObject) {
            JsonObject device = pick(c.body.getAsJsonObject("device"), Objects.Device.class);
            JsonArray devices = arr(u, "devices");
            JsonObject old = find(devices, "duid", str(device, "duid"));
            if (old != null) devices.remove(old);
            devices.add(device);
        }
        String token = newId() + newId();
        c.s.tokens().addProperty(token, str(u, "_id"));
        return obj("token", token);
    }

    /** Binds a visiophone to its first user, who becomes its admin; an unknown vuid is a new unit. */
    private static void install(RestServer s, String vuid, String userId, String timeZone) {
        JsonObject v = s.visio(vuid);
        if (v == null) {
            v = obj("_id", vuid);
            s.withDefaults(v);
            s.visiophones().add(v);
            s.basicSubscription(vuid, null);
        }
        if (arr(v, "members").size() > 0) throw new RestServer.Fail(400, "Visiophone already exists.");
        arr(v, "members").add(obj("_id", newId(), "userId", userId, "isAdmin", true));
        if (timeZone != null) v.addProperty("timeZone", timeZone);
    }

    /** Members with their user's names; a member is addressed by its _id or its userId. */
    private static JsonArray members(RestServer s, JsonObject v) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(v, "members")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            JsonObject u = s.user(str(m, "userId"));
            if (u != null) {
                m.add("username", u.get("username"));
                m.add("name", u.get("name"));
                m.add("ignorePushFrom", arr(u, "ignorePushFrom").deepCopy());
            }
            out.add(m);
        }
        return out;
    }

    private static JsonObject member(JsonObject v, String id) {
        JsonObject m = find(arr(v, "members"), "_id", id);
        if (m == null) m = find(arr(v, "members"), "userId", id);
        if (m == null) throw new RestServer.Fail(404, "Member not found.");
        return m;
    }

    private static String required(RestServer.Call c, String key) {
        String value = c.str(key);
        if (value == null || value.isEmpty()) throw new RestServer.Fail(400, "Missing " + key + ".");
        return value;
    }

    /** The security code is asked only while the user has one and has not turned it off. */
    private static void checkCode(RestServer.Call c) {
        String code = str(c.user, "securityCode");
        boolean on = code != null && !(c.user.has("isSecurityCodeEnabled") && !c.user.get("isSecurityCodeEnabled").getAsBoolean());
        if (on && !code.equals(c.str("securityCode"))) throw new RestServer.Fail(401, "Wrong security code.");
    }

    private static void paid(RestServer.Call c, String permission) {
        JsonObject sub = c.s.subscription(c.arg(0));
        if (!sub.get(permission).getAsBoolean()) throw new RestServer.Fail(403, "Not included in the subscription.");
    }

    private static JsonObject event(RestServer.Call c, JsonObject v, String type, JsonObject detail) {
        JsonObject e = obj("_id", newId(), "type", type, "vuid", c.arg(0), "createdAt", now(), "detail", detail);
        arr(v, "notifications").add(e);
        return e;
    }

    private static List<JsonObject> sortedEvents(JsonObject v) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : arr(v, "notifications")) all.add(e.getAsJsonObject());
        all.sort((a, b) -> RestServer.time(str(b, "createdAt")).compareTo(RestServer.time(str(a, "createdAt"))));
        return all;
    }

    /** This month's calls, missed calls and comings and goings (dry contacts, virtual keys), per user and per day. */
    private static JsonObject stats(RestServer.Call c) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        int calls = 0, missed = 0, moves = 0;
        JsonObject users = new JsonObject(), graph = new JsonObject();
        for (JsonObject e : sortedEvents(c.visio())) {
            ZonedDateTime t = RestServer.time(str(e, "createdAt")).atZone(ZoneOffset.UTC);
            if (t.getYear() != now.getYear() || t.getMonth() != now.getMonth()) continue;
            String type = str(e, "type");
            if (type.equals("call")) {
                calls++;
                String by = str(e.getAsJsonObject("detail"), "answeredBy");
                if (by != null) {
                    JsonObject u = c.s.user(by);
                    if (!users.has(by)) users.add(by, obj("name", u == null ? "Deleted user" : str(u, "name"), "total", 0));
                    users.getAsJsonObject(by).addProperty("total", users.getAsJsonObject(by).get("total").getAsInt() + 1);
                }
            } else if (type.equals("missedcall")) missed++;
            else if (type.equals("drycontact") || type.equals("virtualkey")) moves++;
            if (type.equals("call") || type.equals("missedcall")) {
                String day = String.valueOf(t.getDayOfMonth());
                graph.addProperty(day, graph.has(day) ? graph.get(day).getAsInt() + 1 : 1);
            }
        }
        return obj("totalCall", calls, "totalMissedCall", missed, "totalComingAndGoing", moves, "users", users, "graph", graph);
    }
}
