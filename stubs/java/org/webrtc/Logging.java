// Stands for Android WebRTC's org.webrtc.Logging (plain Java; the native log is absent here).
package org.webrtc;

public class Logging {
    /**
     * WebRTC also has other severities.
     */
    public enum Severity { LS_WARNING }

    public static void enableLogToDebugOutput(Severity severity) {}
}
