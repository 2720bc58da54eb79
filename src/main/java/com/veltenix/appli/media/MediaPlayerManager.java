/*
 * Plays one audio file with a MediaPlayer and reports position, duration and play state to a
 * listener. The player is created lazily: the first togglePlayPause sees isReady false, creates
 * the player and calls togglePlayPause again to start it. While playing, a runnable on the handler
 * reports the position every 100 ms and reposts itself; a pause or the end of playback clears the
 * handler queue, rewinds to zero and reports the stopped state.
 */
package com.veltenix.appli.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class MediaPlayerManager {
    private static final String TAG = "MediaPlayerManager";

    private MediaPlayer mediaPlayer;
    /**
     * Set only when MediaPlayer.create succeeds; togglePlayPause uses it to choose between
     * creating the player and toggling it.
     */
    private boolean isReady = false;

    private final Context mContext;
    private final String audioFilePath;
    private final Handler handler;
    private final MediaPlayerManager.MediaPlayerInterface listener; // callback for UI updates


    public MediaPlayerManager(Context context, String filePath, MediaPlayerInterface listener) {
        // A Handler built with no Looper binds to the constructing thread's Looper, so the
        // progress and reset runnables run on that thread.
        handler = new Handler();
        mContext = context;
        audioFilePath = filePath;
        this.listener = listener;
    }

    private void setupMediaPlayer() {
        Log.i(TAG, "setupMediaPlayer: ");
        Uri uri = Uri.parse(audioFilePath);
        if (uri != null) {
            // MediaPlayer.create returns an already prepared player, or null on failure instead of
            // throwing, which the branch below handles.
            mediaPlayer = MediaPlayer.create(mContext, uri);
            if (mediaPlayer != null) {
                isReady = true;
                mediaPlayer.setOnCompletionListener(onCompletionListener);
                // isReady is now true, so this call takes the play branch and playback begins
                // within the first toggle.
                togglePlayPause();
                Log.i(TAG, "setupMediaPlayer: ready");

            } else {
                isReady = false;
                Log.e(TAG, "setupMediaPlayer: mediaPlayer is null");

            }
        } else {
            isReady = false;
            Log.e(TAG, "setupMediaPlayer: file not found");
        }
    }

    private void setMaxDuration() {
        int duration = mediaPlayer.getDuration();
        Log.i(TAG, "setupMediaPlayer: duration=" + duration);
        if (listener != null) {
            listener.onMaxProgressChanged(duration);
        }
    }

    private final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.i(TAG, "onCompletion: ");

            onPostStopPlayer();

        }
    };

    /**
     * Reports the position, then reposts itself 100 ms later only while the player is still
     * playing, so the loop ends on its own after playback stops.
     */
    private final Runnable playProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (MediaPlayerManager.this.isReady) {
                int position = mediaPlayer.getCurrentPosition();
                Log.v(TAG, "play progress:" + position);
                if (listener != null) {
                    listener.onProgressChanged(position);
                }
                if (mediaPlayer.isPlaying()) {

                    handler.postDelayed(this, 100);

                }
            }
        }
    };

    public void release() {

        if (mediaPlayer != null) {
            // Queued runnables are dropped before the player is released, so none of them calls
            // into the released player.
            handler.removeCallbacksAndMessages(null);
            mediaPlayer.release();

        }
    }


    private void onPostStopPlayer() {
        Log.i(TAG, "onPostStopPlayer: ");

        // Clearing the queue stops the progress loop first, so no stale position is reported after
        // the reset below sends 0.
        handler.removeCallbacksAndMessages(null);

        handler.post(new Runnable() {
            @Override
            public void run() {

                Log.i(TAG, "run: reset progress");
                // Rewinding a paused or completed player means the next start plays from the
                // beginning, so a pause acts as a stop.
                mediaPlayer.seekTo(0);
                if (listener != null) {
                    listener.onPlayStateChanged(false);
                    listener.onProgressChanged(0);
                }
            }
        });

    }

    public void togglePlayPause() {
        if (isReady) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                onPostStopPlayer();
                Log.i(TAG, "togglePlayPause: pause");

            } else {
                // The duration is sent before each start, so the listener has its maximum before
                // the first position arrives.
                setMaxDuration();
                mediaPlayer.start();

                if (listener != null) {
                    listener.onPlayStateChanged(true);
                }

                // Starts the progress loop; posting does not clear earlier messages, so only
                // onPostStopPlayer and release empty the queue.
                handler.post(playProgressRunnable);
                Log.i(TAG, "togglePlayPause: play");

            }
        } else {
            setupMediaPlayer();

        }
    }

    /**
     * Positions and durations passed here are milliseconds as MediaPlayer reports them.
     */
    public interface MediaPlayerInterface {
        void onProgressChanged(int position);

        void onMaxProgressChanged(int duration);

        void onPlayerError(String error);

        void onPlayStateChanged(boolean playing);
    }
}
