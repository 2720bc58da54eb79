package com.veltenix.appli.cybenex;

/**
 * Immutable result of one transfer measurement. Equality is by value, which Quality relies on to
 * recognise the NO_BANDWIDTH and CANCELLED sentinels.
 */
public class Bandwidth {
    /**
     * A bandwidth object that corrospond to no bandwidth.
     */
    public static final Bandwidth NO_BANDWIDTH = new Bandwidth(0, 0, 0);
    /**
     * A bandwidth object that corrospond to cancelled.
     */
    public static final Bandwidth CANCELLED = new Bandwidth(-1, -1, 0);
    private final long latency;
    private final long nbBytes;
    private final long duration;

    public Bandwidth(long latency, long nbBytes, long duration) {
        this.latency = latency;
        this.nbBytes = nbBytes;
        // A zero or negative duration becomes 1 ms so the rate getters never divide by zero.
        // CANCELLED therefore stores duration 1.
        this.duration = duration > 0 ? duration : 1;
    }

    /**
     * Latency in MS.
     * @return
     */
    public long getLatency() {
        return this.latency;
    }

    /**
     * Nombers of bytes downloaded.
     * @return
     */
    public long getNbBytes() {
        return this.nbBytes;
    }

    /**
     * Time spend downloading.
     * @return
     */
    public long getDuration() {
        return this.duration;
    }

    private long getBytesPerSecond() {
        // Duration is in milliseconds, hence the factor 1000. For example, 1,000,000 bytes in
        // 10,000 ms gives 100 * 1000 = 100,000 B/s.
        return this.nbBytes / this.duration * 1000;
    }

    private long getBitsPerSecond() {
        // The same calculation in bits: 1,000,000 bytes in 10,000 ms gives 800 * 1000 = 800,000
        // b/s.
        return (this.nbBytes * 8) / this.duration * 1000;
    }

    /**
     * Kilobytes per second. (1KiB = 1024B).
     * @return
     */
    public double getKiloBytesPerSecond() {
        return getBytesPerSecond() / 1024;
    }

    /**
     * Kilobits per second. (1Kib = 1024b).
     * @return
     */
    public double getKiloBitsPerSecond() {
        return getBitsPerSecond() / 1024;
    }
    /**
     * MegaBytes per second. (1MiB = 1024kB = 1024*1024B).
     * @return
     */
    public double getMegaBytesPerSecond(){
        return getKiloBytesPerSecond() / 1024d;
    }

    /**
     * MegaBits per second. (1Mib = 1024Kib = 1024*1024b).
     * @return
     */
    public double getMegaBitsPerSecond(){
        return getKiloBitsPerSecond() / 1024d;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Bandwidth)) return false;

        Bandwidth bandwidth = (Bandwidth) o;

        if (latency != bandwidth.latency) return false;
        if (nbBytes != bandwidth.nbBytes) return false;
        return duration == bandwidth.duration;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects get equal hashes.
        int result = (int) (latency ^ (latency >>> 32));
        result = 31 * result + (int) (nbBytes ^ (nbBytes >>> 32));
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }
}
