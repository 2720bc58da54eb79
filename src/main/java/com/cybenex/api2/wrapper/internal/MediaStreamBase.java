/*
 * Wraps a peer's WebRTC MediaStream as the wrapper's MediaStream. The constructor registers this
 * object as a sink on the first video track, so every frame passes through onFrame. onFrame
 * records the upright size, tells the Handler on size changes and on the first frame, then hands
 * the frame to the SurfaceViewRenderer if getRender has created one. Mute only toggles the tracks'
 * enabled flag and remembers the choice. Whether the renderer is the local or remote kind comes
 * from the owning PeerStreamBase.
 */
package com.cybenex.api2.wrapper.internal;

import android.view.SurfaceView;

import com.cybenex.api2.wrapper.MediaStream;
import com.cybenex.api2.wrapper.Renderer;

import org.webrtc.AudioTrack;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * A peer's WebRTC stream. Its video passes through this sink, which tells the handler the video
 * size and readiness, to a renderer made on first use.
 */
public class MediaStreamBase implements MediaStream, VideoSink {

    private final PeerStreamBase peerStream;
    private final org.webrtc.MediaStream stream;
    private volatile Handler handler;
    private volatile SurfaceViewRenderer render;
    private int width;
    private int height;
    private boolean ready;
    private boolean audioMuted;
    private boolean videoMuted;

    public MediaStreamBase(PeerStreamBase peerStream, org.webrtc.MediaStream stream) {
        this.peerStream = peerStream;
        this.stream = stream;
        // Only the first video track feeds the sink; a stream without video never gets frames and
        // so never becomes ready.
        if (hasVideo()) stream.videoTracks.get(0).addSink(this);
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
        // Like PeerStreamBase, a late handler is told what already happened.
        if (handler != null && ready) {
            handler.onVideoSizeChange(getPeerId(), this, width, height);
            handler.onVideoRatioChange(getPeerId(), this, getVideoRatio());
            handler.onVideoReady(getPeerId(), this);
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // A rotation of 90 or 270 swaps the sides: a 640x480 buffer at rotation 90 is reported as
        // 480x640, ratio 0.75.
        boolean turned = frame.getRotation() % 180 != 0;
        int w = turned ? frame.getBuffer().getHeight() : frame.getBuffer().getWidth();
        int h = turned ? frame.getBuffer().getWidth() : frame.getBuffer().getHeight();
        Handler handler = this.handler;
        // width and height start at 0, so the first frame always reports a size change.
        if (w != width || h != height) {
            width = w;
            height = h;
            if (handler != null) {
                handler.onVideoSizeChange(getPeerId(), this, w, h);
                handler.onVideoRatioChange(getPeerId(), this, getVideoRatio());
            }
        }
        // onVideoReady fires once per stream, after the first frame's size callbacks.
        if (!ready) {
            ready = true;
            if (handler != null) handler.onVideoReady(getPeerId(), this);
        }
        SurfaceViewRenderer render = this.render;
        // Frames that arrive before getRender is called still update size and readiness but are
        // not drawn.
        if (render != null) render.onFrame(frame);
    }

    @Override
    public void muteVideo(boolean muted) {
        videoMuted = muted;
        // Applies to every video track; muting disables the tracks instead of removing them.
        for (VideoTrack track : stream.videoTracks) track.setEnabled(!muted);
    }

    @Override
    public void muteAudio(boolean muted) {
        audioMuted = muted;
        for (AudioTrack track : stream.audioTracks) track.setEnabled(!muted);
    }

    @Override
    public String getPeerId() {
        return peerStream.getId();
    }

    @Override
    public int getVideoWidth() {
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }

    @Override
    public float getVideoRatio() {
        // Returns 0 before any frame to avoid dividing by zero; e.g. 1280x720 gives about 1.78.
        return height == 0 ? 0f : (float) width / height;
    }

    @Override
    public SurfaceView getRender() {
        // Created once on first call; the cast requires CreateRenderer to return a
        // SurfaceViewRenderer.
        if (render == null) render = (SurfaceViewRenderer) Renderer.CreateRenderer(peerStream.isLocal());
        return render;
    }

    @Override
    public boolean isAudioMute() {
        return audioMuted;
    }

    @Override
    public boolean isVideoMute() {
        return videoMuted;
    }

    @Override
    public boolean hasVideo() {
        return !stream.videoTracks.isEmpty();
    }

    @Override
    public boolean hasAudio() {
        return !stream.audioTracks.isEmpty();
    }
}
