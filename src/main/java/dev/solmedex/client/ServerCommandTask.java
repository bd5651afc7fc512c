/*
 * Sends one server command once, then reports success after one second of active time without
 * checking for any reply. normalize is also used by TeleportCommandTask to clean and check command
 * text.
 */
package dev.solmedex.client;

import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;

final class ServerCommandTask implements BotTask {
    private final String command;
    private final ActiveTimer timer = new ActiveTimer();
    private boolean sent;

    ServerCommandTask(String command) {
        this.command = normalize(command);
    }

    /**
     * Trims, drops one leading slash and trims again, so "/ tp 0 64 0" becomes "tp 0 64 0". The
     * result must be 1 to 256 characters with no control characters, and its first word must not
     * be bot or solmedex in any case.
     */
    static String normalize(String value) {
        String result = value.trim();
        if (result.startsWith("/")) {
            result = result.substring(1).trim();
        }
        if (result.isEmpty() || result.length() > 256
                || result.chars().anyMatch(Character::isISOControl)) {
            throw new IllegalArgumentException("Comando vacio, demasiado largo o con caracteres de control");
        }
        String root = result.split("\\s+", 2)[0];
        if (root.equalsIgnoreCase("bot") || root.equalsIgnoreCase("solmedex")) {
            throw new IllegalArgumentException("'comando' envia comandos al servidor; usa las acciones de /bot directamente");
        }
        return result;
    }

    @Override
    public TaskResult tick(Minecraft client) {
        // A missing connection fails the task on any tick, whether the command has been sent or
        // not.
        if (client.getConnection() == null) {
            return TaskResult.FAILED;
        }
        if (!sent) {
            client.getConnection().sendCommand(command);
            timer.start();
            sent = true;
        }
        return timer.expired(TimeUnit.SECONDS.toNanos(1)) ? TaskResult.SUCCESS : TaskResult.RUNNING;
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
    public String description() {
        return "enviar /" + command + " (sin confirmar respuesta)";
    }
}
