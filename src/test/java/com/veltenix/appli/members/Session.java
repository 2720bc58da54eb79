/*
 * Static helpers shared by the members and contacts tests. logIn and load bring the app to a
 * logged-in Hi: after TestHost logs in, load asks the objects manager to check the Hi list and
 * waits until the history has loaded and the current Hi has its latest page. openTab then builds
 * HiActivity on a chosen tab. names and row read the member lists after forcing a layout pass, and
 * answer and confirm press a button of the latest dialog, then run the main looper.
 */
package com.veltenix.appli.members;

import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_HISTORY;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the members and help tests share: a logged-in Hi screen on one tab, and reading the screen and the stand-in. */
public final class Session {
    /**
     * Id of the Hi that the tests read from TestHost's server through hi(HI).
     */
    public static final String HI = "A1B2C3D4E5F60001";

    private Session() {
    }

    public static VeltenixObjectsManager objects() {
        return MainApplication.getApplication().getObjectsManager();
    }

    public static void logIn(TestHost host, String email, String password) {
        host.logIn(email, password);
        load(host);
    }

    /** Loads the user's Hi as the app does after logging in. */
    public static void load(TestHost host) {
        // Events are cleared first so that an earlier HAS_LOADED_HISTORY cannot end the wait
        // before this load has run.
        host.events.clear();
        objects().checkVisiophones();
        // The history event alone is not enough: the current Hi and its latest page must both be
        // set before any screen that uses them is opened.
        host.waitFor(() -> host.events.contains(HAS_LOADED_HISTORY) && objects().getCurrentVisophone() != null
                && objects().getCurrentVisophone().getmLatestCybenexPage() != null);
    }

    /** The Hi screen on the given tab (2 members, 3 help). */
    public static HiActivity openTab(Intent intent, int tab) {
        // The intent may be null, as members passes it; selecting the tab and then idling for half
        // a second lets the tab's content load and draw.
        HiActivity hi = Robolectric.buildActivity(HiActivity.class, intent).setup().get();
        ((TabLayout) hi.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle(500);
        return hi;
    }

    public static void idle(long millis) {
        // Robolectric's main looper runs only when told to; this moves its clock forward and runs
        // every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row see
        // different activities; null means nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the screen out as the next frame would, so lists show their rows. */
    private static View laidOut(View root) {
        // Measures and lays out the whole window at its current size, because a RecyclerView
        // attaches child rows only during layout, and getChildCount could otherwise lag behind the
        // adapter.
        View top = root.getRootView();
        top.measure(View.MeasureSpec.makeMeasureSpec(top.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(top.getHeight(), View.MeasureSpec.EXACTLY));
        top.layout(top.getLeft(), top.getTop(), top.getRight(), top.getBottom());
        return root;
    }

    /** The names shown in a list of member rows. */
    public static List<String> names(View root, int list) {
        // Only rows the RecyclerView has attached are read, so a row outside the laid-out area
        // would be missing from the result.
        RecyclerView rv = laidOut(root).findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i), R.id.user_name));
        return out;
    }

    /** The row of that name, or null while the list does not show it. */
    public static View row(View root, int list, String name) {
        RecyclerView rv = laidOut(root).findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (text(rv.getChildAt(i), R.id.user_name).equals(name)) return rv.getChildAt(i);
        return null;
    }

    /** Presses a button of the dialog on screen. */
    public static void answer(int button) {
        // The latest dialog must be an androidx AlertDialog, or the cast fails; the idle
        // afterwards lets the click's callbacks run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        idle(100);
    }

    public static void confirm() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

}
