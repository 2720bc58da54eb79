/*
 * Records microphone audio as MPEG-4 to a fixed file path with a 60-second cap, reporting elapsed
 * time and recording state to a listener. toggleRecording alternates between start and stop; start
 * builds and prepares a fresh MediaRecorder when none is ready, then begins capturing and launches
 * a runnable that reports elapsed time every 500 ms. When that runnable sees MAX_MESSAGE_TIME
 * reached it calls stop, which resets the recorder and clears isReady so the next start builds a
 * new one. The flags isReady and recordingStarted are shared by all these paths.
 */
package com.veltenix.appli.media;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MediaRecorderManager {
    private static final String TAG = "MediaRecorderManager";

    private MediaRecorder mediaRecorder;
    private boolean isReady;
    /**
     * Cap in milliseconds (60000 ms is 60 s); also sent to the listener as the maximum progress.
     */
    public static final int MAX_MESSAGE_TIME = 60000;

    private final Handler handler;
    private final String audioFilePath;

    private long startTime;
    private final MediaRecorderInterface listener;

    /**
     * True from a successful start() until stop(); toggleRecording and stopRecording branch on it.
     */
    private boolean recordingStarted = false;

    public MediaRecorderManager(String filePath, MediaRecorderInterface listener) {
        // Bound to the constructing thread's Looper, so the progress runnable and any stop it
        // triggers run on that thread.
        handler = new Handler();
        audioFilePath = filePath;
        this.listener = listener;
    }




    private void setupMediaRecorderAndStartRecording() {
        Log.i(TAG, "setupMediaRecorderAndStartRecording: ");
        // The previous recorder, reset after its recording, is released before it is replaced.
        if (mediaRecorder != null) mediaRecorder.release();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        // Every recording made by this manager targets the same path.
        mediaRecorder.setOutputFile(audioFilePath);

        try {
            Log.i(TAG, "setupMediaRecorderAndStartRecording: preparing");

            // MediaRecorder requires source, format, encoder and output file to be set in this
            // order before prepare, or it throws IllegalStateException.
            mediaRecorder.prepare();
            isReady = true;
            // start() now sees isReady true and begins capturing; if prepare throws instead,
            // isReady stays false, the catch does not call start again and the mutual recursion
            // ends.
            start();
            Log.i(TAG, "setupMediaRecorderAndStartRecording: ready");

        } catch (IOException e) {
            isReady = false;
            e.printStackTrace();
        }
    }

    private void start() {
        if (isReady) {
            mediaRecorder.start();
            recordingStarted = true;
            // Elapsed time is measured against this wall-clock start rather than read from the
            // recorder.
            startTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onRecordStateChanged(true);
                listener.onMaxProgressChanged(MAX_MESSAGE_TIME);
            }
            handler.post(recordProgressRunnable);
            Log.i(TAG, "after start");
        } else {
            // Builds and prepares a recorder, which calls back into this method to start.
            setupMediaRecorderAndStartRecording();
        }
    }

    private void stop() {
        if (isReady && recordingStarted) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Nothing was captured, so the output file is no valid recording.
                Log.e(TAG, "stop failed, no data recorded", e);
                new File(audioFilePath).delete();
            }

            // reset returns the recorder to its initial state, and clearing isReady makes the next
            // start build a new recorder, releasing this one first.
            mediaRecorder.reset();
            recordingStarted = false;
            isReady = false;

            if (listener != null) {
                listener.onRecordStateChanged(false);
            }
            Log.i(TAG, "after stop and reset");
        }
    }



    private final Runnable recordProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // stop does not remove this runnable from the handler, so a run still queued after a
            // stop finds isReady false and ends the loop here.
            if (MediaRecorderManager.this.isReady) {
                long elapsedTime = System.currentTimeMillis() - MediaRecorderManager.this.startTime;
                Log.v(TAG, "record progress:" + elapsedTime);
                if (listener != null) {
                    listener.onProgressChanged((int) elapsedTime);
                }
                // Reposts every 500 ms while recording and under the cap, so reported values step
                // by about 500.
                if (recordingStarted && elapsedTime < MediaRecorderManager.MAX_MESSAGE_TIME) {

                    handler.postDelayed(this, 500);

                } else {
                    // For example, started at t and checked at t plus 60200 ms: 60200 is at least
                    // 60000, so stop() runs and the listener receives onRecordStateChanged(false).
                    if (elapsedTime >= MediaRecorderManager.MAX_MESSAGE_TIME) {
                        stop();
                    }

                    Log.i(TAG, "recordProgressRunnable: end of recording or max time reached");
                }
            }
        }
    };

    /**
     * After a stop caused by the cap, recordingStarted is false, so the next toggle starts a new
     * recording instead of stopping.
     */
    public void toggleRecording() {


        if (recordingStarted) {

            stop();
        } else {

            start();
        }
    }

    /**
     * Does nothing unless a recording is running, so it can be called when idle.
     */
    public void stopRecording() {
        if (recordingStarted) {
            stop();
        }
    }

    /**
     * Any running recording is stopped and reset before the recorder is released; when idle, stop
     * does nothing and the recorder is just released.
     */
    public void release() {
        if (mediaRecorder != null) {
            stop();
            mediaRecorder.release();
            isReady = false;
        }
    }

    public boolean isRecordingStarted() {
        return recordingStarted;
    }

    public interface MediaRecorderInterface {
        void onProgressChanged(int position);

        void onRecordStateChanged(boolean recording);

        void onMaxProgressChanged(int max);
    }
}
