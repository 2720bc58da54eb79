package com.cybenex.api2.wrapper;

import android.view.SurfaceView;

/**
 * One peer's audio/video stream. Events reach the Handler given to setHandler, tagged with the
 * owning peer id.
 */
public interface MediaStream {

    // Implemented by user

    /**
     * Video handler are Java Interface that you need to implement in order to listen to
     * video media changes.
     * If the remote peer mutes or unmutes the video, you get the event onVideoMutedRemotely.
     * When the video size is available, you get the event onVideoSizeChange with the video
     * width and height.
     * When the video ratio changes, you get the event onVideoRatioChange.
     */
    interface Handler {

        // Size event, happens when the size of the video stream is available
        // or if the video size changes
        void onVideoSizeChange(String peer_id, MediaStream mediaStream, int width, int height);

        // Ratio event, happens when the ratio of the video width divided by the height is changing
        void onVideoRatioChange(String peer_id, MediaStream mediaStream, float ratio);

        // Mute event, happens when the remote peer mutes or unmutes its video
        // onVideoMutedRemotely with false means video resumed
        // onVideoMutedRemotely with true means video muted
        void onVideoMutedRemotely(String peer_id, MediaStream mediaStream, boolean remotelyMuted);

        // Ready event, happens when the video of the peer is ready to be rendered
        void onVideoReady(String peer_id, MediaStream mediaStream);
    }

    // Setup the handlers
    void setHandler(Handler handler);

    // Provided by Cybenex API

    // Mute and Unmute video
    void muteVideo(boolean muted);

    // Mute and Unmute audio
    void muteAudio(boolean muted);

    // Get video ownership
    String getPeerId();

    // Get render object width
    int getVideoWidth();

    // Get render object height
    int getVideoHeight();

    // Get Video ratio
    float getVideoRatio();

    // Get render object
    SurfaceView getRender();

    // Get audio and video mute state
    boolean isAudioMute();

    /**
     * Video counterpart of isAudioMute; this reflects the mute state, not whether a video track
     * exists.
     */
    boolean isVideoMute();

    /**
     * hasVideo and hasAudio report which kinds of media the stream carries, independent of mute
     * state.
     */
    boolean hasVideo();

    boolean hasAudio();
}
