/*
 * Drives the app's object manager, user manager, binding helper and address helper against the
 * HTTP server owned by TestHost, then checks both the app's own state and the state the server
 * stored. Each test gets a fresh TestHost in setUp, which tearDown closes, and logs in through it
 * before any job runs. The jobs are asynchronous, so every check first waits, through host.waitFor
 * or host.waitForEvent, on a condition or on an event the app posted into host.events. loadAll is
 * the shared first step: it starts the visiophone check and waits until both of the user's Hi are
 * filled.
 */
package com.veltenix.appli.application;

import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_CHANGED_COUNTRY;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_HISTORY;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_HOME;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_NEW_HI_NAME;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_VIRTUALKEY;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_NO_INTERNET;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.NEED_LOGOUT;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.NO_VISIOPHONES;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.RELOAD_HISTORY_DETAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.cybenex.veltenix_phone.Models.Objects;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.model.HistoryListObject;
import com.veltenix.appli.model.VisiophoneObjectModel;
import com.veltenix.appli.utils.AddressUpdaterUtils;
import com.veltenix.appli.utils.HiDateUtils;
import com.veltenix.appli.utils.VisiophoneBindingCallback;
import com.veltenix.appli.utils.VisiophoneBindingUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/** The core's jobs through the app's own classes, against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestJobsTest {
    private static final String HI = "A1B2C3D4E5F60001";
    private TestHost host;
    private MainApplication app;

    @Before
    public void setUp() {
        // A new host per test, closed again in tearDown, so server state and recorded events start
        // over each time.
        host = new TestHost();
        app = MainApplication.getApplication();
    }

    @After
    public void tearDown() {
        host.close();
    }


    /**
     * The event alone is not the wait condition: each Hi must also have a subscription, a latest
     * page and at least one history page. These parts arrive by separate requests, and the
     * assertions read them all. Returns whichever Hi the manager made current.
     */
    private VisiophoneObjectModel loadAll() {
        app.objectsManager.checkVisiophones();
        host.waitFor(() -> host.events.contains(HAS_LOADED_HISTORY) && app.objectsManager.getVisiophonesObjects().size() == 2
                && app.objectsManager.getVisiophonesObjects().stream().allMatch(hi -> hi.getSubscription() != null
                && hi.getmLatestCybenexPage() != null && hi.getHistoryListObject().getPages() > 0));
        return app.objectsManager.getCurrentVisophone();
    }

    @Test
    public void logInThenCheckVisiophonesLoadsEveryHiAndFillsTheCurrentOne() {
        host.logIn("user@example.com", "password1");
        VisiophoneObjectModel current = loadAll();

        assertEquals(HI, current.getVuid());
        assertEquals(2, app.objectsManager.getVisiophonesObjects().size());
        assertEquals("Front door", current.getVisiophoneDescription());
        assertEquals("FR", current.getVisiophoneCountry());
        assertTrue(current.isAdmin());
        // The latest page of this Hi lists two dry contacts.
        assertEquals(2, current.getmLatestCybenexPage().dryContacts.size());
        assertEquals("basic", current.getSubscription().plan_id);
        assertFalse(current.getSubscription().permission_qrcode);
        assertEquals(1, current.getContacts().size());
        // Zones are not part of loadAll's condition, so they are polled on their own.
        host.waitFor(() -> current.getCurrentZones().size() == 1);
        HistoryListObject history = current.getHistoryListObject();
        // The first load brings one page of 10 rows, and the server reports 2 pages in all; the
        // history test reads the second page.
        assertEquals(10, history.getHistoryRowDatas().size());
        assertEquals(2, (int) history.getPages());
        // The home and Hi-name events must have been posted during the same check that loadAll
        // waited for.
        assertTrue(host.events.contains(HAS_LOADED_HOME) && host.events.contains(HAS_LOADED_NEW_HI_NAME));
        // The current user filled in at login carries the email and the security-code flag.
        assertEquals("user@example.com", app.userManager.getCurrentUser().getEmail());
        assertTrue(app.userManager.getCurrentUser().isSecurityCodeEnabled());
    }

    @Test
    public void checkVisiophonesTellsAUserWithoutHiARefusedSessionAndAServerDown() {
        host.logIn("other@example.com", "password2");
        app.objectsManager.checkVisiophones();
        host.waitForEvent(NO_VISIOPHONES);

        // The session is closed on the server: the next request gets 401 and the app logs out.
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("sessionToken", null);
        try {
            // The token login stored under "sessionToken" in the default preferences is sent as
            // x-access-token straight to user/logout, outside the app, so the app still holds it
            // afterwards.
            HttpURLConnection logout = (HttpURLConnection) new URL(host.server.url() + "user/logout").openConnection();
            logout.setRequestProperty("x-access-token", token);
            assertEquals(200, logout.getResponseCode());
        } catch (java.io.IOException e) {
            // IOException is rethrown as AssertionError, so the test fails without declaring a
            // checked exception.
            throw new AssertionError(e);
        }
        // This check carries a token the server no longer accepts; NEED_LOGOUT and isLoggedIn
        // turning false show that the app reacted.
        app.objectsManager.checkVisiophones();
        host.waitForEvent(NEED_LOGOUT);
        assertFalse(app.veltenixAPI.isLoggedIn());

        // With the server stopped the request cannot connect, and the app reports HAS_NO_INTERNET
        // rather than a logout.
        host.server.stop();
        app.objectsManager.checkVisiophones();
        host.waitForEvent(HAS_NO_INTERNET);
    }

    @Test
    public void historyPagesOnAndVirtualKeysAreSortedActiveFirst() {
        host.logIn("user@example.com", "password1");
        VisiophoneObjectModel current = loadAll();

        // Asking for page 2 appends it: 10 rows from loadAll plus 6 more gives 16. The header list
        // grows in step, with one entry per row.
        app.objectsManager.loadHistory(current, true, true, 2);
        host.waitForEvent(RELOAD_HISTORY_DETAIL);
        HistoryListObject history = current.getHistoryListObject();
        assertEquals(16, history.getHistoryRowDatas().size());
        assertEquals(16, history.getHeaderData().size());
        assertEquals(2, (int) history.getPage());
        // Rows of one day share their header, across the page boundary too.
        for (int i = 1; i < 16; i++) {
            boolean sameDay = HiDateUtils.isSameDay(history.getHistoryRowDatas().get(i - 1).history.getDate(),
                    history.getHistoryRowDatas().get(i).history.getDate());
            assertEquals(sameDay, history.getHistoryRowDatas().get(i - 1).sectionFirstPosition
                    == history.getHistoryRowDatas().get(i).sectionFirstPosition);
        }

        // The server holds three keys for this Hi; the two active ones must come first and the
        // inactive one last.
        app.objectsManager.loadVirtualKeys(current);
        host.waitForEvent(HAS_LOADED_VIRTUALKEY);
        assertEquals(3, current.getVirtualKeys().size());
        assertTrue(current.getVirtualKeys().get(0).isActive());
        assertTrue(current.getVirtualKeys().get(1).isActive());
        assertFalse(current.getVirtualKeys().get(2).isActive());
    }

    @Test
    public void acceptingInvitationsBindsTheUserToTheInvitingHi() {
        host.logIn("other@example.com", "password2");
        // The callback writes "ok" or "failed <code>" into the reference; waiting until it is
        // non-null lets the test thread see the asynchronous result.
        AtomicReference<String> result = new AtomicReference<>();
        new VisiophoneBindingUtils(new SharedPreferencesManager(app), app.objectsManager, app.userManager)
                .acceptAllInvitations(binding(result));
        host.waitFor(() -> result.get() != null);
        assertEquals("ok", result.get());
        // host.isMember reads the server state: the invited user's id is now listed on HI.
        assertTrue(host.isMember(HI, "5e0000000000000000000002"));
    }

    @Test
    public void installingANewHiMakesTheUserItsAdminAndAKnownHiIsRefused() {
        host.logIn("other@example.com", "password2");
        VisiophoneBindingUtils binding = new VisiophoneBindingUtils(new SharedPreferencesManager(app), app.objectsManager, app.userManager);
        AtomicReference<String> result = new AtomicReference<>();
        // An id the server does not know yet is installed, and the installing user becomes a
        // member of it.
        binding.installNewVisiophone("A1B2C3D4E5F60003", binding(result));
        host.waitFor(() -> result.get() != null);
        assertEquals("ok", result.get());
        assertTrue(host.isMember("A1B2C3D4E5F60003", "5e0000000000000000000002"));

        // The reference is cleared, so the next wait sees the second call's result and not the
        // first one.
        result.set(null);
        binding.installNewVisiophone(HI, binding(result));
        host.waitFor(() -> result.get() != null);
        assertFalse(host.isMember(HI, "5e0000000000000000000002"));
    }

    @Test
    public void updatingTheAddressStoresItAndMovesTheHi() {
        host.logIn("user@example.com", "password1");
        loadAll();
        Objects.SubscriptionAddress address = new Objects.SubscriptionAddress();
        address.firstname = "Alex";
        address.lastname = "Martin";
        address.street_1 = "1 rue de la Paix";
        address.city = "Lyon";
        address.zipcode = "69001";
        address.country = "FR";
        AtomicReference<String> result = new AtomicReference<>();
        // TestHost.recording fills result from the address callback, the way binding() does for
        // the binding callback.
        new AddressUpdaterUtils(app.objectsManager).updateAddress(HI, address, new LatLng(45.76, 4.83), TestHost.recording(result));
        // Both the callback and HAS_CHANGED_COUNTRY must arrive, because the country change is
        // reported by its own event.
        host.waitFor(() -> result.get() != null && host.events.contains(HAS_CHANGED_COUNTRY));
        assertEquals("ok", result.get());
        // The server keeps the address under subscriptions, keyed by Hi id.
        JsonObject stored = host.server.state().getAsJsonObject("subscriptions").getAsJsonObject(HI).getAsJsonObject("address");
        assertEquals("Lyon", stored.get("city").getAsString());
        // The position is kept as "lat,lng" text: 45.76 and 4.83 become "45.76,4.83".
        assertEquals("45.76,4.83", app.objectsManager.getCurrentVisophone().getPosition());
    }

    @Test
    public void logOutKeepsOnlyTheEmailAndEndsTheSession() {
        host.logIn("user@example.com", "password1");
        loadAll();
        // An explicit logout ends with the same NEED_LOGOUT event as a refused session.
        app.objectsManager.logOut();
        host.waitForEvent(NEED_LOGOUT);
        assertFalse(app.veltenixAPI.isLoggedIn());
        // Only the email stays on the current user, and the username is cleared.
        assertEquals("user@example.com", app.userManager.getCurrentUser().getEmail());
        assertEquals("", app.userManager.getCurrentUser().getUsername());
        // The server's token table ends empty, so the session was closed on the server side too.
        assertEquals(0, host.server.state().getAsJsonObject("tokens").size());
    }

    /**
     * Adapts VisiophoneBindingCallback to the strings the tests compare: "ok" on success, and
     * "failed " followed by the response code on failure.
     */
    private static VisiophoneBindingCallback binding(AtomicReference<String> result) {
        return new VisiophoneBindingCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFailure(int responseCode) {
                result.set("failed " + responseCode);
            }
        };
    }
}
