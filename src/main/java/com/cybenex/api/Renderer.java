/*
 * Builds video SurfaceViews; WebRTC renderers all share one lazily created EGL context, which
 * stays until releaseEglContext clears it.
 */
package com.cybenex.api;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

public class Renderer {

	private static String TAG = "Renderer";
	private static org.webrtc.EglBase eglBase;

	private static SurfaceHolder g_localRenderer;

	private static EglBase getEglBase() {
		if( null == eglBase )
			eglBase = EglBase.create();
		return eglBase;
	}
	/**
	 * Expects a context to exist; clearing the field makes the next getEglBase call create a new
	 * one.
	 */
	public static void releaseEglContext() {
		eglBase.release();
		eglBase = null;
	}
	public static SurfaceView CreateRenderer( ) {
		SurfaceViewRenderer svr=  new org.webrtc.SurfaceViewRenderer(Conference.getInstance().getContext());
		svr.init( getEglBase().getEglBaseContext(), null);
		return svr;
	}
	/**
	 * The signage flag is ignored; this matches the no-argument overload.
	 */
	public static SurfaceView CreateRenderer( boolean isSignageMode ) {
		return CreateRenderer();
	}
	public static SurfaceView CreateLocalRenderer(Context context) {
		SurfaceView svr= new SurfaceView(context);
		g_localRenderer = svr.getHolder();
		return svr;
	}
}
