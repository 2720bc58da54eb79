package com.veltenix.appli;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veltenix.appli.model.VeltenixEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.rest.RestServer;

/**
 * What the tests share: the REST stand-in on the manifest's port, waiting on the main looper
 * while requests run, and the EventBus events the app posts.
 */
public class TestHost {
    public final RestServer server = RestServer.start(8089, "stubs/rest-seed.json");
    public final List<VeltenixEvent.VeltenixEventType> events = new CopyOnWriteArrayList<>();

    public TestHost() {
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(VeltenixEvent event) {
        events.add(event.getType());
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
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
        waitFor(() -> events.contains(type));
    }

    public void close() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }
}
