/*
 * Holds one best distance per walk. The first finite distance always becomes the best, since it is
 * at least 0.5 under infinity.
 */
package dev.solmedex.client;

/**
 * Tells when a walk stops getting closer: the distance has not set a new best, at least
 * MIN_GAIN under the last best, for STALL_TICKS calls in a row.
 */
final class ProgressWatchdog {
    private static final int STALL_TICKS = 100;
    private static final double MIN_GAIN = 0.5;
    private double best = Double.POSITIVE_INFINITY;
    private int sinceBest;

    boolean isStalled(double distance) {
        // Example: with a best of 10, 9.7 counts as a stall tick and 9.5 resets the count.
        if (distance <= best - MIN_GAIN) {
            best = distance;
            sinceBest = 0;
            return false;
        }
        return ++sinceBest >= STALL_TICKS;
    }
}
