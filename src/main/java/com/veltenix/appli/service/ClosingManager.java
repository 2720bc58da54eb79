/*
 * Ends the current telecom call, asks the call-manager server to close the session, and then
 * leaves and disconnects the application's conference. closeSession and the broadcast receiver for
 * the finish-conference action both start the same background POST to the configured call manager
 * URL plus the close path. The request carries the static vuid as deviceId when it is set, and the
 * task's onPostExecute tears down the conference whatever the server answered.
 */
package com.veltenix.appli.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.veltenix.appli.BuildConfig;
import com.veltenix.appli.VideoActivity;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ClosingManager {

    private static final String TAG = ClosingManager.class.getSimpleName();
    public static ClosingManager instance;
    public static final String CLOSE_SESSION_URL = "/session/close";
    public static final String closing_conference_Intent="com.veltenix.appli.finish.conference";

    @Inject
    VeltenixObjectsManager objectsManager;
    public static String vuid = null;

    /**
     * Lazily creates the shared instance on the first call and returns that same object on every
     * later call.
     */
    public static ClosingManager get() {
        if (instance == null)
            instance = new ClosingManager();
        return instance;
    }

    /**
     * The telecom connection is always ended first; the server close request is only sent while
     * VideoActivity reports itself active.
     */
    public void closeSession() {
        VeltenixConnectionService.endCurrentConnection();

        if(VideoActivity.active){
            new CloseSessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, BuildConfig.VeltenixCallManagerUrl + CLOSE_SESSION_URL);
        }
        Log.i(TAG, "onTaskRemoved");
    }

    public void ClosingManager() {}

    private IntentFilter mFinishIntentFilter = new IntentFilter(closing_conference_Intent);
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent ) {
            new CloseSessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, BuildConfig.VeltenixCallManagerUrl + ClosingManager.CLOSE_SESSION_URL);
        }
    };


    public static class CloseSessionTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            // Starts as true so that any failure before a boolean "error" is read, such as a
            // timeout or a non-JSON body, is reported as an error.
            boolean error = true;
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(strings[0]).openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                urlConnection.connect();

                JSONObject jsonObject = new JSONObject();
                // With vuid unset the body is just {}, sent without a deviceId.
                if(vuid != null) {
                    Log.d(TAG, "device id = : " + vuid );
                    jsonObject.put("deviceId", vuid);
                }else
                {
                    Log.d(TAG, "device id is nill: " );
                    Log.d(TAG, "device id = nill: " );
                }
                try (OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream())) {
                    os.write(jsonObject.toString().getBytes());
                    os.flush();
                    Log.d(TAG, "ici: " );
                    try (BufferedInputStream is = new BufferedInputStream(urlConnection.getInputStream())) {
                        Reader reader = new InputStreamReader(is, "UTF-8");
                        StringBuilder builder = new StringBuilder();
                        // Reads one char at a time until -1 marks the end of the stream,
                        // collecting the whole body before it is parsed.
                        for (int i = reader.read(); i != -1; i = reader.read()) {
                            builder.append((char) i);
                        }
                        JSONObject response = new JSONObject(builder.toString());
                        Log.i(TAG, jsonObject.toString());
                        Log.i(TAG, response.toString());
                        // For example {"error":false} yields false, while a missing key or a value
                        // such as "no" makes getBoolean throw, which is logged here and leaves
                        // error as true.
                        try {
                            error = response.getBoolean("error");
                        } catch (Exception e) {
                            Log.e(TAG, "Error key is not boolean !");
                        }
                    }
                }

            } catch (IOException | JSONException e) {
                Log.e(TAG, "Can't close session !", e);
            }
            return error;
        }

        @Override
        protected void onPostExecute(Boolean error) {
            if (MainApplication.getApplication().conference != null) {
                MainApplication.getApplication().conference.leave(MainApplication.getApplication().conference.getRoomName());
                try {
                    MainApplication.getApplication().conference.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to disconnect", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

}
