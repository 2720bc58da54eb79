/*
 * Tests the history of a Hi through the objects manager, HistoryDetailActivity's list and
 * HistoryActivity's event screen, against the TestHost server. load calls checkVisiophones and
 * waits for both the history and home loaded events, and openList waits for RELOAD_HISTORY_DETAIL
 * before reading rows. serverEvents reads the server's own notification ids, so every deletion is
 * checked on the server as well as on screen. The tests depend on the server's event order:
 * position 0 is a picture event, position 2 a recorded call and position 9 a video still being
 * processed.
 */
package com.veltenix.appli.history;

import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_HISTORY;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_HOME;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.RELOAD_HISTORY_DETAIL;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.RELOAD_HISTORY_DETAIL_NOTIF;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.veltenix.appli.HistoryActivity;
import com.veltenix.appli.HistoryDetailActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.model.History;
import com.veltenix.appli.model.HistoryRowData;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.utils.FileUtils;
import com.veltenix.appli.utils.HiDateUtils;
import com.veltenix.appli.view.HistoryViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The history list, deleting events and one event's screen, against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * The serial whose notifications serverEvents reads and whose events the tests delete through
     * the API.
     */
    private static final String HI = "A1B2C3D4E5F60001";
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

    private void logInAndLoad(String email, String password) {
        host.logIn(email, password);
        load();
    }


    /** Loads the user's Hi as the app does after logging in; the home page tells whether the user is an admin. */
    private void load() {
        // Clearing first keeps events from an earlier load from ending the wait below.
        host.events.clear();
        app.getObjectsManager().checkVisiophones();
        host.waitFor(() -> host.events.contains(HAS_LOADED_HISTORY) && host.events.contains(HAS_LOADED_HOME));
    }

    private List<HistoryRowData> rows() {
        // The rows as the current Hi's model holds them; the tests compare screen rows to these by
        // position.
        return app.getObjectsManager().getCurrentVisophone().getHistoryListObject().getHistoryRowDatas();
    }

    private HistoryDetailActivity openList() {
        // Cleared so that only a reload caused by this list ends the wait.
        host.events.clear();
        HistoryDetailActivity list = Robolectric.buildActivity(HistoryDetailActivity.class).setup().get();
        host.waitForEvent(RELOAD_HISTORY_DETAIL);
        // After the event the adapter may still have layout work posted; idling lets the
        // RecyclerView place its rows before row() looks them up.
        idle();
        return list;
    }

    private static RecyclerView recycler(Activity list) {
        return list.findViewById(R.id.rv_history_detail);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position not laid out, so only visible
     * rows can be read this way.
     */
    private static HistoryViewHolder row(Activity list, int position) {
        return (HistoryViewHolder) recycler(list).findViewHolderForAdapterPosition(position);
    }

    /**
     * Builds "id1;id2;" from the server state. The trailing ';' lets contains and startsWith match
     * a whole id only, and split drops the final empty string, so two ids count 2.
     */
    private String serverEvents() {
        StringBuilder ids = new StringBuilder();
        for (JsonElement e : host.hi(HI).getAsJsonArray("notifications"))
            ids.append(e.getAsJsonObject().get("_id").getAsString()).append(';');
        return ids.toString();
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 500 ms of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A finger drawn from the right edge of the row to past the list's left edge. */
    private static void swipeLeft(RecyclerView rv, View row) {
        // The finger goes down 5 px inside the right edge, at the row's vertical middle. Ten moves
        // of (x + 40) / 10 px, 20 ms apart, end 40 px left of the list: for a 1000 px wide list x
        // starts at 995, each move goes 103.5 px left, and the last lands on -40. The two-second
        // idle then lets the swipe's animation run.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = rv.getWidth() - 5;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - i * (x + 40) / 10, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, -40, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Depth-first search for the first view of the given type and, when text is not null, with
     * that exact text. The text is read through a TextView cast, so it is only passed together
     * with TextView types here.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void listShowsDaysAndThumbnailsPagesOnAndReloadsOnAPush() {
        logInAndLoad("user@example.com", "password1");
        // loadHistory downloads the picture of each picture event.
        host.waitFor(() -> rows().stream().filter(r -> r.history.getUrl() != null && r.history.getUrl().contains(".png"))
                .allMatch(r -> FileUtils.getImageFile(r.history.getNotificationId()).exists()));
        HistoryDetailActivity list = openList();
        RecyclerView rv = recycler(list);
        // The first page holds 10 rows; scrolling down later brings the count to 16.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
        String[] texts = list.getResources().getStringArray(R.array.history_type_text);
        for (int i = 0; i < 4; i++) {
            HistoryViewHolder holder = row(list, i);
            History h = rows().get(i).history;
            // A row shows a day header only when it opens a new day: the first row, or one whose
            // date is on another day than the row above.
            boolean newDay = i == 0 || !HiDateUtils.isSameDay(rows().get(i - 1).history.getDate(), h.getDate());
            assertEquals(newDay ? View.VISIBLE : View.GONE, holder.headerRl.getVisibility());
            if (newDay) assertEquals(HiDateUtils.getDayMonthFormattedDate(h.getDate()), holder.headerTitle.getText().toString());
            // A non-negative type indexes history_type_text; a negative type is labelled
            // "drycontact".
            assertEquals(h.getType() >= 0 ? texts[h.getType()] : "drycontact", holder.resume.getText().toString());
            host.waitFor(() -> holder.image.getDrawable() != null);
        }
        assertEquals("Missed call", row(list, 0).resume.getText().toString());
        assertTrue(row(list, 0).detail.getText().toString().startsWith("Someone rang at "));

        // Scrolling 300 px down loads the next page, which raises the count to 16.
        rv.scrollBy(0, 300);
        host.waitFor(() -> rv.getAdapter().getItemCount() == 16);

        // A push while the list is scrolled down waits until the list is back at the top.
        AtomicReference<String> alarm = new AtomicReference<>();
        // Activating the alarm makes the server add an event, which the later reload shows first,
        // as a dry-contact row.
        app.veltenixAPI.visiophoneService().activateAlarm(HI, "1234", TestHost.recording(alarm));
        host.waitFor(() -> alarm.get() != null);
        // Posted straight on the EventBus. The list is scrolled down, so it keeps its 16 rows
        // until it returns to the top.
        EventBus.getDefault().post(new VeltenixEvent(RELOAD_HISTORY_DETAIL_NOTIF));
        idle();
        assertEquals(16, rv.getAdapter().getItemCount());
        host.events.clear();
        // Back at the top, a small upward scroll starts the delayed reload, which goes back to one
        // page of 10 with the new event first.
        rv.scrollToPosition(0);
        rv.scrollBy(0, -50);
        host.waitForEvent(RELOAD_HISTORY_DETAIL);
        idle();
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("drycontact", row(list, 0).resume.getText().toString());
    }

    @Test
    public void aHiWithoutEventsShowsTheEmptyView() {
        // The set request on the third serial must be answered before load; the list then shows a
        // Hi with no events.
        host.logIn("other@example.com", "password2");
        AtomicReference<String> bound = new AtomicReference<>();
        app.veltenixAPI.visiophoneService().set("A1B2C3D4E5F60003", "Europe/Paris", TestHost.recording(bound));
        host.waitFor(() -> bound.get() != null);
        load();

        HistoryDetailActivity list = openList();
        assertEquals(0, recycler(list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aMemberCanNeitherSwipeNorDeleteADay() {
        logInAndLoad("family@example.com", "password3");
        HistoryDetailActivity list = openList();
        // This account gets no day delete button, and its swipe removes neither the row nor the
        // server's first event.
        assertEquals(View.GONE, row(list, 0).headerDelete.getVisibility());
        swipeLeft(recycler(list), row(list, 0).itemView);
        assertEquals(10, recycler(list).getAdapter().getItemCount());
        // startsWith on the first id with its ';' proves that event is still on the server and
        // still first.
        assertTrue(serverEvents().startsWith("ev0000000000000000000001;"));
    }

    @Test
    public void anAdminDeletesByASwipeAndByDay() {
        logInAndLoad("user@example.com", "password1");
        HistoryDetailActivity admin = openList();
        assertEquals(View.VISIBLE, row(admin, 0).headerDelete.getVisibility());
        swipeLeft(recycler(admin), row(admin, 0).itemView);
        // The wait polls the server until the swiped event's id is gone; only then is the row
        // count checked.
        host.waitFor(() -> !serverEvents().contains("ev0000000000000000000001;"));
        assertEquals(9, recycler(admin).getAdapter().getItemCount());

        // The day of the row now first: its header's delete button, then OK, deletes every row of it.
        idle();
        // Collected before the delete, so the ids can still be looked for on the server once the
        // rows are gone.
        List<String> sameDay = new ArrayList<>();
        for (HistoryRowData r : rows())
            if (HiDateUtils.isSameDay(r.history.getDate(), rows().get(0).history.getDate())) sameDay.add(r.history.getNotificationId());
        // The header's delete opens an AlertDialog; pressing its positive button confirms the
        // deletion.
        row(admin, 0).headerDelete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> sameDay.stream().noneMatch(id -> serverEvents().contains(id)));
        // With, say, 3 events on that day, the list drops from 9 to 6 rows and the server from 15
        // ids, its count after the swipe, to 12.
        assertEquals(9 - sameDay.size(), recycler(admin).getAdapter().getItemCount());
        assertEquals(15 - sameDay.size(), serverEvents().split(";").length);
    }

    /** Loads the history, then drops the first event's cached picture, which it returns. */
    private File loadWithoutTheFirstPicture() {
        // Granted before loading, so the picture can be written to its file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logInAndLoad("user@example.com", "password1");
        File picture = FileUtils.getImageFile("ev0000000000000000000001");
        host.waitFor(picture::exists);
        // Deleting the cached file makes the next event screen fetch the picture from the server
        // again.
        picture.delete();
        return picture;
    }

    @Test
    public void anEventShowsItsPictureOrVideoAndShares() {
        File picture = loadWithoutTheFirstPicture();

        // A picture event: its picture, missing here, comes from the server.
        HistoryDetailActivity list = openList();
        // The row click starts HistoryActivity with the row's position as EXTRA_POSITION, and the
        // event screen is then built from that same intent.
        row(list, 0).rootrl.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("EXTRA_POSITION", -1));
        HistoryActivity event = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        // The missing picture is downloaded again, then shown.
        host.waitFor(picture::exists);
        host.waitFor(() -> ((ImageView) event.findViewById(R.id.ivHistoryImage)).getDrawable() != null);
        assertEquals("Missed call", ((TextView) event.findViewById(R.id.history_resume)).getText().toString());
        History first = rows().get(0).history;
        // The date line is the day-month date, a space, then the time.
        assertEquals(HiDateUtils.getDayMonthFormattedDate(first.getDate()) + " " + HiDateUtils.getFormattedTime(first.getDate()),
                ((TextView) event.findViewById(R.id.history_when)).getText().toString());
        // A picture event has no download button.
        assertEquals(View.GONE, event.findViewById(R.id.btHistoryDownload).getVisibility());

        // Reopened, it shares the local picture through the FileProvider.
        HistoryActivity again = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        again.findViewById(R.id.btHistoryShare).performClick();
        // The started intent is a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent with
        // the picture as EXTRA_STREAM.
        Intent share = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.veltenix.appli.provider", stream.getScheme() + "://" + stream.getAuthority());

        // A recorded call: the GET of its URL gives the address it plays; download saves it for sharing.
        HistoryActivity video = Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)
                .putExtra("EXTRA_POSITION", 2)).setup().get();
        // Position 2 is the recorded call, so the video view is shown.
        assertEquals(View.VISIBLE, video.findViewById(R.id.cvHistoryVideoView).getVisibility());
        VideoView player = (VideoView) find(video.findViewById(R.id.cvHistoryVideoView), VideoView.class, null);
        // The player must be given the address that the GET of the event's URL returned, before
        // any download.
        String playable = host.server.url() + "media/R0000000000000000003.mp4";
        host.waitFor(() -> playable.equals(shadowOf(player).getVideoURIString()));
        // Sharing stays hidden until the video has been saved locally.
        assertEquals(View.GONE, video.findViewById(R.id.btHistoryShare).getVisibility());
        video.findViewById(R.id.btHistoryDownload).performClick();
        File saved = FileUtils.getVideoFile("R0000000000000000003");
        host.waitFor(() -> video.findViewById(R.id.btHistoryShare).getVisibility() == View.VISIBLE);
        assertTrue(saved.length() > 0);
        // Once saved, the player switches to the local file's URI.
        assertEquals(Uri.fromFile(saved).toString(), shadowOf(player).getVideoURIString());

        // A video the server is still processing tells so.
        HistoryActivity processing = Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)
                .putExtra("EXTRA_POSITION", 9)).setup().get();
        // Position 9 is still being processed: the error_video text appears and the player is
        // given no URI.
        host.waitFor(() -> find(processing.getWindow().getDecorView(), TextView.class, processing.getString(R.string.error_video)) != null);
        VideoView none = (VideoView) find(processing.findViewById(R.id.cvHistoryVideoView), VideoView.class, null);
        assertNull(shadowOf(none).getVideoURIString());
    }

    @Test
    public void anEventDeletedElsewhereHasNoPictureOrVideoToFetch() {
        File picture = loadWithoutTheFirstPicture();
        // Another phone deletes the picture event and the recorded call; this phone's list still holds them.
        AtomicReference<String> first = new AtomicReference<>();
        AtomicReference<String> third = new AtomicReference<>();
        // Deleted on the server only; this phone's model is not reloaded, so positions 0 and 2
        // still refer to these events.
        app.veltenixAPI.visiophoneService().deleteNotification(HI, "ev0000000000000000000001", TestHost.recording(first));
        app.veltenixAPI.visiophoneService().deleteNotification(HI, "ev0000000000000000000003", TestHost.recording(third));
        host.waitFor(() -> first.get() != null && third.get() != null);

        // The picture's download answers 404: nothing is saved.
        Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class).putExtra("EXTRA_POSITION", 0)).setup();
        // The check is for an absence, so there is no state to wait on. Fifty rounds of a looper
        // idle and a real 20 ms sleep give the download about a second to fail before the file is
        // checked.
        for (int i = 0; i < 50; i++) {
            idle();
            SystemClock.sleep(20);
        }
        assertFalse(picture.exists());

        // So does the video's: the download tells it failed.
        HistoryActivity video = Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)
                .putExtra("EXTRA_POSITION", 2)).setup().get();
        // Its screen first tells that the video cannot be played; the download's message waits until that one has gone.
        host.waitFor(() -> find(video.getWindow().getDecorView(), TextView.class, video.getString(R.string.error_video)) != null);
        // Four seconds of looper time, not wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        video.findViewById(R.id.btHistoryDownload).performClick();
        // Here handling_request is the message the failed download leaves, and no video file is
        // written.
        host.waitFor(() -> find(video.getWindow().getDecorView(), TextView.class, video.getString(R.string.handling_request)) != null);
        assertFalse(FileUtils.getVideoFile("R0000000000000000003").exists());
    }

}
