package com.veltenix.appli;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybenex.veltenix_phone.Models.Responses;
import com.cybenex.veltenix_phone.VeltenixAPI;

import com.google.gson.JsonElement;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.google.gson.JsonObject;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.UserObject;
import com.veltenix.appli.model.VeltenixEvent;

import org.greenrobot.eventbus.EventBus;

import butterknife.internal.DebouncingOnClickListener;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.rest.RestServer;

/**
 * What the tests share: the REST stand-in, waiting on the main looper
 * while requests run, and the EventBus events the app posts.
 */
public class TestHost {
    public final RestServer server = RestServer.start(0, "stubs/rest-seed.json");
    public final List<VeltenixEvent.VeltenixEventType> events = new CopyOnWriteArrayList<>();

    /**
     * Points the app's REST client at this run's stand-in (the manifest names port 8089; a free
     * port lets test runs go side by side) and listens to the app's events.
     */
    public TestHost() {
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data is changed before initialize below, so the client is set up with this
        // run's URL rather than the manifest's.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("VeltenixRootUrl", server.url());
        VeltenixAPI.getInstance().initialize(app, false, "test-device", "fcm", null, false, "en");
        allowClicks();
        // The local broadcast manager is made once per process: the receivers of an earlier test's
        // screens would hear this test's broadcasts. So is the event bus, with its subscribers.
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With the static default cleared, getDefault builds a new bus without earlier
            // subscribers; registering has to come after the reset, or this host would listen on
            // the discarded bus.
            bus.set(null, null);
            EventBus.getDefault().register(this);
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            // Clearing mInstance makes the next LocalBroadcastManager.getInstance build a new
            // manager with no receivers.
            broadcasts.set(null, null);
            // So is the connectivity checker, which would follow an earlier test's network.
            Field checker = InternetAvailabilityChecker.class.getDeclaredField("instance");
            checker.setAccessible(true);
            checker.set(null, null);
            // init builds a new checker for this application, since the cleared field forces a
            // fresh instance.
            InternetAvailabilityChecker.init(app);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed library field fails the test at once instead of leaving state
            // from an earlier test in place.
            throw new AssertionError(e);
        }
    }

    /**
     * ButterKnife ignores clicks until a task it posted re-enables them, on the main looper it first
     * met; one left by an earlier test would swallow this test's clicks.
     */
    public static void allowClicks() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            // The field is static, so setting it to true reopens clicks for every ButterKnife
            // listener in the process.
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Subscribe
    public void onEvent(VeltenixEvent event) {
        events.add(event.getType());
    }

    /** Logs in as the log-in screen does: the session, then the user saved before any Hi is loaded. */
    public void logIn(String email, String password) {
        // The result holds either the fetched Responses.User or a failure message; null means
        // neither callback has run yet.
        AtomicReference<Object> result = new AtomicReference<>();
        VeltenixAPI.getInstance().logIn(email, password, new VeltenixAPI.LoginCallback() {
            @Override
            public void onSuccess() {
                // The user is fetched only once the log-in has succeeded, so the request carries
                // the new session.
                VeltenixAPI.getInstance().userService().get(new VeltenixAPI.ResponseCallback<Responses.User>() {
                    @Override
                    public void onSuccess(Responses.User user) {
                        result.set(user);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        result.set(t.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                result.set(t.getMessage());
            }
        });
        // Pumping the main looper lets the callbacks run; after ten seconds with no answer, the
        // test fails.
        waitFor(() -> result.get() != null);
        // A failure message, or a null one shown as "null", becomes the test's failure text.
        if (!(result.get() instanceof Responses.User)) fail(String.valueOf(result.get()));
        Responses.User user = (Responses.User) result.get();
        // A missing isSecurityCodeEnabled counts as enabled, and only an explicit false gives
        // false. isHasChangedPlan is copied from the current user, so logging in does not reset
        // that flag.
        users().saveUser(new UserObject(user._id, user.username, email, !Boolean.FALSE.equals(user.isSecurityCodeEnabled),
                users().getCurrentUser().isHasChangedPlan()));
    }

    /** The app's one UserManager (the application keeps its field to its own package). */
    public static UserManager users() {
        try {
            Field field = MainApplication.class.getDeclaredField("userManager");
            field.setAccessible(true);
            // The private field is read from the running MainApplication instance, so tests see
            // the same manager the screens use.
            return (UserManager) field.get(MainApplication.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in's record of a Hi. */
    public JsonObject hi(String vuid) {
        for (JsonElement v : server.state().getAsJsonArray("visiophones"))
            if (vuid.equals(v.getAsJsonObject().get("_id").getAsString())) return v.getAsJsonObject();
        throw new AssertionError(vuid);
    }

    /** Whether the stand-in counts this user among the Hi's members. */
    public boolean isMember(String vuid, String userId) {
        // The hi lookup throws when the Hi is unknown, so this returns false only for a known Hi
        // without that member.
        for (JsonElement m : hi(vuid).getAsJsonArray("members"))
            if (userId.equals(m.getAsJsonObject().get("userId").getAsString())) return true;
        return false;
    }

    /** A request's callback that records "ok" or the failure's message. */
    public static VeltenixAPI.SuccessCallback recording(AtomicReference<String> result) {
        return new VeltenixAPI.SuccessCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFailure(Throwable t) {
                // String.valueOf stores "null" for a message-less failure, so a waitFor on result
                // != null still ends.
                result.set(String.valueOf(t.getMessage()));
            }
        };
    }

    /** Whether this view, or a view inside it, is visible and shows the text (snackbars included). */
    public static boolean shows(View view, String text) {
        // The view's own visibility is checked before recursing, so any text under an invisible or
        // gone parent is never found.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time. Each round moves the looper 10 ms and sleeps 10 ms, so
        // the condition is checked roughly every 10 ms or more.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The message lists the events seen so far, which shows how far the flow got before
            // stalling.
            if (System.currentTimeMillis() > end) fail("timed out; events: " + events);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void waitForEvent(VeltenixEvent.VeltenixEventType type) {
        // Events are kept until a test clears them, so an event posted earlier in the test
        // satisfies this at once.
        waitFor(() -> events.contains(type));
    }

    public void close() {
        // Unregistering first stops this host from collecting events while the server shuts down.
        EventBus.getDefault().unregister(this);
        server.stop();
    }
}
