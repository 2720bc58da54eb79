// Stands for Android WebRTC's org.webrtc.AudioSource (plain Java; the native library does not load here).
package org.webrtc;

public class AudioSource {
    AudioSource() {}
}
