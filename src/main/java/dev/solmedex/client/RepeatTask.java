/*
 * Runs a sequence of tasks over and over, one step per tick, until a round count or an active-time
 * limit is reached. Each round gets its list from the supplier, so every round starts with a fresh
 * set of task objects. Pause, resume and stop are passed on to whichever step is in progress.
 */
package dev.solmedex.client;

import java.util.List;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;

final class RepeatTask implements BotTask {
    private final Supplier<List<BotTask>> factory;
    /**
     * Zero for either limit means that field sets no limit; with both at zero the sequence repeats
     * until it is stopped or a step fails.
     */
    private final long count, duration;
    private final ActiveTimer timer;
    private List<BotTask> actions;
    private int index;
    private long completed;

    RepeatTask(String script, long count, long duration) {
        this(() -> ScriptParser.parse(script), count, duration, System::nanoTime);
        // The delegating constructor call must come first, so the script is parsed once here to
        // report syntax errors at construction rather than on the first tick.
        ScriptParser.parse(script); // validate before execution
    }

    RepeatTask(Supplier<List<BotTask>> factory, long count, long duration,
            LongSupplier clock) {
        if (count < 0 || duration < 0) {
            throw new IllegalArgumentException("Limite negativo");
        }
        this.factory = factory;
        this.count = count;
        this.duration = duration;
        this.timer = new ActiveTimer(clock);
    }

    boolean expired() {
        return duration > 0 && timer.expired(duration);
    }

    @Override
    public TaskResult tick(Minecraft client) {
        timer.start();
        if (expired()) {
            stop(client);
            return TaskResult.SUCCESS;
        }
        if (actions == null) {
            actions = List.copyOf(factory.get());
            if (actions.isEmpty()) {
                throw new IllegalArgumentException("La secuencia esta vacia");
            }
            index = 0;
        }
        BotTask current = actions.get(index);
        TaskResult result = current.tick(client);
        if (result == TaskResult.RUNNING) {
            return result;
        }
        current.stop(client);
        index++;
        if (result == TaskResult.FAILED) {
            return result;
        }
        // A finished step other than the last returns RUNNING, so the next step begins on the
        // following tick. Clearing actions makes the next tick ask the factory for a new round;
        // with count 2 and three steps, SUCCESS comes when the sixth step succeeds.
        if (index == actions.size()) {
            completed++;
            actions = null;
            if (count > 0 && completed >= count) {
                return TaskResult.SUCCESS;
            }
        }
        return TaskResult.RUNNING;
    }

    @Override
    public void stop(Minecraft client) {
        // After a failure on the last step, index equals the list size, so this guard keeps from
        // indexing past the end.
        if (actions != null && index < actions.size()) {
            actions.get(index).stop(client);
        }
        actions = null;
    }

    @Override
    public void pause(Minecraft client) {
        timer.pause();
        if (actions != null && index < actions.size()) {
            actions.get(index).pause(client);
        }
    }

    @Override
    public void resume(Minecraft client) {
        timer.resume();
        if (actions != null && index < actions.size()) {
            actions.get(index).resume(client);
        }
    }

    @Override
    public String description() {
        // duration is in nanoseconds, so 1_500_000_000 shows as "durante 1.5s"; a time limit is
        // shown in place of a count.
        String limit = duration > 0 ? "durante " + duration / 1_000_000_000.0 + "s"
                : count > 0 ? count + " veces" : "infinitamente";
        String active = actions != null && index < actions.size() ? "; " + actions.get(index).description() : "";
        return "repetir " + limit + "; vueltas completas: " + completed + active;
    }
}
