/*
 * Pair of beacon numbers that are set once and only read after that.
 */
package com.veltenix.appli.model;

/**
 * The major and minor numbers of the Hi's beacon.
 */
public class BeaconData {
    private final int major;
    private final int minor;

    public BeaconData(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
