/*
 * Wraps a WebRTC DataChannel as a labelled DataStream of a PeerStreamBase. It maps the channel's
 * states to PENDING, OPEN and CLOSED and forwards messages to an optional Handler. The stream may
 * exist before its channel; setDataChannel attaches one later. setStatus fires onOpen or onClose
 * only on real transitions, and setHandler replays onOpen for a handler set after opening.
 */
package com.cybenex.api2.wrapper.internal;

import com.cybenex.api2.wrapper.DataStream;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.webrtc.DataChannel;

/**
 * A labelled data channel of a peer. It is PENDING until its WebRTC channel opens.
 */
public class DataStreamBase implements DataStream, DataChannel.Observer {

    private final PeerStreamBase peerStream;
    private final String label;
    private DataChannel dataChannel;
    private volatile Handler handler;
    private volatile Status status = Status.PENDING;

    public DataStreamBase(PeerStreamBase peerStream, String label) {
        this.peerStream = peerStream;
        this.label = label;
    }

    public void setDataChannel(DataChannel dataChannel) {
        this.dataChannel = dataChannel;
        dataChannel.registerObserver(this);
        // Reads the state at once, so a channel that is already open counts as OPEN without
        // waiting for its next state change.
        onStateChange();
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
        if (handler != null && status == Status.OPEN) handler.onOpen(this);
    }

    @Override
    public void send(String message) {
        // Text goes out as UTF-8 bytes flagged as non-binary.
        send(ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)), false);
    }

    @Override
    public void send(ByteBuffer buffer, boolean binary) {
        // Never throws for a missing channel: no channel or a refused buffer turns into onError,
        // and without a handler the failure is silent.
        boolean sent = dataChannel != null && dataChannel.send(new DataChannel.Buffer(buffer, binary));
        Handler handler = this.handler;
        if (!sent && handler != null) handler.onError(this, "Data channel " + label + " is not open");
    }

    @Override
    public void close() {
        // The peer forgets the stream before the channel closes; the CLOSED status then fires
        // onClose once, and a repeated close changes nothing.
        peerStream.removeDataStream(label);
        if (dataChannel != null) dataChannel.close();
        setStatus(Status.CLOSED);
    }

    @Override
    public void onStateChange() {
        DataChannel.State state = dataChannel.state();
        // CONNECTING and CLOSING both map to PENDING, which has no callback.
        setStatus(state == DataChannel.State.OPEN ? Status.OPEN
                : state == DataChannel.State.CLOSED ? Status.CLOSED : Status.PENDING);
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        Handler handler = this.handler;
        if (handler != null) handler.onMessage(this, buffer.data, buffer.binary);
    }

    private void setStatus(Status newStatus) {
        // A repeated status fires nothing, so each open or close is reported at most once per
        // transition.
        if (status == newStatus) return;
        status = newStatus;
        Handler handler = this.handler;
        if (handler == null) return;
        if (newStatus == Status.OPEN) handler.onOpen(this);
        else if (newStatus == Status.CLOSED) handler.onClose(this);
    }
}
