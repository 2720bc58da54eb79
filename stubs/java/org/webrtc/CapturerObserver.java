// Stands for Android WebRTC's org.webrtc.CapturerObserver (plain Java; the native library does not load here).
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
