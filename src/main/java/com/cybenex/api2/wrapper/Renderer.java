/*
 * Creates SurfaceViewRenderer views for video, all sharing one EGL context that is created lazily
 * on first use.
 */
package com.cybenex.api2.wrapper;

import android.content.Context;
import android.view.SurfaceView;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

public class Renderer {
    private static String TAG = "Renderer";
    private static EglBase eglBase = null;

    private static EglBase getEglBase() {
        if(eglBase == null) eglBase = EglBase.create();
        return eglBase;
    }

    /**
     * Needs a renderer to have been created first, since eglBase is null otherwise; afterwards the
     * next CreateRenderer builds a new context.
     */
    public static void releaseEglContext() {
        eglBase.release();
        eglBase = null;
    }

    public static SurfaceView CreateRenderer() {
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(Conference.getInstance().getContext());
        renderer.init(getEglBase().getEglBaseContext(), null);
        return renderer;
    }

    /**
     * The isLocal flag is ignored, so local and remote renderers are built the same way.
     */
    public static SurfaceView CreateRenderer(boolean isLocal) {
        return Renderer.CreateRenderer();
    }

    public static SurfaceViewRenderer CreateLocalRenderer(Context context) {
        return new SurfaceViewRenderer(context);
    }
}
