/*
 * Grades a connection from one download and one upload Bandwidth into a LEVEL. The constructor
 * replaces null with NO_BANDWIDTH. getLevel first matches the CANCELLED and NO_BANDWIDTH
 * constants, then gates on upload kilobits per second. Only above that gate does it sum three
 * private weights (latency, upload, download) into a score.
 */
package com.veltenix.appli.cybenex;

public class Quality {
    private final Bandwidth download;
    private final Bandwidth upload;

    public Quality(Bandwidth download, Bandwidth upload) {
        // Null becomes NO_BANDWIDTH so getLevel and the weight methods can call methods on both
        // fields without null checks.
        this.download = download != null ? download : Bandwidth.NO_BANDWIDTH;
        this.upload = upload != null ? upload : Bandwidth.NO_BANDWIDTH;
    }

    public LEVEL getLevel() {
        // Both directions must equal CANCELLED, and equals compares latency, bytes and the clamped
        // duration, so a result with only one direction cancelled falls through to the rate
        // checks.
        if (Bandwidth.CANCELLED.equals(download) && Bandwidth.CANCELLED.equals(upload)) {
            return LEVEL.CANCELLED;
        } else if (Bandwidth.NO_BANDWIDTH.equals(download) && Bandwidth.NO_BANDWIDTH.equals(upload)) {
            return LEVEL.NO_CONNECTION; // Fist we test cancelled and no connections only.
        } else if (this.upload.getKiloBitsPerSecond() < 128) {
            return LEVEL.NO_CONNECTION;
        } else if (this.upload.getKiloBitsPerSecond() >= 128 && this.upload.getKiloBitsPerSecond() < 180) {
            return LEVEL.BAD;
        } else {
            // The score runs from 0 to 42 (latency 14, upload 21, download 7). Example: latency 30
            // ms gives 5*2=10, upload 781 kbit/s gives 5*3=15 and download 5000 kbit/s gives
            // 7*1=7, a total of 32, which is GOOD.
            int weight = getLatencyWeight() + getUploadWeight() + getDownloadWeight();
            if (weight >= 36) {
                return LEVEL.EXCELLENT;
            } else if (weight >= 24 && weight < 36) {
                return LEVEL.GOOD;
            } else if (weight >= 12 && weight < 24) {
                return LEVEL.CORRECT;
            } else if (weight >= 6 && weight < 12) {
                return LEVEL.BAD;
            } else {
                return LEVEL.NO_CONNECTION;
            }
        }
    }

    /**
     * the download bandwidth object
     *
     * @return bandwidth
     */
    public Bandwidth getDownloadBandwidth() {
        return this.download;
    }

    /**
     * the upload bandwidth object
     *
     * @return bandwidth
     */
    public Bandwidth getUploadBandwidth() {
        return this.upload;
    }

    /**
     * Latency is read from the upload bandwidth only; 500 ms or more scores 0, and the tier value
     * is doubled.
     */
    private int getLatencyWeight() {
        int weight = 0;
        long latency = this.upload.getLatency();
        if (latency < 20) {
            weight = 7;
        } else if (latency >= 20 && latency < 50) {
            weight = 5;
        } else if (latency >= 50 && latency < 100) {
            weight = 3;
        } else if (latency >= 100 && latency < 200) {
            weight = 2;
        } else if (latency >= 200 && latency < 500) {
            weight = 1;
        }

        return weight * 2;
    }

    /**
     * Upload tiers are tripled, so upload weighs most; getLevel only reaches this with upload at
     * 180 kbit/s or more.
     */
    private int getUploadWeight() {
        int weight = 0;

        double uploadk = this.upload.getKiloBitsPerSecond();
        if (uploadk >= 4000) {
            weight = 7;
        } else if (uploadk < 4000 && uploadk >= 600) {
            weight = 5;
        } else if (uploadk < 600 && uploadk >= 256) {
            weight = 3;
        } else if (uploadk < 256 && uploadk >= 180) {
            weight = 2;
        }

        return weight * 3;
    }

    /**
     * Download tiers count once, with a lower floor of 40 kbit/s than upload.
     */
    private int getDownloadWeight() {
        int weight = 0;
        double downloadk = this.download.getKiloBitsPerSecond();
        if (downloadk >= 4000) {
            weight = 7;
        } else if (downloadk < 4000 && downloadk >= 600) {
            weight = 5;
        } else if (downloadk < 600 && downloadk >= 256) {
            weight = 3;
        } else if (downloadk < 256 && downloadk >= 40) {
            weight = 1;
        }

        return weight * 1;
    }

    public enum LEVEL {
        /**
         * You really this connection !
         */
        EXCELLENT,
        /**
         * perfect connection to use a Veltenix Application.
         */
        GOOD,
        /**
         * You can use without worries a Veltenix application.
         */
        CORRECT,
        /**
         * You should use a Veltenix Application but you need to be warn.
         */
        BAD,
        /**
         * No connection or too low to ensure the functioning of a Veltenix application.
         */
        NO_CONNECTION,
        /**
         * Speed Test was cancelled.
         */
        CANCELLED;
    }
}
