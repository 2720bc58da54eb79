/*
 * Represents a local or remote peer with optional media and data channels keyed by label; its
 * handler hears of new media or data streams.
 */
package com.cybenex.api;

import java.util.Map;

public interface PeerStream {


	public String getId();
	public boolean isLocal();

	public boolean hasMedia();
	public MediaStream getMedia();

	public Map<String, DataStream> getDataChannels();
	public DataStream getDataChannel(String label);

	public DataStream openDataChannel(String label);

	public void setHandler(PeerStream.Handler handler);

	public static interface Handler {
		void onMediaStream(String peerId, MediaStream stream);
		void onDataStream(String peerId, DataStream dataStream);
	}
}
