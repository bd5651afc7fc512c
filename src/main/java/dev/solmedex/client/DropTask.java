/*
 * Single-tick task: it checks that a player exists and holds something in the main hand, then
 * drops and succeeds at once.
 */
package dev.solmedex.client;

import net.minecraft.client.Minecraft;

/**
 * Drops one item, or the whole stack, from the main hand.
 */
final class DropTask implements BotTask {
    private final boolean stack;
    /**
     * Stays empty unless a check fails; the controller reads it only after FAILED.
     */
    private String failureReason = "";

    DropTask(boolean stack) {
        this.stack = stack;
    }

    @Override
    public TaskResult tick(Minecraft client) {
        if (client.player == null) {
            failureReason = "No hay un jugador activo";
            return TaskResult.FAILED;
        }
        if (client.player.getMainHandItem().isEmpty()) {
            failureReason = "No tienes nada en la mano";
            return TaskResult.FAILED;
        }
        client.player.drop(stack);
        return TaskResult.SUCCESS;
    }

    @Override
    public String failureReason() {
        return failureReason;
    }

    @Override
    public String description() {
        return stack ? "tirar pila" : "tirar uno";
    }
}
