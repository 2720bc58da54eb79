// Stands for Android WebRTC's org.webrtc.VideoTrack (plain Java): hands each frame of its source to its sinks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private volatile VideoFrame lastFrame;

    VideoTrack(String id) {
        super(id);
    }

    /** A new sink gets the last frame at once, as a live track would give it the next one. */
    public void addSink(VideoSink sink) {
        // Takes a null sink, unlike the library, which throws IllegalArgumentException.
        if (sinks.contains(sink)) return;
        sinks.add(sink);
        VideoFrame frame = lastFrame;
        if (frame != null && enabled()) sink.onFrame(frame);
    }

    void deliver(VideoFrame frame) {
        lastFrame = frame;
        if (!enabled()) return;
        for (VideoSink sink : sinks) sink.onFrame(frame);
    }
}
