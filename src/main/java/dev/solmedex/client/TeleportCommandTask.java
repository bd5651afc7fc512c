/*
 * Sends a server command once, then waits for the player to move at least two blocks from where
 * they stood when it was sent, and counts that move as success. It fails if there is no player or
 * connection, or if the timeout in active time runs out; failureReason reports which.
 */
package dev.solmedex.client;

import net.minecraft.client.Minecraft;

final class TeleportCommandTask implements BotTask {
    private final String command;
    private final long timeout;
    private final ActiveTimer timer = new ActiveTimer();
    private boolean sent;
    private double startX, startY, startZ;
    private String failureReason = "";

    TeleportCommandTask(String command, long timeout) {
        this.command = ServerCommandTask.normalize(command);
        // The timeout is in nanoseconds and must be positive. The command is checked first, so a
        // bad command is reported ahead of a bad timeout.
        if (timeout <= 0) {
            throw new IllegalArgumentException("Tiempo de espera invalido");
        }
        this.timeout = timeout;
    }

    @Override
    public TaskResult tick(Minecraft client) {
        if (client.player == null || client.getConnection() == null) {
            failureReason = "Sin conexion con el servidor";
            return TaskResult.FAILED;
        }
        if (!sent) {
            startX = client.player.getX();
            startY = client.player.getY();
            startZ = client.player.getZ();
            client.getConnection().sendCommand(command);
            timer.start();
            sent = true;
        }
        double dx = client.player.getX() - startX;
        double dy = client.player.getY() - startY;
        double dz = client.player.getZ() - startZ;
        // Comparing the squared distance with 4.0 avoids a square root: dx 1.5, dy 0 and dz 1.5
        // give 4.5, a success. Movement is checked before the timeout, so a move seen on the tick
        // the timer expires still counts.
        if (dx * dx + dy * dy + dz * dz >= 4.0) {
            return TaskResult.SUCCESS;
        }
        if (timer.expired(timeout)) {
            failureReason = "No se detecto un cambio de posicion de al menos 2 bloques antes del limite";
            return TaskResult.FAILED;
        }
        return TaskResult.RUNNING;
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
    public String failureReason() {
        return failureReason;
    }

    @Override
    public String description() {
        return "enviar /" + command + " y esperar cambio de posicion";
    }
}
