// Stands for Android WebRTC's org.webrtc.DataChannel: opens when its peer connection is negotiated; nothing travels.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        /**
         * WebRTC's Init also carries fields such as maxRetransmits, negotiated and id.
         */
        public boolean ordered = true;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    /**
     * WebRTC's Observer also has onBufferedAmountChange, absent here.
     */
    public interface Observer {
        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSED }

    private final String label;
    private volatile State state = State.CONNECTING;
    private Observer observer;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public boolean send(Buffer buffer) {
        return state == State.OPEN;
    }

    public void close() {
        setState(State.CLOSED);
    }

    void open() {
        if (state == State.CONNECTING) setState(State.OPEN);
    }

    private void setState(State newState) {
        if (state == newState) return;
        state = newState;
        if (observer != null) observer.onStateChange();
    }
}
