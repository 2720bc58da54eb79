/*
 * Reads and changes the system microphone mute state through AudioManager, either by flipping it
 * or by setting a given value. Both methods return the state the manager reports after the change.
 * They return false when the context has no content resolver or when the call throws.
 */
package com.veltenix.appli.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AudioUtils {


    private static String TAG = "AudioUtils";

    // Toggles the current microphone mute state and returns the new state
    public static boolean muteMicrophone(Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);


        if (context.getContentResolver() == null){
            Log.d(TAG, "switchMicrophone: ContentResolver is null, " + context);
            return false;
        }
        boolean microphoneMuted = false;
        try {
            Log.v(TAG, "Trying to unmute microphone");
            // Flips the current value. If the microphone is muted (true), this sets false and the
            // method returns false.
            audioManager.setMicrophoneMute(!audioManager.isMicrophoneMute());
            Log.v(TAG, "Microphone muted " + audioManager.isMicrophoneMute());
            // The result is read back from the manager instead of being taken from the requested
            // value, so a change the system did not apply shows in the return.
            microphoneMuted = audioManager.isMicrophoneMute();
        } catch (Exception e) {
            Log.e(TAG, "Microphone can't be unmuted. Error : " + e);

        }
        return microphoneMuted;
    }

    public static boolean muteMicrophone(Context context, boolean mute){
        AudioManager audioManager = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);


        if (context.getContentResolver() == null){
            Log.d(TAG, "switchMicrophone: ContentResolver is null, " + context);
            return false;
        }
        // False here means either unmuted or failed, and callers cannot tell which from the result
        // alone.
        boolean microphoneMuted = false;
        try {
            Log.v(TAG, "Trying to unmute / mute microphone " + audioManager.isMicrophoneMute());
            audioManager.setMicrophoneMute(mute);
            Log.v(TAG, "Microphone muted " + audioManager.isMicrophoneMute());
            microphoneMuted = audioManager.isMicrophoneMute();
        } catch (Exception e) {
            Log.e(TAG, "Microphone can't be unmuted. Error : " + e);

        }
        return microphoneMuted;
    }
}
