// Stands for Android WebRTC's org.webrtc.CameraVideoCapturer (plain Java; the native library does not load here).
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /**
     * Empty here; WebRTC's declares camera event callbacks.
     */
    interface CameraEventsHandler {}

    interface CameraSwitchHandler {}

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName);
}
