// Stands for Android WebRTC's org.webrtc.SurfaceTextureHelper (plain Java; no GL texture here).
package org.webrtc;

public class SurfaceTextureHelper {
    /**
     * Starts no thread and makes no texture, unlike the library.
     */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }
}
