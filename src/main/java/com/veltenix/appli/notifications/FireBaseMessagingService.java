/*
 * Handles Firebase Cloud Messaging for the app. A new registration token is saved and passed to
 * the API singleton's initialize. Each data message is dispatched on its "command" value, and the
 * handler may broadcast local intents and EventBus events so open screens reload, post a
 * notification on the shared high-importance channel, hand an incoming call to the Telecom
 * framework, or download a video or audio file to storage. The static flag
 * sendNotificationIntentToAPP gates all message handling. onCreate must inject the three managers
 * before onNewToken runs, because onNewToken reads them. The video download is an RxJava zip of
 * the HTTP bytes and a target file. The audio download runs on an AsyncTask whose result is
 * written on a separate thread.
 */
package com.veltenix.appli.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.veltenix.appli.CallActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.SplashScreenActivity;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.service.VeltenixConnectionService;
import com.veltenix.appli.utils.FileUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.DataAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class FireBaseMessagingService extends FirebaseMessagingService {

    private final static String TAG = FireBaseMessagingService.class.getSimpleName();
    /**
     * Action of the local broadcast sent for a NEW_NOTIFICATION command; public so receivers
     * outside this class can match it.
     */
    public static final String ACTION_NEW_NOTIFICATION = "ACTION_NEW_NOTIFICATION";
    /**
     * Command values are compared with equalsIgnoreCase, so a data value of "drop_call" also
     * selects DROP_CALL.
     */
    private static final String COMMAND = "command";
    private static final String DROP_CALL_COMMAND = "DROP_CALL";
    private static final String NEW_NOTIFICATION_COMMAND = "NEW_NOTIFICATION";
    private static final String REFRESH_SCREEN_COMMAND = "REFRESH_SCREEN";
    private static final String RESET_COMMAND = "RESET";
    private static final String JOIN_ROOM_COMMAND = "JOIN_ROOM";
    private static final String MP4_READY_COMMAND = "MP4_READY";
    private static final String NEW_AUTOREPLY_COMMAND = "NEW_AUTOREPLY";
    /**
     * BODY names a data entry whose value is itself a JSON object string; ROOM_NAME and TYPE are
     * keys inside that object. VIRTUAL_KEY is compared against the command, like the command
     * values above. ROOM_NAME is also reused as the extra key on the call intent.
     */
    private static final String BODY = "body";
    private static final String ROOM_NAME = "ROOM_NAME";
    private static final String TYPE = "TYPE";
    private static final String VIRTUAL_KEY = "VIRTUAL_KEY";
    private static final String CALL_CHANNEL_ID = "callchannel";
    /**
     * Shared by every notification that showNotification posts; public so other classes can refer
     * to the same channel.
     */
    public static final String CHANNEL_ID = "fenotekchannel01";

    public static volatile int badgeCount;

    /**
     * Checked at the start of onMessageReceived; while it is false, every incoming message is
     * ignored. Volatile so a write from another thread is seen by the thread that delivers
     * messages.
     */
    public static volatile boolean sendNotificationIntentToAPP = true;

    /**
     * These managers are filled by the component's inject call in onCreate and are null before it.
     */
    @Inject
    UserManager userManager;

    @Inject
    VeltenixObjectsManager objectsManager;

    @Inject
    SharedPreferencesManager sharedPreferencesManager;

    /**
     * All notifications use this request code with an equal intent, so they resolve to one
     * PendingIntent that opens the splash screen.
     */
    private static final int NEW_NOTIFICATION_REQUEST_CODE = 34;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before onNewToken, because onNewToken and sendRegistrationToServer read the
        // injected managers.
        MainApplication.getComponent().inject(this);
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "refreshedToken received");

        //save
        sharedPreferencesManager.saveFCMToken(token);
        // The token is stored first and then passed to VeltenixAPI.initialize together with the
        // device ANDROID_ID and the default language code, such as "fr".
        sendRegistrationToServer(token);
    }


    /**
     * Re-runs initialize on the API singleton each time a token arrives. It passes the device
     * ANDROID_ID, the literal "fcm", the token and the default locale's language, such as "en".
     */
    private void sendRegistrationToServer(String token) {

        VeltenixAPI veltenixAPI = VeltenixAPI.getInstance();
        // These two logs print only whether a stored token exists, never its value; the two tokens
        // are read through different managers.
        Log.d(TAG, "Token in firebase" + (sharedPreferencesManager.getToken() != null ? " present" : " missing"));
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG, "token: access in firbease" + (userManager.getFCMToken() != null ? " present" : " missing"));

        veltenixAPI.initialize(getApplicationContext(), true, androidId, "fcm",
                token, false, Locale.getDefault().getLanguage());

    }


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "onMessageReceived: ");
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "New Notification");
        if(sendNotificationIntentToAPP) {
            Log.d(TAG, ": collapse key" + remoteMessage.getCollapseKey() + " message type" + remoteMessage.getMessageType() + "message data" + remoteMessage.getData());
            // Check if message contains a data payload.
            if (remoteMessage.getData().containsKey(COMMAND)) {
                String command = remoteMessage.getData().get(COMMAND);
                Log.e(TAG, "New notif " + command);

                // The key can be present with a null value; such a message is dropped here, before
                // any comparison.
                if ((command == null)) {
                    return;
                }

                // REFRESH_SCREEN sends both a local broadcast and an EventBus event, so listeners
                // of either kind reload.
                if (command.equalsIgnoreCase(REFRESH_SCREEN_COMMAND)) {
                    //refresh homeFragment data
                    Intent homeIntent = new Intent("ACTION_REFRESH_HOME");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(homeIntent);
                    VeltenixEvent veltenixEvent = new VeltenixEvent(VeltenixEvent.VeltenixEventType.RELOAD_HISTORY_DETAIL_NOTIF);
                    EventBus.getDefault().post(veltenixEvent);

                } else if (command.equalsIgnoreCase(DROP_CALL_COMMAND)) {
                    Intent intent = new Intent("DROP_CALL_ACTION");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } else if (command.equalsIgnoreCase(NEW_NOTIFICATION_COMMAND)) {

                    // NEW_NOTIFICATION sends the same reload event as REFRESH_SCREEN, plus a
                    // broadcast with the public action, before it looks at the body.
                    Intent courierIntent = new Intent(FireBaseMessagingService.ACTION_NEW_NOTIFICATION);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(courierIntent);

                    VeltenixEvent veltenixEvent = new VeltenixEvent(VeltenixEvent.VeltenixEventType.RELOAD_HISTORY_DETAIL_NOTIF);
                    EventBus.getDefault().post(veltenixEvent);

                    //show notification if body is present
                    if (remoteMessage.getData().containsKey(BODY)) {
                        try {
                            // The body must parse as JSON holding an integer TYPE. A parse failure
                            // or a missing TYPE goes to the catch, which shows the raw text under
                            // id 98 if text is present.
                            JSONObject body = new JSONObject(remoteMessage.getData().get(BODY));
                            final int type = body.getInt(TYPE);
                            // Each type picks a notification id. Types 0, 4 and 7 get 45, 46 and
                            // 47, while types 8, 9 and 10 all use 48, so a later one replaces an
                            // earlier one still on screen. Any other type posts nothing. Example:
                            // body {"TYPE":4} with text "x" posts "x" under id 46.
                            switch (type) {
                                case 0:
                                    showNotification(getApplicationContext(), 45, remoteMessage.getData().get("text"));
                                    break;
                                case 4:
                                    showNotification(getApplicationContext(), 46, remoteMessage.getData().get("text"));
                                    break;
                                case 7:
                                    showNotification(getApplicationContext(), 47, remoteMessage.getData().get("text"));
                                    break;
                                case 8:
                                    showNotification(getApplicationContext(), 48, remoteMessage.getData().get("text"));
                                    break;
                                case 9:
                                    String text = remoteMessage.getData().get("text");
                                    if(text!=null){
                                        showNotification(getApplicationContext(), 48, remoteMessage.getData().get("text"));
                                    }else{
                                        showNotification(getApplicationContext(), 48, remoteMessage.getData().get("text"));
                                    }
                                    break;
                                case 10:
                                    showNotification(getApplicationContext(), 48, remoteMessage.getData().get("text"));
                                    break;
                            }
                        } catch (JSONException e) {
                            Log.w(TAG, "NEW_NOTIFICATION JSON Exception !", e);
                            if (remoteMessage.getData().get("text") != null) {
                                showNotification(getApplicationContext(), 98, remoteMessage.getData().get("text"));
                            }
                        }
                    }
                } else if (command.equalsIgnoreCase(VIRTUAL_KEY)) {
                    if (remoteMessage.getData().get("text") != null) {
                        showNotification(getApplicationContext(), 49, remoteMessage.getData().get("text"));
                    } else {
                        showNotification(getApplicationContext(), 49, remoteMessage.getData().get("text"));
                    }

                } else if (command.equalsIgnoreCase(JOIN_ROOM_COMMAND)) {

                    // Joining a room
                    // When an incoming call is coming from firebase
                    // We use the Telecom Manager to display the call screen to the user
                    // (as in the phone application)

                    if (remoteMessage.getData().containsKey(BODY)) {

                        // If the body is not JSON, body stays null and recording stays false. If
                        // only RECORDING is missing, body is still kept, because it is assigned
                        // before getBoolean throws.
                        boolean recording = false;
                        JSONObject body = null;

                        try {
                            body = new JSONObject(remoteMessage.getData().get(BODY));
                            recording = body.getBoolean("RECORDING");
                        } catch (JSONException e) {
                            Log.e(TAG, "RECORDING key is missing !", e);
                        }

                        try {
                            // With a null body, roomName and vname stay null and the call still
                            // proceeds. A parsed body lacking ROOM_NAME or VNAME jumps to the
                            // catch, and no call is placed.
                            String roomName = null;
                            String vname = null;
                            if (body != null) {
                                roomName = body.getString(ROOM_NAME);
                                vname = body.getString("VNAME");
                            }

                            boolean fromScratch = false;

                            // When the application holds no conference yet, one is built here and
                            // fromScratch records it. That flag picks the activity class below and
                            // is also sent as an extra.
                            if (MainApplication.getApplication().conference == null) {
                                MainApplication.getApplication().initializeConference();
                                fromScratch = true;
                            }

                            //start the call with given roomId
                            MainApplication.getApplication().cybenexConferenceListener.mediaStream = null;
                            MainApplication.getApplication().cybenexConferenceListener.mVideoActivity = null;
                            MainApplication.getApplication().cybenexConferenceListener.localMediaStream = null;

                            MainApplication.getApplication().mConnectAndJoinRunnable.setRoomToJoin(roomName);
                            // Connect-and-join runs on a new thread, in parallel with the Telecom
                            // hand-off below; the same application-wide runnable is reused for
                            // every call.
                            new Thread(MainApplication.getApplication().mConnectAndJoinRunnable).start();

                            // Only this intent's extras reach the Telecom framework below; the
                            // chosen class and the flags stay in this local object.
                            Intent appIntent;
                            if (!fromScratch) {
                                appIntent = new Intent(getApplicationContext(), CallActivity.class);

                            } else {
                                appIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                            }

                            appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            appIntent.putExtra(ROOM_NAME, roomName);
                            appIntent.putExtra("RECORDING", recording);

                            appIntent.putExtra("FROMFCM", (true));

                            // A missing VUID is left null; the call screen then uses the current Hi.
                            appIntent.putExtra("VUID", body != null ? body.optString("VUID", null) : null);
                            appIntent.putExtra("VNAME", vname);
                            appIntent.putExtra("fromScratch", fromScratch);

                            // Telecom passes these extras to the connection service of the account
                            // built from the package name when it creates the incoming connection.
                            // The account must already be registered with Telecom.
                            TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                            PhoneAccountHandle veltenixPhoneAccountHandle = VeltenixConnectionService.createPhoneAccountHandle(getPackageName());
                            telecomManager.addNewIncomingCall(veltenixPhoneAccountHandle, appIntent.getExtras());
                        } catch (JSONException e) {
                            Log.e(TAG, "ROOM_NAME key is missing !", e);
                        }
                    } else {
                        Log.e(TAG, "no BODY object in COMMAND !");
                    }
                } else if (command.equalsIgnoreCase(MP4_READY_COMMAND)) {
                    // Both the body and a url entry are required; otherwise the command does
                    // nothing.
                    if (remoteMessage.getData().containsKey(BODY) && remoteMessage.getData().containsKey("url")) {
                        String url = remoteMessage.getData().get("url");

                        JSONObject body = null;
                        try {
                            body = new JSONObject(remoteMessage.getData().get(BODY));
                        } catch (JSONException e) {
                            Log.e(TAG, "body key is missing !", e);
                        }
                        if (body != null) {
                            try {
                                String roomName = body.getString("ROOM");

                                // zip pairs the downloaded bytes with a file named after ROOM and
                                // writes them, emitting one Uri. The room string passes unchanged
                                // through extractRoomIdFromRoomId into FileUtils.getVideoFile. The
                                // fetch and the write run on an io thread; the subscriber
                                // callbacks run on the main thread.
                                Observable.zip(Observable.just(url).flatMap(getRawVideoDataFromUrl()),
                                        Observable.just(roomName).map(extractRoomIdFromRoomId()).flatMap(createFileOnExternalStorageFromFileName()),
                                        writeRawVideoDataToFile())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<Uri>() {

                                            @Override
                                            public void onCompleted() {
                                                Log.i(TAG, "downloadAndSaveVideo: onCompleted");
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                String msg;
                                                // Only HttpException carries a status. Any other
                                                // error, including a failed file write, counts as 0
                                                // and gets the generic try_again message. Example: a
                                                // 404 from the download selects error_video. The
                                                // message is only logged.
                                                int statusCode = e instanceof HttpException ? ((HttpException) e).statusCode : 0;
                                                switch (statusCode) {
                                                    case 204:
                                                        msg = getString(R.string.handling_request);
                                                        break;
                                                    case 404:
                                                        msg = getString(R.string.error_video);
                                                        break;
                                                    default:
                                                        msg = getString(R.string.try_again);
                                                        break;
                                                }
                                                Log.e(TAG, "downloadAndSaveVideo onError:" + msg);
                                            }

                                            @Override
                                            public void onNext(Uri mVideoUri) {
                                                // This also runs with a null Uri when the download
                                                // returned no bytes; the notification under id 49 is
                                                // posted either way.
                                                showNotification(getApplicationContext(), 49, getApplicationContext().getString(R.string.downloaded_success));
                                                Log.i(TAG, "downloadAndSaveVideo: onNext uri=" + mVideoUri);
                                            }
                                        });

                            } catch (JSONException e) {
                                Log.e(TAG, "BODY key is missing !", e);
                            }
                        }
                    }
                } else if (command.equalsIgnoreCase(NEW_AUTOREPLY_COMMAND)) {
                    // The audio URL sits under a "BODY" key inside the body JSON, apart from the
                    // outer "body" entry. If the body does not parse, url stays null and the task
                    // still starts. It then fails to build a URL, returns null and saves nothing.
                    if (remoteMessage.getData().containsKey(BODY)) {

                        JSONObject body = null;
                        try {
                            body = new JSONObject(remoteMessage.getData().get(BODY));
                        } catch (JSONException e) {
                            Log.e(TAG, "body key is missing !", e);
                        }

                        String url = null;
                        try {
                            if (body != null)
                                url = body.getString("BODY");
                            new GetAutoReplyMessageURLTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
                        } catch (JSONException e) {
                            Log.e(TAG, "BODY key is missing !", e);
                        }

                    }

                } else {
                    // Unknown commands are only logged, with the whole data map.
                    Log.e(TAG, "Unhandled push:" + remoteMessage.getData().toString());
                }

            }
        }
    }

    /**
     * Static so any caller with a Context can post. Creating an existing channel again is allowed
     * and keeps the user's settings for it. A repeated notificationId replaces the notification
     * already shown with that id, and tapping any of them opens the splash screen.
     */
    public static void showNotification(Context context, int notificationId, String text) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel exists from API level 26, so this method needs at least that level.
        NotificationChannel mChannel = new NotificationChannel(
                CHANNEL_ID, "Veltenix", NotificationManager.IMPORTANCE_HIGH);
        mNotificationManager.createNotificationChannel(mChannel);
        notification.setChannelId(mChannel.getId());
        notification.setContentTitle(context.getString(R.string.hi));
        notification.setContentText(text);
        notification.setPriority(NotificationCompat.PRIORITY_MAX);
        notification.setSmallIcon(R.drawable.notif_icon);
        notification.setAutoCancel(true);

        Intent appActivityIntent = new Intent(context, SplashScreenActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent appActivityPendingIntent = PendingIntent.getActivity(context,
                NEW_NOTIFICATION_REQUEST_CODE,
                appActivityIntent,
                PendingIntent.FLAG_IMMUTABLE);
        notification.setContentIntent(appActivityPendingIntent);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = notification.build();
        // The defaults are OR-ed onto the built notification, which adds vibration and sound to
        // what the builder set. From API level 26, the channel's settings decide sound and
        // vibration.
        n.defaults |= Notification.DEFAULT_VIBRATE;
        n.defaults |= Notification.DEFAULT_SOUND;
        nm.notify(notificationId, n);
    }

    private void doLogout() {
        userManager.doLogOut();

        Intent appIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(appIntent);
        sendBroadcast(new Intent("com.veltenix.appli.finish"));
    }

    /**
     * Adapts the download method for flatMap, so each URL string becomes an Observable of its
     * bytes.
     */
    private Func1<String, Observable<byte[]>> getRawVideoDataFromUrl() {
        return new Func1<String, Observable<byte[]>>() {
            @Override
            public Observable<byte[]> call(String url) {
                return getRawVideoDataFromUrl(url);
            }
        };
    }

    /**
     * SyncHttpClient runs the request on the subscribing thread and calls the handler before get
     * returns. With subscribeOn(Schedulers.io()) downstream, that thread is an io thread. The
     * client is made per call and captured, so unsubscribing can cancel its request.
     */
    private Observable<byte[]> getRawVideoDataFromUrl(final String videoUrl) {
        final SyncHttpClient client = new SyncHttpClient();

        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(final Subscriber<? super byte[]> subscriber) {
                Log.i(TAG, "Start getRawVideoDataFromUrl of video:" + videoUrl);
                // The handler asks for a looper on its thread, which an io thread lacks.
                if (Looper.myLooper() == null) Looper.prepare();
                DataAsyncHttpResponseHandler videoAsyncHttpResponseHandler = new DataAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                        Log.i(TAG, "HttpRequest: onSuccess: code=" + statusCode + ", size=" + (responseBytes == null ? null : responseBytes.length));
                        if (!subscriber.isUnsubscribed()) {
                            // A status of 0, 204 or 404 reported as a success is turned into an
                            // HttpException, whose code the zip subscriber maps to a message. Any
                            // other status emits the bytes, which may be null and then lead to a
                            // null Uri.
                            switch (statusCode) {
                                case 0:
                                case 204:
                                case 404:
                                    subscriber.onError(new HttpException(statusCode, null));
                                    break;
                                default:
                                    subscriber.onNext(responseBytes);
                                    break;
                            }
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                        Log.e(TAG, "HttpRequest: onFailure: code=" + statusCode);
                        if (!subscriber.isUnsubscribed()) {
                            // Every failure becomes an HttpException carrying the library's status
                            // and cause.
                            subscriber.onError(new HttpException(statusCode, error));
                            subscriber.onCompleted();
                        }
                    }
                };
                client.get(videoUrl, videoAsyncHttpResponseHandler);
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                Log.i(TAG, "doOnUnsubscribe: cancelAllRequests");
                client.cancelAllRequests(true); //cancel the video download http request as no one is interested in it anymore
            }
        });
    }

    /**
     * Extends Throwable directly and, as an inner class, is tied to the service instance. Its
     * message reads like "HTTP 404", and statusCode is read in the zip subscriber's onError.
     */
    class HttpException extends Throwable {
        int statusCode;

        HttpException(int httpStatusCode, Throwable cause) {
            super("HTTP " + httpStatusCode, cause);
            statusCode = httpStatusCode;
        }
    }

    /**
     * Wraps FileUtils.getVideoFile in an Observable for flatMap; the location of the file comes
     * entirely from that helper.
     */
    private Func1<String, Observable<File>> createFileOnExternalStorageFromFileName() {
        return new Func1<String, Observable<File>>() {
            @Override
            public Observable<File> call(String fileName) {
                Log.i(TAG, "createFileOnExternalStorageFromFileName: fileName=" + fileName);
                return Observable.just(FileUtils.getVideoFile(fileName));
            }
        };
    }

    /**
     * Called once by zip, with the single byte array and the single file, since each source emits
     * at most one item. Opening a FileOutputStream truncates an existing file, so an earlier video
     * with the same name is overwritten.
     */
    private Func2<byte[], File, Uri> writeRawVideoDataToFile() {
        return new Func2<byte[], File, Uri>() {
            @Override
            public Uri call(byte[] videoRawData, File file) {
                Log.i(TAG, "writeRawVideoDataToFile: save to file:" + file.toString());
                Uri uri = null;
                // Returns null if no bytes were received. A failed write is thrown on to onError.
                if (videoRawData != null) {
                    try {
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                        bufferedOutputStream.write(videoRawData);
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        uri = Uri.fromFile(file);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                return uri;
            }
        };
    }

    /**
     * Identity mapping: the room string goes on unchanged as the file name. Example: ROOM "r1"
     * yields getVideoFile("r1").
     */
    private Func1<String, String> extractRoomIdFromRoomId() {
        return new Func1<String, String>() {
            @Override
            public String call(String roomId) {
                return roomId;
            }
        };
    }

    /**
     * Downloads the auto-reply audio.
     */
    private class GetAutoReplyMessageURLTask extends AsyncTask<String, Void, byte[]> {

        @Override
        protected byte[] doInBackground(String... params) {

            byte[] audioBytes = null;

            try {
                HttpURLConnection urlConnection;
                // A null or malformed URL, a connect timeout after 5 s, a read timeout after 10 s,
                // or a response status of 400 or above throws into the catch, and null is
                // returned.
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);
                urlConnection.setUseCaches(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                // Reads one byte at a time through the buffered stream until end of stream; the
                // whole response is held in memory before it is returned.
                int c = in.read();
                while (c != -1) {
                    out.write(c);
                    c = in.read();

                }
                audioBytes = out.toByteArray();

                in.close();
            } catch (Exception e) {
                Log.e(TAG, "Loading home image failed !", e);
            }
            return audioBytes;
        }

        /**
         * onPostExecute runs on the main thread, so the file write is moved to a new thread. A
         * null result, meaning the download failed, saves nothing.
         */
        @Override
        protected void onPostExecute(byte[] result) {
            if (result != null)
                new Thread(new SaveAutoReply(result)).start();
        }
    }

    /**
     * mkdirs returns false both on failure and when the directory already exists, so exists()
     * tells the two apart. The File is returned in either case.
     */
    private File getTempStorageDir(String folderName) {
        File file = new File(getExternalCacheDir().getAbsolutePath() + File.separator + folderName);
        if (!file.mkdirs()) {
            if (!file.exists()) {
                Log.e(TAG, "Directory not created");
            }
        }
        return file;
    }

    /**
     * Writes the audio to Veltenix/temp.mp3 in the external cache, where the auto-reply editor reads
     * it, and replaces any earlier file. If the old file cannot be deleted, it is kept and nothing
     * is written.
     */
    private class SaveAutoReply implements Runnable {

        /**
         * The downloaded audio bytes, written to the file as they are.
         */
        private byte[] data;

        SaveAutoReply(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            File audioFile = new File(String.valueOf(getTempStorageDir("Veltenix")) + "/temp.mp3");

            if (audioFile.exists()) {
                if (audioFile.delete()) {
                    try {
                        audioFile.createNewFile();
                        final FileOutputStream audioStream;
                        // createNewFile only makes sure the file exists, because the stream
                        // truncates it anyway. Any IOException is logged and the run ends.
                        audioStream = new FileOutputStream(audioFile.getPath());
                        audioStream.write(data);
                        audioStream.flush();
                        audioStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "SaveAutoReply failed !", e);

                    }
                }
            } else {
                try {
                    audioFile.createNewFile();
                    final FileOutputStream audioStream;
                    audioStream = new FileOutputStream(audioFile.getPath());
                    audioStream.write(data);
                    audioStream.flush();
                    audioStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "SaveAutoReply failed !", e);

                }
            }

        }
    }
}
