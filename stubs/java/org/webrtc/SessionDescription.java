// Stands for Android WebRTC's org.webrtc.SessionDescription (plain Java; the native library does not load here).
package org.webrtc;

public class SessionDescription {
    /**
     * No PRANSWER here, unlike the library's Type.
     */
    public enum Type { OFFER, ANSWER }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
