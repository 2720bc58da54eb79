// Stands for Android WebRTC's org.webrtc.SurfaceViewRenderer: a SurfaceView that draws a plain black frame once video arrives.
package org.webrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents events;
    private boolean initialized;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
        initialized = true;
    }

    public void release() {
        initialized = false;
        events = null;
        frameWidth = frameHeight = 0;
        postInvalidate();
    }

    public void setEnableHardwareScaler(boolean enabled) {}

    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized) return;
        int width = frame.getBuffer().getWidth();
        int height = frame.getBuffer().getHeight();
        boolean first = frameWidth == 0;
        if (width != frameWidth || height != frameHeight || frame.getRotation() != frameRotation) {
            frameWidth = width;
            frameHeight = height;
            frameRotation = frame.getRotation();
            if (events != null) events.onFrameResolutionChanged(width, height, frameRotation);
            postInvalidate();
        }
        if (first && events != null) events.onFirstFrameRendered();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints the whole view black once a frame has come and never the frame's pixels, whereas
        // the library renders each frame through EGL.
        if (frameWidth > 0) canvas.drawColor(Color.BLACK);
    }
}
