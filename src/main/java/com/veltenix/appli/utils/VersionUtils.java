package com.veltenix.appli.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class VersionUtils {

    private static final String TAG = VersionUtils.class.getSimpleName();

    /**
     * The installed app's package info, or null when it cannot be read.
     */
    public static PackageInfo getCurrentAppVersion(Context context) {
        if (context == null) return null;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getCurrentAppVersion", e);
            return null;
        }
    }
}
