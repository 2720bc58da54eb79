package com.cybenex.api2

import org.webrtc.MediaStream
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

interface CallSession{
    /**
     * Nullable, so callers must handle there being no local stream.
     */
    fun getLocalVideoStream(): MediaStream?
    fun isInCall(): Boolean


    /**
     * Method to initialize the renderer of the `SurfaceViewRenderer`.
     *
     * @param viewRender   [SurfaceViewRenderer].
     * @param renderEvents a `RendererCommon.RendererEvents` event to execute when the video frame is rendered.
     */
    fun initVideoRenderer(viewRender: SurfaceViewRenderer, renderEvents: RendererCommon.RendererEvents)

    /**
     * Method to start the capture.
     *
     * @see .initVideoRenderer
     * @see .stopCapture
     */
    fun startCapture()

    /**
     * Method to stop the capture.
     *
     * @see .initVideoRenderer
     * @see .startCapture
     */
    fun stopCapture()

    /**
     * The flag chooses which camera feeds the capture: true for front.
     */
    fun switchCaptureCamera(front: Boolean)
}
