/*
 * Asks the call-manager server to open a session room, then joins that room on the shared
 * conference and opens the video screen. openSessionAndJoin stores the image name, user, device id
 * and fragment, then starts OpenSessionAndJoinTask, which POSTs JSON on a pool thread and returns
 * the room or null. Back on the main thread, a room is joined at once if the conference is
 * connected; otherwise a polling runnable waits for the connection. A null room tears the
 * conference down and runs the failure runnable, which dismisses dialogs and shows a busy message
 * for error code "101".
 */
package com.veltenix.appli.addedbyfenotek;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.cybenex.api2.wrapper.Conference;
import com.veltenix.appli.BuildConfig;
import com.veltenix.appli.VideoActivity;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.fragments.HomeFragment;
import com.veltenix.appli.fragments.ParametersFragment;
import com.veltenix.appli.model.UserObject;
import com.veltenix.appli.service.ClosingManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenSessionManager {

    private final static String TAG = OpenSessionManager.class.getSimpleName();

    /**
     * Appended to BuildConfig.VeltenixCallManagerUrl to form the POST target.
     */
    private final static String OPEN_SESSION_URL = "/session/open";
    private HomeFragment homeFragment;
    private ParametersFragment paramFragment;
    /**
     * These fields are static, so every instance and the static task share them, and each
     * openSessionAndJoin call overwrites the previous values.
     */
    private static String vuid;
    private static String mImageName;

    /**
     * openSessionAndJoin always sets this to true; when it is true and the user has an id, that id
     * is sent instead of the conference's id.
     */
    private static boolean forMonitoring = true;
    private static UserObject userObject;
    /**
     * Both runnables are inner classes and reach the fragments of the instance that created them;
     * because the constructor replaces them, the task's callbacks act on the most recently
     * constructed manager.
     */
    private static WaitUntilConferenceIsConnectedThenJoin mWaitUntilConferenceIsConnectedThenJoin;
    private static OpenSessionFailedRunnable mOpenSessionFailedRunnable;
    /**
     * Server error code read from a failed response; "101" makes the failure runnable show the
     * busy message.
     */
    private static String errorCode;

    public OpenSessionManager() {
        mWaitUntilConferenceIsConnectedThenJoin = new WaitUntilConferenceIsConnectedThenJoin();
        mOpenSessionFailedRunnable = new OpenSessionFailedRunnable();
    }

    /**
     * The image name and device id stored here are later put into the VideoActivity intent; the
     * thread pool executor lets this request run alongside other AsyncTasks instead of queuing
     * behind them on the serial executor.
     */
    public void openSessionAndJoin(String imageName, HomeFragment homeFragment, UserObject user, String vuid) {
        this.homeFragment = homeFragment;
        mImageName = imageName;
        userObject = user;
        forMonitoring = true;
        OpenSessionManager.vuid = vuid;
        new OpenSessionAndJoinTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, BuildConfig.VeltenixCallManagerUrl + OPEN_SESSION_URL);
    }

    /**
     * Returns the room name from the server response, or null on any network, JSON or
     * server-reported failure; onPostExecute then chooses between join and teardown on the main
     * thread.
     */
    private static class OpenSessionAndJoinTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            HttpURLConnection urlConnection = null;
            String roomName = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;

            // Reset before each request so that a code left by an earlier attempt cannot trigger
            // the busy message; it becomes "101" only if this response carries that code.
            errorCode = "sss";

            try {
                urlConnection = (HttpURLConnection) (new URL(url[0])).openConnection();
                // Allows 5 s to connect and 10 s per read; a timeout is an IOException and leaves
                // roomName null.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches (false);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                urlConnection.connect();

                // The body holds deviceId, userId and monitoring; userId comes from the user
                // object when it has an id, otherwise from the conference.
                JSONObject requestJson = new JSONObject();
                requestJson.put("deviceId", vuid);

                // Only when called from monitoring
                if (forMonitoring && userObject != null && userObject.getUserID() != null)
                    requestJson.put("userId", userObject.getUserID());
                else
                    requestJson.put("userId", MainApplication.getApplication().conference.getUserId());



                // Sent as true whatever forMonitoring holds.
                requestJson.put("monitoring", true);

                outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                outputStream.write(requestJson.toString().getBytes());
                outputStream.flush();

                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
                StringBuilder strBuilder = new StringBuilder();
                // Reads the whole body one char at a time until read returns -1 at end of stream.
                for (int result = streamReader.read(); result != -1; result = streamReader.read()) {
                    strBuilder.append((char) result);
                }

                JSONObject resultJson = new JSONObject(strBuilder.toString());
                Log.i(TAG, requestJson.toString());
                Log.i(TAG, resultJson.toString());
                try {
                    // A body like {"error":false,"data":{"room":"r1"}} yields "r1". If "error" is
                    // an object, such as {"error":{"code":"101"}}, getBoolean throws and the catch
                    // stores "101" in errorCode; "error":true yields neither a room nor a code.
                    if (!resultJson.getBoolean("error")) {
                        roomName = resultJson.getJSONObject("data").getString("room");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error parsing json result !");
                    try {
                        errorCode = resultJson.getJSONObject("error").getString("code");
                    } catch (Exception e2) {
                        Log.e(TAG, "Error parsing json result !");
                    }

                }

                outputStream.close();
                inputStream.close();
            } catch (IOException | JSONException e) {
                Log.e(TAG, "Can't open session !", e);
            }

            return roomName;
        }

        @Override
        protected void onPostExecute(String roomName) {
            // A room means the session opened: join it now if the conference is connected,
            // otherwise hand it to the polling runnable on a new thread so the main thread is not
            // blocked.
            if (roomName != null) {
                if (MainApplication.getApplication().conference.getStatus() == Conference.Status.CONNECTED) {
                    MainApplication.getApplication().conference.join(roomName);
                    Intent intent = new Intent(MainApplication.getApplication().getApplicationContext(),
                            VideoActivity.class);
                    // Needed because the activity is started from the application context, not
                    // from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("IMAGE_NAME_EXTRA", mImageName);
                    intent.putExtra("VUID", vuid);
                    MainApplication.getApplication().getApplicationContext().startActivity(intent);
                } else {
                    mWaitUntilConferenceIsConnectedThenJoin.setRoomName(roomName);
                    new Thread(mWaitUntilConferenceIsConnectedThenJoin).start();
                }
            } else {
                // Leaves any current room and disconnects before updating the fragments; a
                // disconnect exception is logged and sent to Crashlytics so the fragment update
                // still runs.
                Log.e(TAG, "startMonitoring error: start monitoring failed");
                String roomTemp = MainApplication.getApplication().conference.getRoomName();
                if (roomTemp != null) {
                    MainApplication.getApplication().conference.leave(roomTemp);
                }
                try {
                    MainApplication.getApplication().conference.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to disconnect", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                mOpenSessionFailedRunnable.run();
            }
        }
    }

    /**
     * Polls the conference status on a background thread and joins the stored room once it is
     * connected; setRoomName must be called before the thread starts.
     */
    private class WaitUntilConferenceIsConnectedThenJoin implements Runnable {

        private String roomName;

        void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        @Override
        public void run() {
            int state = 0;
            // 1500 checks 10 ms apart give up after roughly 15 s; an interrupt is logged and
            // polling continues.
            for (int i = 0; i < 1500; i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.e(TAG, "waitUntilConferenceIsConnectedThenJoin", e);
                }
                if (MainApplication.getApplication().conference.getStatus() == Conference.Status.CONNECTED) {
                    // Marks success so the code after the loop can tell it apart from a timeout,
                    // where state stays 0.
                    state = 1510;
                    break;
                }
            }

            if (state == 1510) {
                MainApplication.getApplication().conference.join(roomName);
                Intent intent = new Intent(MainApplication.getApplication().getApplicationContext(),
                        VideoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("IMAGE_NAME_EXTRA", mImageName);
                intent.putExtra("VUID", vuid);
                MainApplication.getApplication().getApplicationContext().startActivity(intent);
            } else {
                Log.e(TAG, "startMonitoring error: start monitoring failed");

                // On timeout the device id is handed to ClosingManager before closeSession, then
                // any open dialogs are dismissed; no busy message is shown on this path.
                ClosingManager.vuid = vuid;
                ClosingManager.get().closeSession();

                if (homeFragment != null)
                    homeFragment.dismissAlertDialog();
                if (paramFragment != null)
                    paramFragment.dismissAlertDialog();
            }
        }
    }

    private class OpenSessionFailedRunnable implements Runnable {

        @Override
        public void run() {

            if (homeFragment != null) {
                homeFragment.dismissAlertDialog();
                // errorCode keeps its reset value unless the server sent a code, so only a "101"
                // response shows the busy message.
                if(errorCode.equalsIgnoreCase("101")){
                    homeFragment.hiIsBusyMessage();
                }
            }
            if (paramFragment != null){
                paramFragment.dismissAlertDialog();
                if(errorCode.equalsIgnoreCase("101")){
                    paramFragment.hiIsBusyMessage();
                }
            }
        }
    }
}
