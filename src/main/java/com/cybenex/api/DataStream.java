/*
 * Defines a labeled data channel with PENDING, OPEN and CLOSED states, text or byte sends, and a
 * handler told of open, message, close and error events.
 */
package com.cybenex.api;

import java.nio.ByteBuffer;

public interface DataStream {

	public enum Status {
		PENDING,
		OPEN,
		CLOSED
	}

	public String getLabel();

	public Status getStatus();



	public void send(String data) ;
	public void send(ByteBuffer data, boolean isBinary);

	public void close();

	public void setHandler(DataStream.Handler handler);

	public static interface Handler {
		void onOpen(DataStream dataStream);
		void onMessage(DataStream dataStream, ByteBuffer buffer, boolean binary);
		void onClose(DataStream dataStream);
		void onError(DataStream dataStream, String description);
	}
}
