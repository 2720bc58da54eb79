/*
 * Picks a fixed audio setup for the running tablet by matching Build.MODEL exactly against five
 * model names, with a default for every other device. Each setup is a value with final fields
 * holding audio-mode, echo, gain and noise flags, a microphone gain and five equaliser gains.
 */
package com.veltenix.appli.utils;

import android.os.Build;

public class CybenexAudioConfig {

    private static final String MEDIATEK_10_POUCES = "X30";
    private static final String GENIUS_8_POUCES = "K801";
    private static final String TECLAST_8_POUCES = "P80X_EEA";
    private static final String ARCHOS_7_POUCES_WIFI = "Archos Access 70 Wifi";
    private static final String ARCHOS_7_POUCES_3G = "Archos Access 70 3G";

    public final boolean manageAudioMode;
    public final boolean aecCybenexEnabled;
    public final boolean agcCybenexEnabled;
    public final boolean nsCybenexEnabled;
    public final boolean eqEnabled;
    public final short[] eqGains;
    public final double micGain;

    /**
     * Argument order differs from field order: micGain comes before eqEnabled and eqGains.
     */
    private CybenexAudioConfig(boolean manageAudioMode, boolean aecCybenexEnabled, boolean agcCybenexEnabled, boolean nsCybenexEnabled, double micGain, boolean eqEnabled, short[] eqGains) {
        this.manageAudioMode = manageAudioMode;
        this.aecCybenexEnabled = aecCybenexEnabled;
        this.agcCybenexEnabled = agcCybenexEnabled;
        this.nsCybenexEnabled = nsCybenexEnabled;
        this.eqEnabled = eqEnabled;
        this.eqGains = eqGains;
        this.micGain = micGain;
    }

    public static CybenexAudioConfig getConfigForDevice() {
        // A switch on a String is case-sensitive, so a model name differing only in case gets the
        // default.
        switch (Build.MODEL) {
            case MEDIATEK_10_POUCES:
                return new CybenexAudioConfig(true, true, false, true, 0.3, false, new short[]{1500, 1500, 1500, 1500, 1500});
            case GENIUS_8_POUCES:
                return new CybenexAudioConfig(true, true, false, true, 0.4, false, new short[]{0, 0, 0, 0, 0});
            case TECLAST_8_POUCES:
                return new CybenexAudioConfig(true, true, false, true, 0.3, false, new short[]{-1500, 1000, 1000, -1500, 1500});
            case ARCHOS_7_POUCES_WIFI:
            // Both Archos models share one setup, the only one with manageAudioMode false and the
            // equaliser enabled.
            case ARCHOS_7_POUCES_3G:
                return new CybenexAudioConfig(false, true, false, true, 0.4, true, new short[]{-1500, 0, 0, -1500, 1500});

        }
        // default
        return new CybenexAudioConfig(true, true, false, true, 1.0, false, new short[]{-1500, 0, 0, -1500, 1500});
    }
}
