/*
 * Measures elapsed time on an injected nanosecond clock while leaving pauses out. start fixes the
 * origin once; pause notes when a pause began and resume adds its length to pausedTotal. expired
 * compares the running time with a limit, reading pausedAt instead of the clock while paused.
 */
package dev.solmedex.client;

import java.util.function.LongSupplier;

/**
 * Counts running time only: spans between pause and resume are left out.
 */
final class ActiveTimer {
    private final LongSupplier clock;
    private boolean started;
    private boolean paused;
    private long startedAt;
    private long pausedAt;
    /**
     * Sum of finished pauses only; an open pause is covered because expired stops reading the
     * clock at pausedAt.
     */
    private long pausedTotal;

    ActiveTimer() {
        this(System::nanoTime);
    }

    ActiveTimer(LongSupplier clock) {
        this.clock = clock;
    }

    /**
     * Called on every tick; only the first call starts the clock.
     */
    void start() {
        if (!started) {
            started = true;
            startedAt = clock.getAsLong();
        }
    }

    void pause() {
        if (started && !paused) {
            paused = true;
            pausedAt = clock.getAsLong();
        }
    }

    void resume() {
        if (started && paused) {
            paused = false;
            pausedTotal += clock.getAsLong() - pausedAt;
        }
    }

    /**
     * False before start; a zero duration is expired as soon as the timer starts.
     */
    boolean expired(long nanos) {
        if (!started) {
            return false;
        }
        long now = paused ? pausedAt : clock.getAsLong();
        // Example: started at 10, paused from 12 to 30, now 35: 35 - 10 - 18 = 7.
        return now - startedAt - pausedTotal >= nanos;
    }
}
