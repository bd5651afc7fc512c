/*
 * Contract between BotController and one step. tick answers RUNNING, SUCCESS or FAILED,
 * failureReason is read after FAILED, and stop, pause and resume are hooks the controller calls
 * around the ticks.
 */
package dev.solmedex.client;

import net.minecraft.client.Minecraft;

/**
 * One step of a bot sequence, ticked by BotController once per client tick until it stops
 * running. The defaults do nothing or answer neutrally.
 */
interface BotTask {
    TaskResult tick(Minecraft client);

    String description();

    default void stop(Minecraft client) {
    }

    default void pause(Minecraft client) {
    }

    default void resume(Minecraft client) {
    }

    /**
     * Time that the task is known to take, for the dry-run report; 0 when it depends on the world.
     */
    default long estimatedNanos() {
        return 0;
    }

    default String failureReason() {
        return "";
    }
}
