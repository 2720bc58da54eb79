/*
 * Holds one peer's state: its id, the wrapped media stream, data streams keyed by label, and the
 * call used to open channels and to close. Streams registered before a handler is set are replayed
 * to it in setHandler, and streams created later are announced as they arrive, so a handler set
 * late still learns of earlier streams. openDataChannel depends on setOriginalCall having stored a
 * call first.
 */
package com.cybenex.api2.wrapper.internal;

import com.cybenex.api2.Call;
import com.cybenex.api2.Signaling;
import com.cybenex.api2.wrapper.DataStream;
import com.cybenex.api2.wrapper.MediaStream;
import com.cybenex.api2.wrapper.PeerStream;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.DataChannel;

public class PeerStreamBase implements PeerStream {

    private PeerStream.Handler handler;

    private String peer_id;
    private MediaStreamBase mediaStream = null;
    private Map<String, DataStream> dataChannels;
    private Call call = null;
    public Signaling signaling;

    public PeerStreamBase(Signaling signaling, String peer_id) {
        this.peer_id = peer_id;
        this.signaling = signaling;
        this.dataChannels = new HashMap<String, DataStream>();
    }

    public void setOriginalCall(Call call) {
        this.call = call;
    }

    public void close() {
        if (this.call != null) this.call.close();
    }

    @Override
    public boolean isLocal() {
        // The peer id "local" marks the local peer; any other id counts as remote.
        return this.peer_id.equals("local");
    }

    @Override
    public boolean hasMedia() {
        return this.mediaStream != null;
    }

    @Override
    public void setHandler(PeerStream.Handler handler) {
        this.handler = handler;
        // A null handler just stops notifications; otherwise the existing media and every existing
        // data stream are reported at once.
        if(handler != null) {
            if(this.mediaStream != null) handler.onMediaStream(this.peer_id, this.mediaStream);
            if(this.dataChannels != null)
                for (Map.Entry<String, DataStream> dataStreamEntry : this.dataChannels.entrySet())
                    handler.onDataStream(this.peer_id, dataStreamEntry.getValue());
        }
    }

    @Override
    public MediaStream getMedia() {
        return this.mediaStream;
    }

    @Override
    public DataStream openDataChannel(String label) {
        // The call starts null and is only set by setOriginalCall; an existing label returns its
        // existing stream.
        this.call.openDataChannel(label);
        return createDataStreamBase(label);
    }

    @Override
    public DataStream getDataChannel(String label) {
        return this.dataChannels.get(label);
    }

    @Override
    public Map<String, DataStream> getDataChannels() {
        return this.dataChannels;
    }

    public void setMedia(org.webrtc.MediaStream mediaStream) {
        if(mediaStream != null) {
            // Each non-null stream gets a new wrapper and a new onMediaStream event, while null
            // clears the media without notifying.
            this.mediaStream = new MediaStreamBase(this, mediaStream);
            if(this.handler != null) this.handler.onMediaStream(this.peer_id, this.mediaStream);
        } else {
            this.mediaStream = null;
        }
    }

    public DataStreamBase createDataStreamBase(String label) {
        return this.createDataStreamBase(label, null);
    }

    public DataStreamBase createDataStreamBase(String label, DataChannel rtcDataChannel) {
        // For an existing label the entry is reused, so only the first creation fires
        // onDataStream, and a later call with a native channel just attaches it.
        DataStreamBase dataStream = (DataStreamBase)this.dataChannels.get(label);
        if(dataStream == null) {
            dataStream = new DataStreamBase(this, label);
            this.dataChannels.put(label, dataStream);
            if(this.handler != null) this.handler.onDataStream(this.peer_id, dataStream);
        }
        if(rtcDataChannel != null) dataStream.setDataChannel(rtcDataChannel);
        return dataStream;
    }

    public void removeDataStream(String label) {
        // Only drops the map entry and does not close the stream.
        this.dataChannels.remove(label);
    }

    public MediaStreamBase getMediaStreamBase() { return this.mediaStream; }

    @Override public String getId() { return this.peer_id; }
}
