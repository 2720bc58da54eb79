package com.veltenix.appli.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.cybenex.veltenix_phone.VeltenixAPI;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltenix.appli.HistoryActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.application.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** The older member and history rows, which nothing in this version builds: each as its own screen would use it. */
@RunWith(RobolectricTestRunner.class)
public class ControllersTest {
    private static final String HI = "A1B2C3D4E5F60001";
    private TestHost host;
    private AppCompatActivity screen;

    @Before
    public void setUp() {
        host = new TestHost();
        host.logIn("user@example.com", "password1");
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Returns the member entry whose userId matches, or null once that member has been removed.
     */
    private JsonObject member(String userId) {
        for (JsonElement m : host.hi(HI).getAsJsonArray("members"))
            if (userId.equals(m.getAsJsonObject().get("userId").getAsString())) return m.getAsJsonObject();
        return null;
    }

    /**
     * Clicks a row button, then the positive button of the latest dialog; the action is expected
     * to follow that confirmation.
     */
    private void confirm(View row, int button) {
        row.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aMemberRowMakesTheMemberAdminThenRemovesThem() {
        // The row is inflated into a FrameLayout that becomes the activity's content, so it is
        // part of a shown window.
        FrameLayout row = new FrameLayout(screen);
        LayoutInflater.from(screen).inflate(R.layout.custom_user_view, row, true);
        screen.setContentView(row);
        // The controller gets the Hi id and the text "member".
        AccountUserController controller = new AccountUserController(row, HI, "member");
        Objects.PageUser user = new Objects.PageUser();
        user.name = "Jo Martin";
        user.username = "family@example.com";
        controller.update(user);
        controller.setUserControlsVisibility(true);
        assertEquals("family@example.com", ((TextView) row.findViewById(R.id.account_user_email)).getText().toString());
        assertFalse(controller.isMe());

        // The server's userId for the member that the buttons below act on.
        String family = "5e0000000000000000000003";
        confirm(row, R.id.account_set_admin);
        // Making the member admin flips isAdmin on the server; deleting then removes the entry.
        host.waitFor(() -> member(family).get("isAdmin").getAsBoolean());
        confirm(row, R.id.account_user_delete);
        host.waitFor(() -> member(family) == null);
    }

    @Test
    public void aHistoryRowShowsTheEventAndOpensTheHistory() {
        AtomicReference<Responses.Notifications> page = new AtomicReference<>();
        // The second Hi's notifications are fetched through the app's own API, and a failure fails
        // the test.
        MainApplication.getApplication().veltenixAPI.visiophoneService().getNotifications("A1B2C3D4E5F60002", new VeltenixAPI.ResponseCallback<Responses.Notifications>() {
            @Override
            public void onSuccess(Responses.Notifications notifications) {
                page.set(notifications);
            }

            @Override
            public void onFailure(Throwable t) {
                throw new AssertionError(t);
            }
        });
        host.waitFor(() -> page.get() != null);
        // The visitor event is picked by its _id.
        Objects.Notification visitor = page.get().notifications.stream()
                .filter(n -> "ev0000000000000000000021".equals(n._id)).findFirst().get();

        View row = LayoutInflater.from(screen).inflate(R.layout.history_item, null);
        HistoryController controller = new HistoryController(row);
        controller.update(screen, visitor, false);
        // The row shows "Visitor" as its summary, and its detail text starts with "A visitor came
        // at ".
        assertEquals("Visitor", ((TextView) row.findViewById(R.id.history_resume)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.history_detail)).getText().toString().startsWith("A visitor came at "));

        ((View) row.findViewById(R.id.history_icon).getParent()).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("EXTRA_POSITION", -1));
    }
}
