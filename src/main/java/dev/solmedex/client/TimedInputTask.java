/*
 * Holds one movement or action key down for a fixed number of nanoseconds, measured by a timer
 * that pauses along with the task, and reports success once that time has passed.
 */
package dev.solmedex.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

final class TimedInputTask implements BotTask {
    private final String action;
    private final long duration;
    private final ActiveTimer timer = new ActiveTimer();

    TimedInputTask(String action, long duration) {
        this.action = action;
        this.duration = duration;
    }

    /**
     * The action is only checked here, so an unrecognised action throws from tick, stop or pause
     * rather than from the constructor.
     */
    private KeyMapping key(Minecraft client) {
        return switch (action) {
            case "avanza" -> client.options.keyUp;
            case "retrocede" -> client.options.keyDown;
            case "izquierda" -> client.options.keyLeft;
            case "derecha" -> client.options.keyRight;
            case "salta" -> client.options.keyJump;
            case "mina_vista", "ataca" -> client.options.keyAttack;
            case "usa" -> client.options.keyUse;
            case "agacha" -> client.options.keyShift;
            default -> throw new IllegalStateException("Accion desconocida");
        };
    }

    @Override
    public TaskResult tick(Minecraft client) {
        timer.start();
        if (timer.expired(duration)) {
            return TaskResult.SUCCESS;
        }
        // The key is set down again on every tick, which also re-presses it after pause released
        // it; resume itself presses nothing.
        key(client).setDown(true);
        return TaskResult.RUNNING;
    }

    @Override
    public void stop(Minecraft client) {
        key(client).setDown(false);
    }

    @Override
    public void pause(Minecraft client) {
        timer.pause();
        key(client).setDown(false);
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
        // A duration of 1_500_000_000 gives "avanza 1.5s".
        return action + " " + duration / 1_000_000_000D + "s";
    }
}
