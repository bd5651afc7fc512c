/*
 * Wraps the launcher's Main for tests. A game is booted once in a temporary folder and kept in a
 * static field. Every helper records how many output lines exist, then types or ticks, and returns
 * only the lines added since. ticks runs without pause, while runFor and until sleep 50 ms per
 * tick, so the mod's nanoTime timers see real time pass.
 */
package dev.solmedex.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

/**
 * Drives the stand-in game as a player does: the launcher boots it once per test JVM and loads the
 * mod from fabric.mod.json; lines are typed into its console and the game is ticked.
 */
final class Game {
    private static Minecraft client;

    private Game() {
    }

    /**
     * The booted game, with the bot stopped, a fresh world and a fresh player at the spawn.
     */
    static synchronized Minecraft fresh() {
        // The check runs inside the synchronized method, so concurrent callers share one boot.
        if (client == null) {
            try {
                client = Main.boot(Files.createTempDirectory("solmedex-game"));
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        }
        // Stops any sequence left by an earlier test before the screen, level and player are
        // reset.
        type("/bot parar");
        client.screen = null;
        client.level = new ClientLevel(Level.OVERWORLD);
        client.player.kill();
        Main.tick();
        return client;
    }

    /**
     * Types one console line and returns what the game printed meanwhile.
     */
    static String type(String line) {
        int from = Main.lines().size();
        Main.input(line);
        return since(from);
    }

    /**
     * Runs ticks as fast as they go and returns what was printed.
     */
    static String ticks(int count) {
        int from = Main.lines().size();
        for (int i = 0; i < count; i++) {
            Main.tick();
        }
        return since(from);
    }

    /**
     * Runs the game at 20 ticks a second for the given real time, for the mod's timers.
     */
    static String runFor(long millis) {
        int from = Main.lines().size();
        // Converts milliseconds to nanoseconds. Any positive millis runs at least one tick, so
        // runFor(1) is one tick of about 50 ms.
        long end = System.nanoTime() + millis * 1_000_000;
        while (System.nanoTime() < end) {
            Main.tick();
            try {
                Thread.sleep(50);
            } catch (InterruptedException error) {
                throw new IllegalStateException(error);
            }
        }
        return since(from);
    }

    /**
     * Runs the game at 20 ticks a second until a printed line holds the text, for at most the given
     * seconds; returns what was printed.
     */
    static String until(String text, int seconds) {
        String out = "";
        // Each pass is one tick, and the text is searched in everything printed so far. seconds is
        // widened to long before the multiply, so 3 s is 3,000,000,000 ns. If the text never
        // appears, the output is returned anyway.
        for (long end = System.nanoTime() + seconds * 1_000_000_000L; !out.contains(text) && System.nanoTime() < end; ) {
            out += runFor(1) + "\n";
        }
        return out;
    }

    private static String since(int from) {
        List<String> lines = Main.lines();
        return String.join("\n", lines.subList(from, lines.size()));
    }
}
