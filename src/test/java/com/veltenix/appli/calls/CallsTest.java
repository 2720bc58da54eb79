/*
 * Exercises FCM push handling, incoming rings through Telecom, the call and video screens and the
 * call library itself. The REST server from TestHost also serves the call manager, and a
 * SignalingServer handles signaling. setUp points the app's manifest metadata and BuildConfig at
 * these servers before any conference exists. A ring takes four steps: CallRoutes.ring has the
 * server open a room, push delivers JOIN_ROOM, Telecom's shadow accepts the incoming call, and
 * nextStarted picks up the activity the app launches. Progress is observed through the signaling
 * room's members, the Hi's callSession and stored notifications, and whether each activity is
 * finishing, with host.waitFor wherever the work is asynchronous.
 */
package com.veltenix.appli.calls;

import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_HISTORY;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.RELOAD_HISTORY_DETAIL_NOTIF;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.api2.Call;
import com.cybenex.api2.Signaling;
import com.cybenex.api2.SignalingCallListener;
import com.cybenex.api2.SignalingListener;
import com.cybenex.api2.wrapper.Conference;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltenix.appli.BuildConfig;
import com.veltenix.appli.CallActivity;
import com.veltenix.appli.DryContactsSecurityActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.SplashScreenActivity;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.VideoActivity;
import com.veltenix.appli.WelcomeActivity;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.fragments.HomeFragment;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.notifications.FireBaseMessagingService;
import com.veltenix.appli.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelecomManager;
import org.webrtc.DataChannel;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.calls.SignalingServer;
import stubs.rest.CallRoutes;

/** Pushes, incoming calls, the call screen and the live video, against the REST, call-manager and signaling stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    static final String HI = "A1B2C3D4E5F60001";
    TestHost host;
    MainApplication app;
    /**
     * Room membership in the tests is read from this server.
     */
    final SignalingServer signaling = SignalingServer.get();

    @Before
    public void setUp() {
        host = new TestHost();
        app = MainApplication.getApplication();
        // The signaling URL goes into the package metadata under CybenexSignalingUrl, so that when
        // the app looks up that key it finds this server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CybenexSignalingUrl", signaling.url());
        String url = host.server.url();
        // The server URL ends in a slash, since routes are appended directly after it (as in url()
        // + "user/logout"). The slash is cut off before the URL becomes the call manager's base.
        BuildConfig.VeltenixCallManagerUrl = url.substring(0, url.length() - 1);
        // Camera and microphone are granted up front, so local media can open without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // The conference may never have been created (the splash test asserts it null), so it is
        // disconnected only when present, and before the host closes.
        if (app.conference != null) app.conference.disconnect();
        host.close();
    }

    void logIn() {
        host.logIn("user@example.com", "password1");
    }

    /** Logs in and loads the Hi as the home does; the session's conference is then created. */
    void logInAndLoad() {
        logIn();
        app.getObjectsManager().checkVisiophones();
        // The wait needs loaded history and a current Hi with its latest page, because the call
        // screen reads the Hi's name and dry contacts from there.
        host.waitFor(() -> host.events.contains(HAS_LOADED_HISTORY) && app.getObjectsManager().getCurrentVisophone() != null
                && app.getObjectsManager().getCurrentVisophone().getmLatestCybenexPage() != null);
    }

    /** FCM hands a message to the app's service. */
    FireBaseMessagingService push(String command, String... keyValues) {
        Map<String, String> data = new HashMap<>();
        data.put("command", command);
        // keyValues are read in pairs, key then value, so callers pass an even number of strings.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // A service set up by Robolectric receives the message the way FCM would hand it over; it
        // is returned so a caller can keep using it.
        FireBaseMessagingService service = Robolectric.setupService(FireBaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("fcm").setData(data).build());
        return service;
    }

    /** The Hi rings: FCM delivers JOIN_ROOM for the call manager's room and Telecom shows the call. */
    Connection ring(String room) {
        // The JOIN_ROOM body carries the room, the Hi id, the name "Front door" and recording on.
        // The splash test finds these four fields again as CallActivity extras.
        push("JOIN_ROOM", "body", "{\"ROOM_NAME\":\"" + room + "\",\"VUID\":\"" + HI
                + "\",\"VNAME\":\"Front door\",\"RECORDING\":true}");
        ShadowTelecomManager telecom = shadowOf(app.getSystemService(TelecomManager.class));
        // The last incoming call the shadow registered is the one this push raised.
        // allowIncomingCall turns it into the app's Connection, and onShowIncomingCallUi is then
        // called as Telecom would call it.
        Connection connection = telecom.allowIncomingCall(telecom.getLastIncomingCall());
        connection.onShowIncomingCallUi();
        return connection;
    }

    Intent nextStarted(Class<?> expected) {
        // A one-slot array holds the intent because a lambda cannot assign a local. Each poll
        // takes the next started activity, and the first one found must be of the expected class,
        // so an unexpected activity started first fails the test.
        Intent[] next = new Intent[1];
        host.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    JsonObject callSession() {
        // The server's record of the Hi's current call; it is null when there is none, which is
        // what the hang-up tests wait for.
        return host.hi(HI).getAsJsonObject("callSession");
    }

    /** The history's call event of the room, once the app said it answered. */
    JsonObject answeredCall(String room) {
        // Returns the detail whose room matches and which has answeredBy, or null. Callers that
        // dereference the result therefore fail when no answer was recorded.
        for (JsonElement n : host.hi(HI).getAsJsonArray("notifications")) {
            JsonObject detail = n.getAsJsonObject().getAsJsonObject("detail");
            if (detail != null && detail.has("room") && room.equals(detail.get("room").getAsString()) && detail.has("answeredBy")) return detail;
        }
        return null;
    }

    static boolean shows(Activity activity, int text) {
        // Searches the whole view tree under the decor view for the resource string's text.
        return TestHost.shows(activity.getWindow().getDecorView(), activity.getString(text));
    }

    static String text(Notification notification) {
        return shadowOf(notification).getContentText().toString();
    }

    @Test
    public void pushCommandsReloadNotifyDownloadAndKeepTheToken() {
        logInAndLoad();
        push("REFRESH_SCREEN");
        // The reload event is checked right after the push, with no wait.
        assertTrue(host.events.contains(RELOAD_HISTORY_DETAIL_NOTIF));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        push("NEW_NOTIFICATION", "body", "{\"TYPE\":0}", "text", "Someone rang");
        // NEW_NOTIFICATION with TYPE 0 posts notification 45, and VIRTUAL_KEY posts notification
        // 49; each shows the push's text.
        assertEquals("Someone rang", text(shadowOf(notifications).getNotification(45)));
        push("VIRTUAL_KEY", "text", "Key used");
        assertEquals("Key used", text(shadowOf(notifications).getNotification(49)));
        push("SOMETHING_ELSE", "text", "ignored");
        // An unknown command posts nothing, so the count stays at the two notifications above.
        assertEquals(2, shadowOf(notifications).size());

        // A video that cannot be written (a folder holds its place) is not announced as downloaded.
        assertTrue(FileUtils.getVideoFile("R8").mkdirs());
        push("MP4_READY", "url", host.server.url() + "media/R8.mp4", "body", "{\"ROOM\":\"R8\"}");
        host.waitFor(() -> ShadowLog.getLogsForTag("FireBaseMessagingService").stream().anyMatch(l -> l.msg.startsWith("downloadAndSaveVideo")));
        assertEquals("Key used", text(shadowOf(notifications).getNotification(49)));
        push("MP4_READY", "url", host.server.url() + "media/R9.mp4", "body", "{\"ROOM\":\"R9\"}");
        // R9 has nothing in the way: the wait ends once the file has content and notification 49
        // has switched to downloaded_success.
        File video = FileUtils.getVideoFile("R9");
        host.waitFor(() -> video.length() > 0 && text(shadowOf(notifications).getNotification(49))
                .equals(app.getString(R.string.downloaded_success)));
        // BODY holds the audio's URL, and the file is saved as Veltenix/temp.mp3 in the external
        // cache directory.
        push("NEW_AUTOREPLY", "body", "{\"BODY\":\"" + host.server.url() + "media/reply.mp3\"}");
        File reply = new File(app.getExternalCacheDir(), "Veltenix/temp.mp3");
        host.waitFor(() -> reply.length() > 0);

        // A new token is kept in shared preferences, and the next login sends it, after which the
        // server state contains it.
        Robolectric.setupService(FireBaseMessagingService.class).onNewToken("token-42");
        assertEquals("token-42", new SharedPreferencesManager(app).getToken());
        logIn();
        assertTrue(host.server.state().toString().contains("token-42"));
    }

    @Test
    public void anAnsweredRingShowsTheHisVideoMutesAndHangsUp() {
        logInAndLoad();
        // The server opens a room for HI and returns its name.
        String room = CallRoutes.ring(host.server, HI);
        Connection connection = ring(room);
        // The started intent is handed to buildActivity, so the screen gets the extras the app
        // set.
        CallActivity call = Robolectric.buildActivity(CallActivity.class, nextStarted(CallActivity.class)).setup().get();
        assertEquals("Front door", ((TextView) call.findViewById(R.id.description_hi)).getText().toString());
        // Two members means the app has joined the room before anyone answers.
        host.waitFor(() -> signaling.members(room).size() == 2);

        call.findViewById(R.id.answer).performClick();
        // Answering on the screen also makes the Telecom connection active.
        assertEquals(Connection.STATE_ACTIVE, connection.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36)); // the ring's 35 s pass while the answer goes on
        // No notification 2345 exists. That is the missed-call notification posted after the same
        // 36 s when a ring goes unanswered, so answering stopped the ring's timeout.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2345));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, nextStarted(VideoActivity.class)).setup().get();
        // The call screen finishes once the video screen has started.
        assertTrue(call.isFinishing());
        assertEquals(room, callSession().get("room").getAsString());
        assertTrue(callSession().has("answeredBy"));
        // The server keeps the room and answeredBy in the call session, and the stored call event
        // is marked as recorded.
        assertTrue(answeredCall(room).get("recorded").getAsBoolean());
        // The remote stream arrives asynchronously, through the conference listener.
        host.waitFor(() -> video.mRemoteVideoLayout.mMediaStream != null);
        assertTrue(video.mRemoteVideoLayout.mMediaStream.hasVideo());
        // A new stream (here the local one) takes the place of the one shown, with its own view only.
        video.mRemoteVideoLayout.setMediaStream(app.cybenexConferenceListener.localMediaStream);
        assertEquals(1, video.mRemoteVideoLayout.getChildCount());

        video.findViewById(R.id.ivMuted).performClick();
        // The mute button mutes the audio of the local stream.
        assertTrue(app.cybenexConferenceListener.localMediaStream.isAudioMute());
        shadowOf(Looper.getMainLooper()).idle(); // the buttons take one click at a time

        video.findViewById(R.id.ivHangup).performClick();
        // Hang-up finishes the screen at once. The session's removal on the server, the empty room
        // and the disconnected conference follow asynchronously, and the connection ends with
        // cause LOCAL.
        assertTrue(video.isFinishing());
        host.waitFor(() -> callSession() == null && signaling.members(room).isEmpty()
                && app.conference.getStatus() == Conference.Status.DISCONNECTED);
        assertEquals(DisconnectCause.LOCAL, connection.getDisconnectCause().getCode());
    }

    @Test
    public void fromScratchTheSplashHandsTheRingToTheCallScreen() {
        logIn();
        // Only login was done, so no conference exists. The ring makes the app start the splash
        // screen first, which then starts the call screen with the push's four fields as extras.
        assertNull(app.conference);
        String room = CallRoutes.ring(host.server, HI);
        ring(room);
        Robolectric.buildActivity(SplashScreenActivity.class, nextStarted(SplashScreenActivity.class)).setup();
        Intent call = nextStarted(CallActivity.class);
        assertEquals(room, call.getStringExtra("ROOM_NAME"));
        assertEquals(HI, call.getStringExtra("VUID"));
        assertEquals("Front door", call.getStringExtra("VNAME"));
        assertTrue(call.getBooleanExtra("RECORDING", false));
        // Even from this start, the app ends up in the room.
        host.waitFor(() -> signaling.members(room).size() == 2);
    }

    @Test
    public void theCallScreenOpensWithNoHiNamedBeforeAnyHiIsLoaded() {
        logIn();
        // Only ROOM_NAME is given, with no VUID or VNAME and no Hi loaded, and the screen must
        // still stay open.
        Intent intent = new Intent(app, CallActivity.class).putExtra("ROOM_NAME", "r");
        assertFalse(Robolectric.buildActivity(CallActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aDeclinedRingLeavesTheRoom() {
        logInAndLoad();
        String room = CallRoutes.ring(host.server, HI);
        Connection connection = ring(room);
        CallActivity call = Robolectric.buildActivity(CallActivity.class, nextStarted(CallActivity.class)).setup().get();
        host.waitFor(() -> signaling.members(room).size() == 2);
        // Declining finishes the screen, ends the connection as REJECTED and leaves only the
        // member "veltenix" in the room.
        call.findViewById(R.id.decline).performClick();
        assertTrue(call.isFinishing());
        assertEquals(DisconnectCause.REJECTED, connection.getDisconnectCause().getCode());
        host.waitFor(() -> signaling.members(room).equals(List.of("veltenix")));

        // The next ring, right after, reaches the app again.
        String next = CallRoutes.ring(host.server, HI);
        // The ring right after the decline must again bring the app into its room.
        ring(next);
        Robolectric.buildActivity(CallActivity.class, nextStarted(CallActivity.class)).setup();
        host.waitFor(() -> signaling.members(next).size() == 2);
    }

    @Test
    public void aDroppedRingClosesTheCallScreen() {
        logInAndLoad();
        String dropped = CallRoutes.ring(host.server, HI);
        ring(dropped);
        CallActivity ringing = Robolectric.buildActivity(CallActivity.class, nextStarted(CallActivity.class)).setup().get();
        host.waitFor(() -> signaling.members(dropped).size() == 2);
        // DROP_CALL closes the ringing screen once the main looper has run its queued work.
        push("DROP_CALL");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ringing.isFinishing());
        host.waitFor(() -> signaling.members(dropped).equals(List.of("veltenix")));
    }

    @Test
    public void anUnansweredRingLeavesAMissedCall() {
        logInAndLoad();
        String missed = CallRoutes.ring(host.server, HI);
        ring(missed);
        CallActivity unanswered = Robolectric.buildActivity(CallActivity.class, nextStarted(CallActivity.class)).setup().get();
        host.waitFor(() -> signaling.members(missed).size() == 2);
        // With no answer, 36 s of looper time passes the ring's 35 s. The screen finishes,
        // notification 2345 shows missed_call and opens WelcomeActivity, and the app leaves the
        // room.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
        assertTrue(unanswered.isFinishing());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2345);
        assertEquals(app.getString(R.string.missed_call), text(notification));
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        host.waitFor(() -> signaling.members(missed).equals(List.of("veltenix")));
    }

    @Test
    public void theCallScreensSideButtonsAskForTheSecurityCode() {
        logInAndLoad();
        // Naming the Hi gives the screen its side buttons: the first shows the first dry contact's
        // name, and side_button2 shows the alarm.
        Intent intent = new Intent(app, CallActivity.class).putExtra("ROOM_NAME", "r").putExtra("VUID", HI).putExtra("VNAME", "Front door");
        CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        TextView first = call.findViewById(R.id.side_button0);
        TextView alarm = call.findViewById(R.id.side_button2);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        assertEquals(app.getString(R.string.alarm), alarm.getText().toString());
        assertEquals(app.getObjectsManager().getCurrentVisophone().getmLatestCybenexPage().dryContacts.get(0).name, first.getText().toString());

        // A side-button click asks for the security code: the code screen gets the contact's id,
        // RELAY1 for this first contact, and the call screen finishes.
        first.performClick();
        Intent code = nextStarted(DryContactsSecurityActivity.class);
        assertEquals("RELAY1", code.getStringExtra("EXTRA_DRY_CONTACT_ID"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void watchingTheHiFromTheHomeOpensItsVideoOrSaysItIsBusyOrOffline() {
        logInAndLoad();
        // A bare AppCompatActivity hosts HomeFragment, committed with commitNow so its views exist
        // before findViewById runs.
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        View play = home.findViewById(R.id.play_button_image);
        assertNotNull(play);
        // Play opens the video screen. The server session is flagged as monitoring, and the app
        // joins its room.
        play.performClick();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, nextStarted(VideoActivity.class)).setup().get();
        String room = callSession().get("room").getAsString();
        assertTrue(callSession().get("monitoring").getAsBoolean());
        host.waitFor(() -> video.mRemoteVideoLayout.mMediaStream != null && signaling.members(room).size() == 2);

        video.findViewById(R.id.ivHangup).performClick();
        host.waitFor(() -> callSession() == null && signaling.members(room).isEmpty());

        // The Hi is now in a call with someone else: busy (101), and nothing is opened.
        String other = CallRoutes.ring(host.server, HI);
        // With the Hi busy, the home shows error_hi_busy and the server session stays on the other
        // room.
        play.performClick();
        host.waitFor(() -> shows(home, R.string.error_hi_busy));
        assertEquals(other, callSession().get("room").getAsString());

        // With no active network, the next click shows error_check_internet once the main looper
        // has idled.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(home, R.string.error_check_internet));
    }

    @Test
    public void theCallLibraryWithoutCameraOrMediaSendsFramesAtItsRateAndSetsUpDataOnlyCalls() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Signaling caller = new Signaling(app), callee = new Signaling(app);
        // With no camera, frames are generated at the capture rate, 30 a second.
        AtomicInteger frames = new AtomicInteger();
        // A sink counts every frame. After one second of looper time the count may be at most 31,
        // which allows one frame over the rate of 30.
        caller.getCallSession().getLocalVideoStream().videoTracks.get(0).addSink(frame -> frames.incrementAndGet());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(frames.get() <= 31);

        // With sending turned off on the callee's side, the call carries only a data channel.
        callee.getGeneralOptions().setSendAudio(false);
        callee.getGeneralOptions().setSendVideo(false);
        List<Call> received = new ArrayList<>();
        // Received calls are collected, so the wait can see the callee get one.
        callee.addListener(new SignalingListener() {
            @Override
            public void onReceiveCall(Call call) { received.add(call); }
        });
        // The server's address is shared by every Signaling: set just before both connect, so that no
        // conference an earlier test left running can point it elsewhere in between.
        caller.setInfo("", "", signaling.url());
        caller.connect();
        callee.connect();
        host.waitFor(() -> caller.isConnected() && callee.isConnected());
        // Both sides join room "data" with 0, and the wait for two members comes before the caller
        // addresses the callee by its user id.
        caller.joinRoom("data", 0);
        callee.joinRoom("data", 0);
        host.waitFor(() -> signaling.members("data").size() == 2);
        Call call = caller.createCall(callee.getUserId(), "data");
        List<String> labels = new ArrayList<>();
        call.addListener(new SignalingCallListener() {
            @Override
            public void onDataChannel(Call call, DataChannel channel) { labels.add(channel.label()); }
        });
        // The wait needs both the callee's received call and the caller's data-channel label,
        // which must be "chat".
        call.startAsCaller(false, "chat");
        host.waitFor(() -> received.size() == 1 && !labels.isEmpty());
        assertEquals(List.of("chat"), labels);
        // The callee sends no audio or video: turning them off changes nothing.
        received.get(0).enableLocalAudio(false);
        received.get(0).enableLocalVideo(false);
        // Both sides are disconnected here, because tearDown disconnects only app.conference.
        caller.disconnect();
        callee.disconnect();
    }
}
