/*
 * Adds window flags so the given activity window shows over the lock screen, dismisses the
 * keyguard, turns the screen on and keeps it on while visible.
 */
package com.veltenix.appli.utils;

import android.view.Window;
import android.view.WindowManager;

public class WakeLockUtils {

    public static void setWakeLockActivity(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
