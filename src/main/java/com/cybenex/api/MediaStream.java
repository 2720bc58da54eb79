/*
 * Describes one peer's audio and video stream: track presence, mute state and local muting, a
 * SurfaceView that displays it, and video size and ratio.
 */
package com.cybenex.api;

import android.view.SurfaceView;

public interface MediaStream {

	/**
	 * Each callback carries the peer id and stream, so one handler can tell streams apart.
	 */
	interface Handler {
		void onVideoReady(String peerId, MediaStream stream);

		void onVideoMutedRemotely(String peerId, MediaStream stream, boolean muted);

		void onVideoRatioChange(String peerId, MediaStream stream, float ratio);
		void onVideoSizeChange(String peerId, MediaStream stream, int width, int height);
	}

	public void setHandler(MediaStream.Handler handler);


	public String getPeerId();

	public boolean hasAudio();
	public boolean hasVideo();

	public boolean isAudioMute();
	public boolean isVideoMute();

	public SurfaceView getRender();

	public float getVideoRatio();

	public int getVideoWidth();
	public int getVideoHeight();

	public void muteAudio(boolean mute);
	public void muteVideo(boolean mute);
}
