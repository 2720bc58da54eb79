// Stands for Android WebRTC's org.webrtc.AudioTrack (plain Java; the native library does not load here).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
