/*
 * Records whether the main activity is up as a boolean in a private SharedPreferences file, and
 * reads it back, clearing a pending notification when the flag is set.
 */
package com.veltenix.appli.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ActivityUtils {

    public static void setActivityUp(Context context, boolean isUp) {
        Log.i(TAG, "setActivityUp: " + isUp);
        if (context == null) {
            return;
        }
        // commit writes synchronously, so an isMainActivityRunning call made right after sees the
        // new value.
        final SharedPreferences sharedPref = context.getSharedPreferences(IS_MAIN_ACTIVITY_RUNNING, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(ACTIVE, isUp);
        editor.commit();
    }

    public static boolean isMainActivityRunning(Context context) {
        // Defaults to false when the flag has never been written.
        final boolean isRunning = context
                .getSharedPreferences(IS_MAIN_ACTIVITY_RUNNING, Context.MODE_PRIVATE)
                .getBoolean(ACTIVE, false);
        Log.i(TAG, "isMainActivityRunning: " + isRunning);
        if (isRunning) {
            // Remove pending notification.
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification with id 765894 only when the flag is true.
            notificationManager.cancel(765894);
        }
        return isRunning;
    }

    private static final String TAG = ActivityUtils.class.getSimpleName();
    private static final String IS_MAIN_ACTIVITY_RUNNING = "IS_MAIN_ACTIVITY_RUNNING";
    private static final String ACTIVE = "active";

}
