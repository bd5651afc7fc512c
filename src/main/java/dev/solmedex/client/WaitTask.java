/*
 * Succeeds once a pausable timer has run for a fixed number of nanoseconds, given directly or as
 * game ticks.
 */
package dev.solmedex.client;

import net.minecraft.client.Minecraft;

final class WaitTask implements BotTask {
    private final long duration;
    private final ActiveTimer timer = new ActiveTimer();

    WaitTask(int ticks) {
        // Each tick counts as 50 ms in long arithmetic, so 20 ticks become 1_000_000_000 ns and
        // the description reads "esperar 1.0 segundos".
        this.duration = ticks * 50_000_000L;
    }

    WaitTask(long nanos) {
        this.duration = nanos;
    }

    @Override
    public TaskResult tick(Minecraft client) {
        timer.start();
        return timer.expired(duration) ? TaskResult.SUCCESS : TaskResult.RUNNING;
    }

    @Override
    public void pause(Minecraft client) {
        timer.pause();
    }

    @Override
    public void resume(Minecraft client) {
        timer.resume();
    }

    @Override
    public long estimatedNanos() {
        return duration;
    }

    @Override
    public String description() {
        return "esperar " + duration / 1_000_000_000D + " segundos";
    }
}
