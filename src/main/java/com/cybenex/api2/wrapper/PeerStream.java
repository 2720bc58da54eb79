/*
 * Describes one peer's streams, meaning an optional media stream and data channels keyed by label,
 * with a handler told when media or data streams become available.
 */
package com.cybenex.api2.wrapper;

import java.util.Map;

public interface PeerStream {

    interface Handler {
        void onMediaStream(String peer_id, MediaStream media);
        void onDataStream(String peer_id, DataStream dataChannel);
    }

    boolean isLocal();

    boolean hasMedia(); // When Receiving the onMediaStream, hasMedia cannot be false

    void setHandler(PeerStream.Handler handler);

    String getId();
    MediaStream getMedia();

    DataStream openDataChannel(String label);
    DataStream getDataChannel(String label);
    Map<String, DataStream> getDataChannels();
}
