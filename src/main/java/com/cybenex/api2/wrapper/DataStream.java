package com.cybenex.api2.wrapper;

import java.nio.ByteBuffer;

public interface DataStream {

    /**
     * DataStream state
     *  PENDING = wait for the other peer to be ready
     *  OPEN = open to communication
     *  CLOSED = closed on one side or another
     */
    enum Status {PENDING, OPEN, CLOSED}

    interface Handler {

        void onOpen(DataStream dataStream);

        void onClose(DataStream dataStream);

        void onError(DataStream dataStream, String message);

        /**
         * binary tells whether the buffer arrived as binary data or as text.
         */
        void onMessage(DataStream dataStream, ByteBuffer buffer, boolean binary);
    }

    Status getStatus();

    String getLabel();

    void setHandler(Handler handler);

    void send(String message);

    /**
     * binary marks the payload as binary rather than text for the receiving side.
     */
    void send(ByteBuffer buffer, boolean binary);

    void close();
}
