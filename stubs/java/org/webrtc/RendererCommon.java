// Stands for Android WebRTC's org.webrtc.RendererCommon (plain Java; the native library does not load here).
package org.webrtc;

public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
