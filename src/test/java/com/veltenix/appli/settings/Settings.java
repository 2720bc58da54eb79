/*
 * Static helpers that the settings tests share: they drive the main looper, load the logged-in
 * user's devices, start activities and end them later, read and write private fields by
 * reflection, and work the settings list's rows and dialogs as a finger would. A test logs in
 * through TestHost, calls load, then open, which starts ParametersActivity through start so that
 * it is recorded in OPENED. row, tap, value and checked find a row by its label string; dialog,
 * shown and ok work the edit dialog fragment that is showing. closeAll must run after each test to
 * destroy everything that start opened. relay and str read the JSON that the host's server holds.
 */
package com.veltenix.appli.settings;

import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_HISTORY;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltenix.appli.ParametersActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.dialogfragment.BasePrefEditDialogFragment;
import com.veltenix.appli.fragments.ParametersFragment;
import com.veltenix.appli.manager.SharedPreferencesManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the settings tests share: the settings screen, its rows and dialogs, and the stand-in's state. */
final class Settings {
    /**
     * HI is the device whose server record most assertions read; HI2 is the user's second device.
     */
    static final String HI = "A1B2C3D4E5F60001";
    static final String HI2 = "A1B2C3D4E5F60002";

    static void idle() {
        // Moves the paused main looper's clock forward 300 ms and runs every posted or delayed
        // task that falls due within that time; called after each UI action so callbacks and short
        // animations can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static MainApplication app() {
        return MainApplication.getApplication();
    }

    /** Loads every Hi of the logged-in user, as the app does after logging in. */
    static void load(TestHost host, int count) {
        // The first pass also brings the user, whom the second finds among each Hi's members.
        for (int pass = 0; pass < 2; pass++) {
            // Clearing the events first means the wait below only accepts a HAS_LOADED_HISTORY
            // that this pass produced, not one left over from the previous pass.
            host.events.clear();
            app().getObjectsManager().checkVisiophones();
            // Done only when the device count equals count, each device has a subscription and a
            // latest page, and the stored current user has a username.
            host.waitFor(() -> host.events.contains(HAS_LOADED_HISTORY) && app().getObjectsManager().getVisiophonesObjects().size() == count
                    && app().getObjectsManager().getVisiophonesObjects().stream().allMatch(hi -> hi.getSubscription() != null
                    && hi.getmLatestCybenexPage() != null)
                    && !TextUtils.isEmpty(new SharedPreferencesManager(app()).getCurrentUser().getUsername()));
        }
    }

    /**
     * Static, so it lives across tests in the same JVM; closeAll empties it after each test.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Builds an activity as its caller starts it; closeAll ends it after the test. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Recorded before setup() runs, so closeAll still tries to end this activity if setup
        // throws part of the way through.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPENED.add(controller);
        return controller.setup().get();
    }

    /** Ends this test's screens, so their listeners do not outlive it. */
    static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            try {
                // An activity that the test has already destroyed throws when ended again; that
                // exception is ignored so the rest of the list still gets ended.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyEnded) {
            }
        }
        OPENED.clear();
    }

    /** A private field of the app (target null for a static one); with a value, sets it. */
    static Object field(Class<?> type, String name, Object target, Object... value) {
        try {
            // getDeclaredField looks only at the class given, not its superclasses, so type must
            // be the class that declares the field.
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // An empty value array only reads the field; for example field(C.class, "x", obj, 5)
            // sets x to 5 and then returns 5. Only value[0] is used.
            if (value.length > 0) f.set(target, value[0]);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field makes the test fail with an assertion error rather than a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** Opens the settings screen and waits until its rows hold the Hi as the server has it. */
    static ParametersActivity open(TestHost host, Intent intent) {
        ParametersActivity activity = start(ParametersActivity.class, intent);
        ParametersFragment fragment = fragment(activity);
        // Only for an admin does it wait until the adapter's static paramAdapterVisiophone (read
        // with a null target) and the fragment's recorderStatus are set; for anyone else it idles
        // and returns at once.
        if (app().getObjectsManager().getCurrentVisophone().isAdmin()) {
            host.waitFor(() -> field(ParametersFragment.ParamAdapter.class, "paramAdapterVisiophone", null) != null
                    && field(ParametersFragment.class, "recorderStatus", fragment) != null);
        }
        idle();
        return activity;
    }

    static ParametersFragment fragment(ParametersActivity activity) {
        return (ParametersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.parameters_fragment);
    }

    static RecyclerView list(ParametersActivity activity) {
        return activity.findViewById(R.id.param_list);
    }

    /** The row with this label, scrolled into view. */
    static View row(RecyclerView list, int label) {
        // label is a string resource id; its text is matched against ParamAdapter.getLabel(i), a
        // static lookup by position.
        String text = list.getContext().getString(label);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text.equals(ParametersFragment.ParamAdapter.getLabel(i))) {
                // Scrolling first makes the list bind a view holder for position i, and the loop
                // then idles up to 40 more times, at most 12 s of looper time, while the list is
                // still animating.
                list.scrollToPosition(i);
                idle();
                for (int k = 0; k < 40 && list.isAnimating(); k++) idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static String value(RecyclerView list, int label) {
        // Casts the row's R.id.value view to TextView, while checked casts the same id to
        // CheckBox, so each helper only works on rows of the matching kind and throws
        // ClassCastException on the other.
        return ((TextView) row(list, label).findViewById(R.id.value)).getText().toString();
    }

    static boolean checked(RecyclerView list, int label) {
        return ((CheckBox) row(list, label).findViewById(R.id.value)).isChecked();
    }

    /** A finger's tap on the row. */
    static void tap(RecyclerView list, int label) {
        View row = row(list, label);
        // The row's left and top are relative to the RecyclerView, so its centre is already in the
        // list's coordinates; a row at top 200 with height 100 is tapped at y 250.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share one downTime and arrive 50 ms apart, short enough for the list to
        // treat them as a tap and not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The edit dialog on screen, or null. */
    @SuppressWarnings("unchecked")
    static <T extends BasePrefEditDialogFragment> T dialog(ParametersActivity activity) {
        // Looks only among ParametersFragment's child fragments and accepts the first edit dialog
        // whose Dialog exists and is showing.
        for (Fragment f : fragment(activity).getChildFragmentManager().getFragments()) {
            // The cast to T is unchecked; if the caller expects the wrong subtype, the
            // ClassCastException appears at the call site.
            if (f instanceof BasePrefEditDialogFragment && ((BasePrefEditDialogFragment) f).getDialog() != null
                    && ((BasePrefEditDialogFragment) f).getDialog().isShowing()) return (T) f;
        }
        return null;
    }

    static View shown(ParametersActivity activity) {
        // Throws NullPointerException when no edit dialog is showing.
        return dialog(activity).getView();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void confirm() {
        // Takes the dialog shown most recently anywhere in the app, which must be an androidx
        // AlertDialog.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void ok(BasePrefEditDialogFragment dialog) {
        View button = dialog.getView().findViewById(R.id.button);
        // Asserting that the button is enabled makes the test fail wherever a person could not
        // press it, before the click runs.
        assertTrue(button.isEnabled());
        button.performClick();
        idle();
    }

    static JsonObject relay(TestHost host, String commandId) {
        // Walks the dryContacts array of HI's server record, matching on the commandId text; an
        // unknown id fails with that id as the message.
        for (JsonElement dc : host.hi(HI).getAsJsonArray("dryContacts"))
            if (commandId.equals(dc.getAsJsonObject().get("commandId").getAsString())) return dc.getAsJsonObject();
        throw new AssertionError(commandId);
    }

    static String str(JsonObject o, String key) {
        // Missing keys and JSON nulls both give null; numbers and booleans come back as their
        // text, for example 20 as "20", which the action-button test relies on when it joins
        // values.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
