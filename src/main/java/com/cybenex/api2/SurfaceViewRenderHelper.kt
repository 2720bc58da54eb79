/*
 * Holds at most one SurfaceViewRenderer bound to the given EGL context; replacing it releases the
 * old renderer, then configures and initialises the new one.
 */
package com.cybenex.api2

import org.webrtc.EglBase
import org.webrtc.SurfaceViewRenderer

class SurfaceViewRenderHelper(private val eglContext: EglBase.Context) {
    private var viewRender: SurfaceViewRenderer? = null

    private fun setViewRender(viewRender: SurfaceViewRenderer?) {
        // Passing the renderer already held does nothing, so it is not released or initialised
        // twice.
        if (viewRender != this.viewRender) {
            if (this.viewRender != null) {
                this.viewRender!!.release()
            }
            this.viewRender = viewRender
            if (this.viewRender != null) {
                this.viewRender!!.setEnableHardwareScaler(true)
                this.viewRender!!.setZOrderMediaOverlay(true)
                this.viewRender!!.setEnableHardwareScaler(true)
                // A null renderer-events argument registers no frame callbacks.
                this.viewRender!!.init(eglContext, null)
            }
        }
    }
}
