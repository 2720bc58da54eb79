/*
 * Shows an incoming-call screen that rings and vibrates until the user answers or declines, a
 * local broadcast drops the call, or a 35 s timeout posts a missed-call notification and ends it.
 * One main-thread handler runs both the 1 s vibration loop and that timeout, and answering cancels
 * both. AnswerSessionTask then POSTs to the call manager, and only a reply whose error flag is
 * false leads to notifyAnsweredCall and the VideoActivity hand-off. onResume starts a background
 * poll for the caller photo, registers the drop and refresh receivers, and rebuilds the side
 * buttons from the current visiophone's dry contacts plus an alarm button. The static
 * photoRefreshed flag and mImageName link the photo fetch, download, file cache and hand-off.
 */
package com.veltenix.appli;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.controllers.SideButtonsController;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.service.VeltenixConnectionService;
import com.veltenix.appli.utils.ActionBarUtils;
import com.veltenix.appli.utils.DialogUtils;
import com.veltenix.appli.utils.FileUtils;
import com.veltenix.appli.utils.WakeLockUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class CallActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = CallActivity.class.getSimpleName();

    /**
     * Action of the local broadcast that ends the call; dropCallReceiver only hears it between
     * onResume and onPause.
     */
    public static final String DROP_CALL_ACTION = "DROP_CALL_ACTION";
    /**
     * Command id given to the extra side button; launchDryContactWithoutCode compares the button's
     * id against it to call activateAlarm instead of toggling a dry contact.
     */
    public static final String ALARM_COMMAND = "ALARM";

    /**
     * Appended to the build-configured call manager base URL to form the address of the answer
     * POST.
     */
    private static final String ANSWER_SESSION_URL = "/session/answer";

    /**
     * Milliseconds of ringing before notificationRunnable marks the call as missed and closes the
     * screen.
     */
    private static final int CALL_TIMEOUT = 35000;

    /**
     * Request code of the missed-call PendingIntent.
     */
    private static final int REQUEST_CODE = 44;
    private static final int CALL_NOTIFICATION_ID = 2345;

    /**
     * Reset in each onResume and set by GetHomeImageURLTask after a non-empty download;
     * RefreshPhotoThread reads it from another thread, hence volatile. Being static, it is shared
     * by every instance of this screen.
     */
    public static volatile boolean photoRefreshed = false;


    /**
     * Set to null by releasePlayer, so later calls from answer and onDestroy do not stop it twice.
     */
    private Ringtone ringtone;
    /**
     * Main-looper handler created in onCreate; it carries the vibration loop and the timeout, and
     * onDestroy clears every callback on it.
     */
    private Handler handler;

    /**
     * Room name, recording flag and device vuid read from the launching intent; roomToJoin and
     * vuid go into the answer POST, and all three into notifyAnsweredCall.
     */
    private String roomToJoin;
    private boolean isRecordingActive;
    private String vuid;

    private ImageView callImage;
    private AlertDialog loadingDialog;
    /**
     * Last path segment of the home page mediaUrl, used as the cache file name and passed on to
     * VideoActivity; null until a home page fetch returns a media URL.
     */
    private String mImageName;

    private SideButtonsController sideButtonsController;

    /**
     * Vibrates for 200 ms and re-posts itself 1000 ms later, so it repeats until removed from the
     * handler.
     */
    private final Runnable vibrate = new Runnable() {
        @Override
        public void run() {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * These fields are package-private so that CallActivity_MembersInjector can assign them; they
     * are filled in onCreate before any use.
     */
    @Inject
    UserManager userManager;
    @Inject
    VeltenixObjectsManager objectsManager;
    @Inject
    SharedPreferencesManager sharedPreferencesManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setCenteredActionBarTitleHi(getSupportActionBar());
        setContentView(R.layout.call_activity);

        // Injection has to precede the extras handling below, which already calls objectsManager.
        MainApplication.getComponent().inject(this);
        // we get the view only once and update it only
        sideButtonsController = new SideButtonsController(findViewById(android.R.id.content), this);

        callImage = findViewById(R.id.call_image);

        findViewById(R.id.answer).setOnClickListener(this);
        findViewById(R.id.decline).setOnClickListener(this);

        Log.i(TAG, "onCreate: ringing tone");
        // Loads the bundled raw ringtone through an android.resource URI; getRingtone may return
        // null, which is why play is guarded.
        ringtone = RingtoneManager.getRingtone(
                this,
                Uri.parse("android.resource://" +
                        getPackageName() + "/" + R.raw.ringtone));
        if (ringtone != null) ringtone.play();

        handler = new Handler();
        // Starts the vibration loop at once; it stops only when the answer button or onDestroy
        // removes it.
        handler.post(vibrate);

        //At this time, automatically decline call if it is not accepted or declined
        handler.postDelayed(notificationRunnable, CALL_TIMEOUT);

        // Retrieve data passed to extra
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            roomToJoin = extras.getString("ROOM_NAME", null);
            isRecordingActive = extras.getBoolean("RECORDING", false);
            // A missing VUID extra becomes an empty string, so the isEmpty check cannot meet null
            // here.
            vuid = extras.getString("VUID", "");
            if (!vuid.isEmpty()) {
                // A non-empty vuid switches objectsManager's current visiophone before onResume
                // reads that visiophone's dry contacts.
                objectsManager.changeVisiophoneVuid(vuid);
                Log.d(TAG, "change visiophone vuid Call activity " + vuid);
            }

            TextView description = findViewById(R.id.description_hi);
            // The caller name comes from the VNAME extra and is empty when it is absent.
            description.setText(extras.getString("VNAME", ""));

            Log.d(TAG, "vuid in extra = " + vuid);
        }

        // No extras, or an empty VUID, falls back to the current visiophone's vuid, if there is one.
        // Later requests and the VideoActivity hand-off use this value.
        if ((vuid == null || vuid.isEmpty()) && objectsManager.getCurrentVisophone() != null)
            vuid = objectsManager.getCurrentVisophone().getVuid();
    }

    @Override
    protected void onDestroy() {
        // Stops the ringtone and removes every pending handler callback, so neither the vibration
        // nor the missed-call timeout can run once the screen is gone.
        releasePlayer();
        handler.removeCallbacksAndMessages(null);

        // The dialog may already be dismissed or its window detached; a failure here is only
        // logged.
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "loadingDialog.dismiss() failed !", e);
            }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A back press counts as a decline: the connection is rejected and the conference left
        // before the activity closes.
        closeCybenexConference();
        super.onBackPressed();
    }

    private void releasePlayer() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting the flag before starting the poll gives it up to 40 × 100 ms, about 4 s, for a
        // download to land before it fetches the home page itself.
        photoRefreshed = false;
        new Thread(new RefreshPhotoThread()).start();
        // when the activity resumes we want to set the wake lock to "on" again
        WakeLockUtils.setWakeLockActivity(getWindow());

        // Registered here and unregistered in onPause, so drop and refresh broadcasts are only
        // handled while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                dropCallReceiver, new IntentFilter(DROP_CALL_ACTION));

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(refreshPhotoReceiver,
                        new IntentFilter("ACTION_REFRESH_HOME"));

        //On verifie ici que la liste des dryContacts a bien été créée sur la homePage
        if (objectsManager.getCurrentVisophone() != null && objectsManager.getCurrentVisophone().getmLatestCybenexPage() != null) {
            // With no dry contacts, neither the alarm button nor setNbButtons is applied, and the
            // buttons stay as the layout left them.
            if ((objectsManager.getCurrentVisophone().getmLatestCybenexPage().dryContacts == null) || objectsManager.getCurrentVisophone().getmLatestCybenexPage().dryContacts.isEmpty()) {
                //No dry contact, so side buttons are left as they are
                return;
            }

            // Buttons are filled in list order: with two dry contacts they take indices 0 and 1,
            // the alarm button takes 2, and setNbButtons receives 3.
            int index = 0;
            for (Objects.DryContact dryContact : objectsManager.getCurrentVisophone().getmLatestCybenexPage().dryContacts) {
                sideButtonsController.update(dryContact, index);
                ++index;
            }

            //adding the alarm button
            sideButtonsController.update(ALARM_COMMAND, getResources().getString(R.string.alarm),"a", index);
            ++index;
            sideButtonsController.setNbButtons(index);
        } else {
            // Without a current visiophone or its latest page, the side buttons are left
            // untouched.
            Log.d(TAG, ": current visiophone is  null !");
            return;

        }
    }


    @Override
    public void onPause() {
        // Mirrors the registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dropCallReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshPhotoReceiver);
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "loadingDialog.dismiss() failed !", e);
            }
        }
        super.onPause();
    }

    private void dryContactPressed(int index)
    {
        // With a security code enabled, the contact id at that button index is handed to
        // DryContactsSecurityActivity and this screen finishes; otherwise a confirmation dialog
        // runs the command directly.
        if(userManager.getCurrentUser().isSecurityCodeEnabled() == true)
        {
            final Intent sideDryActivity = new Intent(this, DryContactsSecurityActivity.class);
            sideDryActivity.putExtra("EXTRA_DRY_CONTACT_ID",sideButtonsController.getContactId(index));
            startActivity(sideDryActivity);
            finish();
        }
        else {
            showDialogNoCode(index);
        }
    }

    private void showDialogNoCode(int dryContactindex) {
        // Only the positive button goes on to launchDryContactWithoutCode; cancel just logs, and
        // the dialog can also be dismissed.
        AlertDialog.Builder builder = new AlertDialog.Builder(CallActivity.this);

        builder.setCancelable(true);
        builder.setTitle("êtes vous  sur de vouloir  activer ce Contacteur ?");
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    launchDryContactWithoutCode(dryContactindex);
                }
        );

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            Log.d(TAG, "OK: pas okkkkkkkkk");
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void launchDryContactWithoutCode(int index) {

        // The id held at the button index is either ALARM_COMMAND for the alarm button or a dry
        // contact's commandId.
        final String dryContactId = sideButtonsController.getContactId(index);
        if (dryContactId != null) {
            if (!dryContactId.equals(ALARM_COMMAND)) {
                // The dry contact list is fetched fresh and searched by commandId to find the _id
                // that activateDryContact needs; the first match wins.
                MainApplication.getApplication().veltenixAPI.visiophoneService().getDryContacts(vuid, new VeltenixAPI.ResponseCallback<Responses.DryContacts>() {
                    @Override
                    public void onSuccess(Responses.DryContacts object) {
                        Objects.DryContact dryContactToToggle = null;
                        for (Objects.DryContact dryContact : object.dryContacts) {
                            if(dryContact.commandId.equals(dryContactId))
                            {
                                dryContactToToggle = dryContact;
                                break;
                            }
                        }
                        if(dryContactToToggle !=null) {
                            // The outcome is shown to the user as a long toast on the application
                            // context, so it does not depend on this screen still being open.
                            MainApplication.getApplication().veltenixAPI.visiophoneService().activateDryContact(vuid, dryContactToToggle._id, "0000", new VeltenixAPI.SuccessCallback() {
                                @Override
                                public void onSuccess() {
                                    Toast.makeText(getApplicationContext(), "Votre contacteur est activé  !", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    Toast.makeText(getApplicationContext(), "Votre contacteur n'a pas réussi à s'activer !", Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "visiophoneService activateDryContact failed !", error);
                                }
                            });
                        } else {
                            Log.e(TAG, "Can't find which dry contact to activate !");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.e(TAG, "visiophoneService getDryContacts failed !", error);
                    }
                });
            } else {
                // A successful alarm activation gives no feedback; only a failure is logged.
                MainApplication.getApplication().veltenixAPI.visiophoneService().activateAlarm(vuid, "0000", new VeltenixAPI.SuccessCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.e(TAG, "visiophoneService activateAlarm failed !", error);
                    }

                });
            }
        } else {
            Log.e(TAG, "dryContactId (commandId) is null !");
        }
    }

    /**
     * Rejects the pending connection, leaves the current room when one is set, and then
     * disconnects; a disconnect exception is logged and sent to Crashlytics rather than thrown, so
     * callers still reach finish.
     */
    private void closeCybenexConference() {
        VeltenixConnectionService.rejectCurrentConnection();
        String roomName = MainApplication.getApplication().conference.getRoomName();
        if (roomName != null) {
            MainApplication.getApplication().conference.leave(roomName);
        }

        try {
            MainApplication.getApplication().conference.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "Failed to disconnect", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick " + view.getId());
        switch (view.getId()) {
            // Ringing, vibration and the timeout stop at once. The loading dialog stays up until
            // AnswerSessionTask decides whether to open the video screen or end the call.
            case R.id.answer:
                // The connection is accepted before the answer POST; if the POST fails,
                // AnswerSessionTask ends the call through closeCybenexConference.
                VeltenixConnectionService.acceptCurrentConnection();
                releasePlayer();
                handler.removeCallbacks(vibrate);
                handler.removeCallbacks(notificationRunnable);
                MainApplication.getApplication().cybenexConferenceListener.answerCall();

                // Create a dialog with indeterminate progress bar to show
                if (loadingDialog == null) {
                    // Created once and reused if the answer button is pressed again.
                    loadingDialog = DialogUtils.createLoadingDialog(this);
                }

                // Runs on the thread pool executor, so the POST does not wait behind other
                // AsyncTasks on the default serial executor.
                new CallActivity.AnswerSessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, BuildConfig.VeltenixCallManagerUrl + ANSWER_SESSION_URL);

                try {
                    loadingDialog.show();
                } catch (Exception e) {
                    Log.e(TAG, "loadingDialog.show() failed !", e);
                }
                break;

            case R.id.decline:
                closeCybenexConference();
                finish();
                break;


            // Each of the three side button views passes its position to dryContactPressed, which
            // maps it to a SideButtonsController index.
            case R.id.side_button0:
                dryContactPressed(0);
                break;
            case R.id.side_button1:
                dryContactPressed(1);
                break;
            case R.id.side_button2:
                dryContactPressed(2);
                break;
            default:
                //nothing to do

                break;
        }
    }

    /**
     * Ends the call the same way a decline does: reject, leave, disconnect and finish.
     */
    private final BroadcastReceiver dropCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive: DROP_CALL");
            closeCybenexConference();
            finish();
        }
    };

    /**
     * Fetches the current visiophone's home page; when it has a media URL, a cached file with that
     * name is shown at once with Glide, and otherwise GetHomeImageURLTask downloads, shows and
     * stores it.
     */
    private final BroadcastReceiver refreshPhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (objectsManager.getCurrentVisophone() == null) {
                Log.w(TAG, "Skippins refresh photo receiver: visiophone is null");
                return;
            }
            Log.i(TAG, "onReceive: REFRESH_PHOTO");
            MainApplication.getApplication().veltenixAPI.pageService().home(objectsManager.getCurrentVisophone().getVuid(), new VeltenixAPI.ResponseCallback<Responses.Page>() {
                @Override
                public void onSuccess(Responses.Page object) {
                    if (object.mediaUrl != null) {
                        // New version of the image available
                        String[] tmp = object.mediaUrl.split("/");
                        // The file name is the last path segment: a mediaUrl of a/b/c.jpg gives
                        // c.jpg. Trailing empty segments are dropped by split, so a/b/ gives b.
                        mImageName = tmp[tmp.length - 1];
                        File imageFile = FileUtils.getImageFile(mImageName);
                        if (!imageFile.exists()) {
                            new CallActivity.GetHomeImageURLTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    object.mediaUrl);
                        } else {
                            // Glide is bound to the application context here, so the load is not
                            // tied to this activity's lifecycle; the isFinishing check keeps it
                            // from starting on a closing screen.
                            if (!isFinishing() && callImage != null) {
                                Glide.with(getApplicationContext())
                                        .load(imageFile)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(callImage);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.e(TAG, "pageService home failed !", error);
                }
            });
        }
    };

    /**
     * Runs off the main thread and polls photoRefreshed every 100 ms for up to 40 attempts. If no
     * download set the flag in that time, it requests the home page for vuid itself and shows or
     * downloads the image as refreshPhotoReceiver does.
     */
    private class RefreshPhotoThread implements Runnable {
        @Override
        public void run() {
            // Check every 100ms if the images has been refreshed
            int attempt = 0;
            // An interrupt is logged without counting an attempt, so the loop keeps waiting.
            while (!photoRefreshed && attempt < 40) {
                try {
                    Thread.sleep(100);
                    attempt++;
                } catch (InterruptedException e) {
                    Log.e(TAG, "RefreshPhotoThread InterruptedException !", e);
                }
            }

            // Try to get home image manually
            if (attempt >= 40) {
                // Reached only when the poll ran out; if a download set the flag first, the thread
                // simply ends.
                MainApplication.getApplication().veltenixAPI.pageService().home(vuid, new VeltenixAPI.ResponseCallback<Responses.Page>() {
                    @Override
                    public void onSuccess(Responses.Page object) {
                        if (object.mediaUrl != null) {
                            // New version of the image available
                            String[] tmp = object.mediaUrl.split("/");
                            mImageName = tmp[tmp.length - 1];
                            File imageFile = FileUtils.getImageFile(mImageName);
                            if (!imageFile.exists()) {
                                new CallActivity.GetHomeImageURLTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        object.mediaUrl);
                            } else {
                                // The load is bound to this activity, which Glide rejects once it
                                // is destroyed, so isDestroyed is checked as well.
                                if (!isFinishing() && !isDestroyed() && callImage != null) {
                                    Glide.with(CallActivity.this)
                                            .load(imageFile)
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .into(callImage);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.e(TAG, "pageService home failed !", error);
                    }
                });
            }
        }
    }

    /**
     * Download the home page image, show it and store it.
     */

    private class GetHomeImageURLTask extends AsyncTask<String, Void, byte[]> {
        @Override
        protected byte[] doInBackground(String... strings) {
            // Stays null after any exception, which onPostExecute treats as no image at all.
            byte[] bytes = null;

            try {
                URL url = new URL(strings[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");
                conn.connect();

                InputStream in = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Bytes are copied one at a time into memory, so the whole image is held before it
                // is shown or saved.
                for (int result = in.read(); result != -1; result = in.read()) {
                    bos.write(result);
                }

                bytes = bos.toByteArray();

                in.close();

            } catch (Exception e) {
                Log.e(TAG, "Loading home image failed !", e);
            }

            return bytes;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            // An empty or failed download leaves photoRefreshed false, so the poll thread will
            // still fetch the home page once its 4 s run out.
            if (bytes != null && bytes.length != 0) {
                // Setting the flag here stops RefreshPhotoThread from requesting the home page
                // again.
                photoRefreshed = true;

                if (!isFinishing() && !isDestroyed() && callImage != null) {
                    Glide.with(getApplicationContext())
                            .load(bytes)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(callImage);
                }

                // Store the image
                File photoFile = FileUtils.getImageFile(mImageName);
                // mImageName was set by the home page callback just before this task started;
                // createNewFile does nothing if the file already exists, and FileOutputStream then
                // overwrites it.
                try {
                    photoFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(photoFile.getPath());
                    fos.write(bytes);
                    fos.flush();
                    fos.close();

                } catch (IOException e) {
                    Log.e(TAG, "Save image failed !", e);
                }
            }
        }
    }

    /**
     * POSTs userId, deviceId and roomName as JSON and returns the reply's error field. The result
     * stays true, meaning failure, after any I/O or JSON exception or when error is missing or
     * cannot be read as a boolean, so only an explicit false counts as success.
     */
    private class AnswerSessionTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            JSONObject data = new JSONObject();

            JSONObject jsonObject = null;
            boolean error = true;


            try {
                URL url = new URL(strings[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                conn.connect();

                // deviceId carries vuid, which onCreate may have taken from the current visiophone
                // when the intent had none.
                data.put("userId", MainApplication.getApplication().conference.getUserId());
                data.put("deviceId", vuid);
                data.put("roomName", roomToJoin);

                OutputStream outputStream = new BufferedOutputStream(conn.getOutputStream());
                outputStream.write(data.toString().getBytes());
                outputStream.flush();

                // Read response
                InputStream inputStream = new BufferedInputStream(conn.getInputStream());
                // The reply is decoded as UTF-8 and appended one char at a time into a String
                // before parsing.
                Reader in = new InputStreamReader(inputStream, "UTF-8");

                String json = "";
                for (int result = in.read(); result != -1; result = in.read()) {
                    json += (char) result;
                }

                jsonObject = new JSONObject(json);
                Log.e(TAG, data.toString());
                Log.e(TAG, jsonObject.toString());
                try {
                    // A missing or unreadable key leaves error at true.
                    error = jsonObject.getBoolean("error");
                } catch (Exception ignored) {
                    Log.e(TAG, "Error key is not boolean !");
                }

                outputStream.close();
                inputStream.close();

            } catch (IOException | JSONException e) {
                Log.e(TAG, "Can't answer session !", e);
            }

            return error;
        }

        @Override
        protected void onPostExecute(Boolean error) {
            // VideoActivity opens whether notifyAnsweredCall succeeds or fails; it gets
            // mImageName, null if no photo was fetched, and vuid.
            if (!error) {
                MainApplication.getApplication().veltenixAPI.visiophoneService().notifyAnsweredCall(vuid, roomToJoin, isRecordingActive, new VeltenixAPI.SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        // The answer has been registered by the REST API, join video call activity
                        Intent intent = new Intent(CallActivity.this, VideoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("IMAGE_NAME_EXTRA", mImageName);
                        intent.putExtra("VUID", vuid);
                        startActivity(intent);

                        // finish comes after startActivity, so onPause and onDestroy dismiss the
                        // loading dialog and clear the handler after the hand-off has been
                        // started.
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Intent intent = new Intent(CallActivity.this, VideoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("IMAGE_NAME_EXTRA", mImageName);
                        intent.putExtra("VUID", vuid);
                        startActivity(intent);

                        finish();
                    }
                });
            } else {
                Log.e(TAG, "answerSession error: answer session failed");
                // A failed answer ends the call exactly as a decline does.
                closeCybenexConference();
                finish();
            }
        }
    }

    /**
     * Runs only if the 35 s timeout is still pending. An answer, decline, drop or onDestroy first
     * removes or outlives it.
     */
    private final Runnable notificationRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "call local timeout, set notif and finish call activity");
            /* send notification that user has missed one call*/
            NotificationCompat.Builder builder = new NotificationCompat.Builder(CallActivity.this, "fenotekchannel01");
            builder.setSmallIcon(R.drawable.ic_call_missed_white_48dp);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.missed_call));
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setCategory(NotificationCompat.CATEGORY_CALL);


            Intent intent1 = new Intent(CallActivity.this, WelcomeActivity.class);
            // Tapping the notification opens WelcomeActivity; the PendingIntent is marked
            // immutable, as newer Android API levels require a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(CallActivity.this, REQUEST_CODE, intent1, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id, so each new missed call replaces the earlier notification instead of
            // adding another.
            notificationManager.notify(CALL_NOTIFICATION_ID, builder.build());

            // After the notice, the call ends the same way as a decline.
            closeCybenexConference();
            finish();

        }
    };
}
