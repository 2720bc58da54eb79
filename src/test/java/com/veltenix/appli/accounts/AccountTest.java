package com.veltenix.appli.accounts;

import static com.veltenix.appli.accounts.StartUpTest.classOf;
import static com.veltenix.appli.accounts.StartUpTest.next;
import static com.veltenix.appli.accounts.StartUpTest.nextIntent;
import static com.veltenix.appli.accounts.StartUpTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltenix.appli.CGUActivity;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.LogInActivity;
import com.veltenix.appli.NoHiActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.SignUpActivity;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.model.VeltenixEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The account screens: log in, forgotten password, sign-up, the screen without Hi. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.scalified") // its classes lack stack maps; instrumenting them adds them
public class AccountTest {
    private TestHost host;
    private MainApplication app;

    @Before
    public void setUp() {
        host = new TestHost();
        app = MainApplication.getApplication();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * setText fires the field's text watchers, so enabled states and validation react as they
     * would to typing.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Matches the stored email exactly. The tests type mixed case and then look up the lower-case
     * address, which checks that the app lower-cases it. An unknown email returns null.
     */
    private JsonObject user(String email) {
        for (JsonElement u : host.server.state().getAsJsonArray("users")) {
            if (email.equals(u.getAsJsonObject().get("email").getAsString())) return u.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void logInRefusesABadEmailAndAWrongPasswordThenOpensHiAndPrefillsTheEmail() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        Button button = login.findViewById(R.id.button);
        type(login, R.id.email, "not-an-email");
        type(login, R.id.login_password, "password1");
        // The button stays disabled for a malformed email, so the IME action on the next line is
        // the only way to send the form.
        assertFalse(button.isEnabled());
        ((EditText) login.findViewById(R.id.login_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The error text is the invalid_email string formatted with the typed address.
        host.waitFor(() -> shows(login, app.getString(R.string.invalid_email, "not-an-email")));
        assertEquals(0, host.server.state().getAsJsonObject("tokens").size());

        type(login, R.id.email, "user@example.com");
        type(login, R.id.login_password, "wrong");
        button.performClick();
        host.waitFor(() -> shows(login, app.getString(R.string.wrong_Password)));
        // The button is enabled again after the refused password, so a retry is possible.
        assertTrue(button.isEnabled());
        assertFalse(app.veltenixAPI.isLoggedIn());
        // Back after the failed step only closes the screen (ConnexionActivity: errorOccurred stays false).
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(0, host.server.state().getAsJsonObject("tokens").size());

        LogInActivity again = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(again, R.id.email, "User@Example.com");
        type(again, R.id.login_password, "password1");
        again.findViewById(R.id.button).performClick();
        Intent hi = nextIntent(host, again);
        assertEquals(HiActivity.class, classOf(hi));
        // CLEAR_TASK removes the log-in screens from the back stack once the Hi screen opens.
        assertTrue((hi.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(again.isFinishing());
        assertEquals(1, host.server.state().getAsJsonObject("tokens").size());
        // The first Hi of this account in the seed becomes the current one.
        assertEquals("A1B2C3D4E5F60001", app.getObjectsManager().getCurrentVisophone().getVuid());

        LogInActivity third = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // A new log-in screen is pre-filled with the last email used, lower-cased.
        assertEquals("user@example.com", ((EditText) third.findViewById(R.id.email)).getText().toString());

        // The app-wide finish broadcast closes the Hi screen.
        HiActivity screen = Robolectric.buildActivity(HiActivity.class, hi).setup().get();
        app.sendBroadcast(new Intent(HiActivity.finish_Intent));
        // Idling the looper delivers the broadcast to the Hi screen's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgottenPasswordSendsTheTypedEmailAndAnAccountWithoutHiLogsInToNoHi() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // The click on R.id.login_signup opens the forgotten-password dialog as a fragment; idling
        // lets the fragment transaction run.
        login.findViewById(R.id.login_signup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 relies on the dialog being the activity's only fragment.
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().getFragments().get(0);
        EditText email = dialog.getDialog().findViewById(R.id.email);
        Button send = dialog.getDialog().findViewById(R.id.button);
        assertEquals(View.VISIBLE, email.getVisibility());
        // An address with nothing after the @ keeps Send disabled.
        email.setText("other@");
        assertFalse(send.isEnabled());
        email.setText("Other@Example.com");
        assertTrue(send.isEnabled());
        send.performClick();
        host.waitFor(() -> user("other@example.com").has("passwordResetAskedAt"));
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
        // Only the named account is stamped; the other seeded account is untouched.
        assertFalse(user("user@example.com").has("passwordResetAskedAt"));

        // An account without a Hi logs in to the screen without Hi.
        type(login, R.id.email, "other@example.com");
        type(login, R.id.login_password, "password2");
        login.findViewById(R.id.button).performClick();
        // With no Hi on this account, log-in routes to NoHiActivity instead of HiActivity.
        assertEquals(NoHiActivity.class, next(host, login));
        assertTrue(login.isFinishing());
    }

    @Test
    @Config(qualifiers = "tr-rTR") // a locale whose lower case of I is not i
    public void signUpNeedsTheTermsRefusesBadFormsThenCreatesTheAccountAndLogsOutFromNoHi() {
        CGUActivity cgu = Robolectric.buildActivity(CGUActivity.class).setup().get();
        WebView terms = cgu.findViewById(R.id.wvCGU);
        // The WebView here loads nothing, so the client's onPageFinished is called by hand to
        // reach the state after the terms have loaded.
        shadowOf(terms).getWebViewClient().onPageFinished(terms, terms.getUrl());
        View go = cgu.findViewById(R.id.btCGU);
        assertTrue(go.isShown());
        // Visible but not clickable until the checkbox is ticked.
        assertFalse(go.isClickable());
        cgu.findViewById(R.id.cbCGU).performClick();
        assertTrue(go.isClickable());
        go.performClick();
        assertEquals(SignUpActivity.class, next(host, cgu));

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Button button = signUp.findViewById(R.id.button);
        type(signUp, R.id.email, "user@example.com");
        type(signUp, R.id.signup_create_password, "secret1");
        type(signUp, R.id.signup_confirm_password, "secret2");
        type(signUp, R.id.signup_name, "Lou Petit");
        assertFalse(button.isEnabled());
        ((EditText) signUp.findViewById(R.id.signup_confirm_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.waitFor(() -> shows(signUp, app.getString(R.string.password_no_match)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the message goes
        type(signUp, R.id.signup_confirm_password, "secret1");
        type(signUp, R.id.signup_name, "");
        ((EditText) signUp.findViewById(R.id.signup_name)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        host.waitFor(() -> shows(signUp, app.getString(R.string.error_fields_empty)));
        type(signUp, R.id.signup_name, "Lou Petit");
        // As after the first message, four seconds of looper time let this message clear before
        // the form is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        button.performClick();
        // The refusal for a taken address is the email followed by the email_already_used string.
        host.waitFor(() -> shows(signUp, "user@example.com: " + app.getString(R.string.email_already_used)));
        assertTrue(button.isEnabled());
        type(signUp, R.id.email, "LOUIS@example.com");
        button.performClick();
        Intent noHi = nextIntent(host, signUp);
        assertEquals(NoHiActivity.class, classOf(noHi));
        assertEquals("Lou Petit", user("louis@example.com").get("name").getAsString());
        assertTrue(app.veltenixAPI.isLoggedIn());

        NoHiActivity screen = Robolectric.buildActivity(NoHiActivity.class, noHi).setup().get();
        screen.onBackPressed();
        // Back on the no-Hi screen does not close it; only the log-out button does.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.bt_logout).performClick();
        assertTrue(screen.isFinishing());
        host.waitFor(() -> host.events.contains(VeltenixEvent.VeltenixEventType.NEED_LOGOUT));
        assertFalse(app.veltenixAPI.isLoggedIn());
        assertEquals(0, host.server.state().getAsJsonObject("tokens").size());
    }
}
