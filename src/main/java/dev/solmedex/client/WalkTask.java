/*
 * Walks the player toward a point with one Movement.walkToward step per tick until it is within
 * half a block horizontally and 0.75 blocks vertically. It fails on a missing player, after 6000
 * ticks, on stalled progress or on a danger reported by Movement. The reason for the last failure
 * is kept for failureReason.
 */
package dev.solmedex.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;

final class WalkTask implements BotTask {
    private static final int TIMEOUT_TICKS = 6000;
    private final double x;
    private final double y;
    private final double z;
    /**
     * These hold the unadjusted X and Z, used only for the description.
     */
    private final double requestedX;
    private final double requestedZ;
    private final ProgressWatchdog progress = new ProgressWatchdog();
    private int ticks;
    private String failureReason = "";

    WalkTask(double x, double y, double z) {
        this(x, y, z, true);
    }

    WalkTask(double x, double y, double z, boolean centerBlockCoordinates) {
        this.requestedX = x;
        this.requestedZ = z;
        this.x = centerBlockCoordinates ? centerIfBlockCoordinate(x) : x;
        this.y = y;
        this.z = centerBlockCoordinates ? centerIfBlockCoordinate(z) : z;
    }

    @Override
    public TaskResult tick(Minecraft client) {
        if (client.player == null) {
            failureReason = "No hay un jugador activo";
            return TaskResult.FAILED;
        }
        // The counter is incremented before the check, so tick 6001 is the first to fail.
        if (++ticks > TIMEOUT_TICKS) {
            failureReason = "Se agotó el tiempo de movimiento";
            return TaskResult.FAILED;
        }
        double horizontalSquared = square(x - client.player.getX()) + square(z - client.player.getZ());
        double vertical = Math.abs(y - client.player.getY());
        // A squared distance below 0.25 means under 0.5 blocks horizontally; the success test runs
        // before the stall test, so an arrived player is not reported as stalled.
        if (horizontalSquared < 0.25 && vertical < 0.75) {
            return TaskResult.SUCCESS;
        }
        // The watchdog is given the full three-dimensional distance.
        if (progress.isStalled(Math.sqrt(horizontalSquared + square(vertical)))) {
            failureReason = "El jugador no se acerca al destino";
            return TaskResult.FAILED;
        }
        String danger = Movement.walkToward(client, x, y, z);
        if (danger != null) {
            failureReason = danger;
            return TaskResult.FAILED;
        }
        return TaskResult.RUNNING;
    }

    @Override
    public String description() {
        return String.format(Locale.ROOT, "caminar a %.2f %.2f %.2f", requestedX, y, requestedZ);
    }

    @Override
    public String failureReason() {
        return failureReason;
    }

    @Override
    public void stop(Minecraft client) {
        BotController.releaseControls(client);
    }

    private static double square(double value) {
        return value * value;
    }

    // Whole-number coordinates are taken as block positions and aimed at the block centre
    private static double centerIfBlockCoordinate(double value) {
        // 10.0 becomes 10.5, while 10.3 and -4.5 are left unchanged.
        return value == Math.floor(value) ? value + 0.5 : value;
    }
}
