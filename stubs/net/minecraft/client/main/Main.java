// Stand-in for the game launcher (not the real game): boots a flat singleplayer world, loads the client
// entry points like Fabric Loader, reads console lines as chat and runs 20 ticks a second.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public final class Main {
    private static final List<String> LINES = Collections.synchronizedList(new ArrayList<>());
    private static final String END_OF_INPUT = new String("end of input"); // compared by identity
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(Component message) {
            print(message.getString());
        }

        @Override
        public void sendError(Component message) {
            print("[error] " + message.getString());
        }
    };

    private static Minecraft client;
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        // Defaults to run, where the game's own launcher defaults the game directory to the
        // working directory.
        String dir = "run";
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                dir = args[i + 1];
            }
        }
        boot(Path.of(dir));
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    queue.add(line);
                }
            } catch (IOException e) {
                print("[juego] Error al leer la entrada: " + e.getMessage());
            }
            queue.add(END_OF_INPUT);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        boolean ended = false;
        while (!ended) {
            for (String line; (line = queue.poll()) != null; ) {
                if (line == END_OF_INPUT) {
                    ended = true;
                    break;
                }
                input(line);
            }
            // A fixed sleep after each tick makes one period 50 ms plus the tick's work; the game
            // instead measures elapsed time and may run several ticks in one frame to catch up.
            tick();
            // 50 ms from the end of one tick to the next: a tick is never shorter than 50 ms, so the
            // mod's real-time timers line up with whole ticks.
            Thread.sleep(50);
        }
        print("[juego] fin");
    }

    /** Starts the singleplayer world and the mods; meant to run once per JVM. */
    public static Minecraft boot(Path gameDir) {
        try {
            Files.createDirectories(gameDir);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        client = new Minecraft(gameDir.toFile());
        client.setSingleplayerServer(new IntegratedServer(() -> "Mundo nuevo"));
        client.level = new ClientLevel(Level.OVERWORLD);
        client.gameMode = new MultiPlayerGameMode(client);
        client.player = spawnPlayer();
        loadClientEntrypoints();
        dispatcher = new CommandDispatcher<>();
        // Fires once here at boot, while Fabric fires it each time the client joins a world and
        // receives the server's command tree.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() { });
        return client;
    }

    /** One console line: a /command, "tecla NAME", or chat. */
    public static void input(String line) {
        if (line.startsWith("/")) {
            String command = line.substring(1);
            if (dispatcher.hasRoot(command.split(" ", 2)[0])) {
                try {
                    dispatcher.execute(command, SOURCE);
                } catch (CommandSyntaxException e) {
                    print("[error] " + e.getMessage());
                }
            } else if (client.getConnection() != null) {
                client.getConnection().sendCommand(command);
            }
        } else if (line.startsWith("tecla ")) {
            pressKey(line.substring("tecla ".length()).trim());
        } else if (!line.isBlank()) {
            print("<Jugador> " + line);
        }
    }

    /** One game tick: queued tasks, respawn or movement, then the end-of-tick event. */
    public static void tick() {
        client.runTasks();
        if (client.player.isDeadOrDying()) {
            // Respawns by itself on the next tick; the game shows a death screen and waits for the
            // player to press respawn.
            client.player = spawnPlayer();
            print("[juego] Has muerto; reapareces en el punto de inicio");
        } else {
            client.player.aiStep();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    public static void print(String line) {
        System.out.println(line);
        LINES.add(line);
    }

    public static List<String> lines() {
        synchronized (LINES) {
            return new ArrayList<>(LINES);
        }
    }

    private static LocalPlayer spawnPlayer() {
        LocalPlayer player = new LocalPlayer(client);
        player.setPos(0.5, 64, 0.5);
        return player;
    }

    // As Fabric Loader does: every fabric.mod.json on the classpath, each entrypoints.client class.
    private static void loadClientEntrypoints() {
        try {
            Enumeration<URL> files = Main.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (var reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (entrypoints == null || !entrypoints.has("client")) {
                        continue;
                    }
                    for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                        // Each entry must be a plain class-name string; Fabric also accepts
                        // objects with an adapter and value, which throw here.
                        Class<?> type = Class.forName(name.getAsString());
                        ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void pressKey(String name) {
        int key;
        switch (name) {
            case "F8" -> key = InputConstants.KEY_F8;
            case "E" -> key = InputConstants.KEY_E;
            case "ESCAPE" -> key = InputConstants.KEY_ESCAPE;
            case "F3" -> key = InputConstants.KEY_F3;
            default -> {
                print("[juego] Tecla desconocida: " + name);
                return;
            }
        }
        Screen screen = client.screen;
        if (screen != null) {
            ScreenKeyboardEvents.beforeKeyPress(screen).invoker().beforeKeyPress(screen, new KeyEvent(key, 0, 0));
            if ((key == InputConstants.KEY_ESCAPE || key == InputConstants.KEY_E) && client.screen != null) {
                client.setScreen(null);
                print("[pantalla] cerrada");
            }
        } else if (key == InputConstants.KEY_E) {
            client.setScreen(new InventoryScreen(client.player));
            print("[pantalla] inventario abierto");
        } else if (key == InputConstants.KEY_F3) {
            // Prints one status line, where the game toggles its debug overlay instead.
            LocalPlayer p = client.player;
            print(String.format(Locale.ROOT, "[F3] posicion %.2f %.2f %.2f; mirando yaw %.1f pitch %.1f; en la mano %s",
                    p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot(), p.getMainHandItem()));
        } else if (key != InputConstants.KEY_ESCAPE) {
            KeyMapping.click(key);
        }
    }
}
