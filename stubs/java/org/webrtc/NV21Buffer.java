// Stands for Android WebRTC's org.webrtc.NV21Buffer (plain Java): converts to I420 in Java.
package org.webrtc;

import java.nio.ByteBuffer;

public class NV21Buffer implements VideoFrame.Buffer {
    private final byte[] data;
    private final int width;
    private final int height;
    private final Runnable releaseCallback;

    public NV21Buffer(byte[] data, int width, int height, Runnable releaseCallback) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.releaseCallback = releaseCallback;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void release() {
        // Runs the callback on every call; WebRTC's NV21Buffer counts retains and runs it only
        // when the count reaches zero.
        if (releaseCallback != null) releaseCallback.run();
    }

    /** The interleaved V/U plane (even sizes) is split into the U and V planes. */
    @Override
    public VideoFrame.I420Buffer toI420() {
        int ySize = width * height;
        int chromaWidth = width / 2;
        int chromaSize = chromaWidth * (height / 2);
        ByteBuffer y = ByteBuffer.allocateDirect(ySize).put(data, 0, ySize);
        ByteBuffer u = ByteBuffer.allocateDirect(chromaSize);
        ByteBuffer v = ByteBuffer.allocateDirect(chromaSize);
        for (int i = 0; i < chromaSize; i++) {
            v.put(i, data[ySize + 2 * i]);
            u.put(i, data[ySize + 2 * i + 1]);
        }
        y.rewind();
        return new VideoFrame.I420Buffer() {
            public ByteBuffer getDataY() { return y; }
            public ByteBuffer getDataU() { return u; }
            public ByteBuffer getDataV() { return v; }
            public int getStrideY() { return width; }
            public int getStrideU() { return chromaWidth; }
            public int getStrideV() { return chromaWidth; }
            public int getWidth() { return width; }
            public int getHeight() { return height; }
            public VideoFrame.I420Buffer toI420() { return this; }
            // A no-op here; WebRTC's I420 buffers are reference counted and free their memory on
            // the last release.
            public void release() {}
        };
    }
}
