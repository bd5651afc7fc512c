/*
 * Drives the task queue from the per-tick call. Each tick it checks the player and level, handles
 * a screen or a manual pause, takes the next task if none is running, and ticks it once. A task
 * that fails or throws ends the whole queue through stop, which stops the task, lifts the controls
 * and prints the reason. The other methods change the queue and the pause flags that tick reads.
 */
package dev.solmedex.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Runs queued tasks one at a time on the client thread. A sequence belongs to the player and level
 * it started with: death or a world change stops it. An open screen pauses the current task.
 */
final class BotController {
    private final Deque<BotTask> pending = new ArrayDeque<>();
    private BotTask current;
    private boolean manualPause;
    private boolean screenPause;
    /**
     * Bound on the first tick of a sequence. Null means unbound, so a new sequence adopts whatever
     * player and level are current then.
     */
    private Object owner;
    private Object ownerLevel;

    void tick(Minecraft client) {
        if (current == null && pending.isEmpty()) {
            return;
        }
        if (client.player == null || client.level == null || client.player.isDeadOrDying()
                || owner != null && (client.player != owner || client.level != ownerLevel)) {
            stop(client, "Secuencia detenida: el jugador murio o cambio de mundo");
            return;
        }
        owner = client.player;
        ownerLevel = client.level;
        if (client.screen != null) {
            // The task is paused only on the first screen tick, and only if a manual pause has not
            // already paused it, so it never gets two pause calls in a row.
            if (!screenPause && !manualPause && current != null) {
                current.pause(client);
            }
            screenPause = true;
            return;
        }
        if (screenPause) {
            screenPause = false;
            if (!manualPause && current != null) {
                current.resume(client);
            }
        }
        if (manualPause) {
            return;
        }
        // Getting here with no current task means pending is not empty, because the first check
        // returned on an empty queue.
        if (current == null) {
            current = pending.poll();
        }
        TaskResult result;
        try {
            result = current.tick(client);
        } catch (RuntimeException error) {
            fail(client, error.getMessage());
            return;
        }
        if (result == TaskResult.FAILED) {
            fail(client, current.failureReason());
        } else if (result == TaskResult.SUCCESS) {
            // The next task is polled on the following tick, so n tasks that finish at once take n
            // ticks.
            current.stop(client);
            current = null;
            if (pending.isEmpty()) {
                owner = null;
                say(client, "Secuencia completada");
            }
        }
    }

    /**
     * Must run before current is cleared, because it reads the failing task's description. The
     * reason is added only when it is not blank, as in "Fallo la tarea 'falla': motivo".
     */
    private void fail(Minecraft client, String reason) {
        String description = current.description();
        stop(client, "Fallo la tarea '" + description + "'"
                + (reason == null || reason.isBlank() ? "" : ": " + reason));
    }

    void replace(List<BotTask> tasks) {
        if (current != null) {
            current.stop(Minecraft.getInstance());
            current = null;
        }
        pending.clear();
        manualPause = false;
        owner = null;
        pending.addAll(tasks);
    }

    /**
     * Leaves the current task alone; on an idle controller the added tasks start on the next tick.
     */
    void append(List<BotTask> tasks) {
        pending.addAll(tasks);
    }

    void clearPending() {
        pending.clear();
    }

    /**
     * Stops everything and tells the player why; the callers print nothing else.
     */
    void stop(Minecraft client, String reason) {
        // Takes the task out and resets every flag first, so the controller is idle before the
        // task's stop hook runs.
        BotTask stopped = current;
        current = null;
        pending.clear();
        manualPause = false;
        screenPause = false;
        owner = null;
        ownerLevel = null;
        if (stopped != null) {
            stopped.stop(client);
        }
        releaseControls(client);
        say(client, reason);
    }

    /**
     * Under an open screen the task is already paused, so only the flag is set.
     */
    boolean pause(Minecraft client) {
        if (manualPause || current == null && pending.isEmpty()) {
            return false;
        }
        manualPause = true;
        if (current != null && !screenPause) {
            current.pause(client);
        }
        releaseControls(client);
        return true;
    }

    boolean resume() {
        if (!manualPause) {
            return false;
        }
        manualPause = false;
        if (current != null && !screenPause) {
            current.resume(Minecraft.getInstance());
        }
        return true;
    }

    String status() {
        if (current == null && pending.isEmpty()) {
            return "Sin tareas activas";
        }
        return "Tarea actual: " + (current == null ? "ninguna" : current.description())
                + (manualPause ? " (pausada)" : screenPause ? " (pausada por una pantalla)" : "")
                + "; pendientes: " + pending.size();
    }

    /**
     * Static so Movement can lift the same eight keys before it reports a hazard.
     */
    static void releaseControls(Minecraft client) {
        if (client.options == null) {
            return;
        }
        for (KeyMapping key : List.of(client.options.keyUp, client.options.keyDown, client.options.keyLeft,
                client.options.keyRight, client.options.keyJump, client.options.keyAttack,
                client.options.keyUse, client.options.keyShift)) {
            key.setDown(false);
        }
    }

    private static void say(Minecraft client, String message) {
        if (client.player != null) {
            client.player.sendSystemMessage(Component.literal("[SolmeDex] " + message));
        }
    }
}
