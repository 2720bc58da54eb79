/*
 * Provides helpers shared by the home tests. It starts activities and keeps their controllers in
 * the static OPEN list, so closeAll can end them all after each test. It loads the logged-in
 * user's Hi through the objects manager and waits on the host until they are complete. It also
 * reads the server's JSON for a Hi into a string of relay labels.
 */
package com.veltenix.appli.home;

import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_HISTORY;

import android.app.Activity;
import android.content.Intent;


import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What the home tests share: logging in, loading the Hi and reading the screen and the stand-in. */
public final class HomeTestSupport {
    static final String HI = "A1B2C3D4E5F60001";
    static final String HI2 = "A1B2C3D4E5F60002";

    /**
     * Static, so it survives from test to test until closeAll clears it.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private HomeTestSupport() {
    }


    /** Starts an activity as the app would; closeAll ends it (EventBus and receivers outlive a test otherwise). */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, resume and visible before it is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        return controller;
    }

    static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            try {
                // A controller the test already destroyed throws here, and that is swallowed so
                // the others still get ended.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already ended by the test
            }
        }
        // Cleared so that the next test does not end these activities again.
        OPEN.clear();
    }

    /** Loads every Hi of the logged-in user, as the app does after logging in. */
    static void loadAll(TestHost host, int count) {
        VeltenixObjectsManager objects = MainApplication.getApplication().getObjectsManager();
        // Clears the recorded events first, so the HAS_LOADED_HISTORY awaited below comes from
        // this load and not from an earlier one.
        host.events.clear();
        objects.checkVisiophones();
        // Waits for the history event, exactly count Hi, and a subscription and page on every one
        // of them.
        host.waitFor(() -> host.events.contains(HAS_LOADED_HISTORY) && objects.getVisiophonesObjects().size() == count
                && objects.getVisiophonesObjects().stream().allMatch(hi -> hi.getSubscription() != null
                && hi.getmLatestCybenexPage() != null));
    }

    /** The labels of the relay and alarm events the stand-in holds for a Hi. */
    static String relayEvents(TestHost host, String vuid) {
        StringBuilder out = new StringBuilder();
        JsonObject v = host.hi(vuid);
        // A Hi without notifications gives "", the same as one without relay events.
        if (!v.has("notifications")) return "";
        // Keeps only "drycontact" entries in array order, each label followed by ';'; Gate then
        // Garage gives "Gate;Garage;".
        for (JsonElement e : v.getAsJsonArray("notifications"))
            if ("drycontact".equals(e.getAsJsonObject().get("type").getAsString()))
                out.append(e.getAsJsonObject().getAsJsonObject("detail").get("label").getAsString()).append(';');
        return out.toString();
    }

    static boolean shows(Activity activity, String text) {
        return TestHost.shows(activity.getWindow().getDecorView(), text);
    }
}
