// Stands for Android WebRTC's org.webrtc.SdpObserver (plain Java; the native library does not load here).
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
