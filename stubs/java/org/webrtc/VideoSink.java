// Stands for Android WebRTC's org.webrtc.VideoSink (plain Java; the native library does not load here).
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
