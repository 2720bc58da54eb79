// Stands for Android WebRTC's org.webrtc.Camera2Enumerator: this host has no camera, so Camera2 is not supported.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator extends Camera1Enumerator {
    public Camera2Enumerator(Context context) {
        super(true);
    }

    public static boolean isSupported(Context context) {
        return false;
    }
}
