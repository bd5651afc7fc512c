/*
 * Wires a client-side bot into the game. At startup it creates the waypoint and macro stores under
 * the config folder, registers a rebindable emergency key, hooks the end of every client tick, and
 * registers one command tree under two roots. Commands turn player text into task lists, through
 * ScriptParser or by building tasks directly, and hand them to one shared BotController, which
 * either replaces or extends its queue; VideoPlanner is built on that same controller. Every stop
 * path cancels the video planner before stopping the bot. Handled failures become "[SolmeDex]"
 * chat errors that return 0, and successful commands return 1.
 */
package dev.solmedex.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Client entry point: registers the emergency key, the tick hook and two command roots, /solmedex
 * and /bot, which get the same command tree.
 */
public final class SolmeDexClient implements ClientModInitializer {
    /**
     * Single controller shared by every command, the tick hook and the emergency key, so all of
     * them act on the same queue and current task.
     */
    private static final BotController BOT = new BotController();
    /**
     * Built with BOT so that video plans run through the same controller that the stop commands
     * and the emergency key halt.
     */
    private static final VideoPlanner VIDEO = new VideoPlanner(BOT);
    /**
     * Null until onInitializeClient runs; withScope checks for null and reports it as an error
     * instead of failing with a NullPointerException.
     */
    private static WaypointStore waypoints;
    /**
     * Null until onInitializeClient runs; withMacros guards every macro command against that case.
     */
    private static MacroStore macros;
    /**
     * Set once during initialization and read by both the tick hook and the per-screen key
     * listener.
     */
    private static KeyMapping emergencyKey;

    /**
     * Creates the stores first because the command handlers read them later. The key mapping is
     * then registered before the tick and screen hooks that read it.
     */
    @Override
    public void onInitializeClient() {
        // Both stores live in the game directory's config folder, each in its own JSON file, so
        // waypoints and macros persist apart from each other.
        waypoints = new WaypointStore(Minecraft.getInstance().gameDirectory
                .toPath().resolve("config").resolve("solmedex-waypoints.json"));
        macros = new MacroStore(Minecraft.getInstance().gameDirectory
                .toPath().resolve("config").resolve("solmedex-macros.json"));
        // Registers a "solmedex" controls category so the emergency key appears under its own
        // heading in the key bindings screen.
        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("solmedex", "controls"));
        // Defaults to F8 as a keyboard key. Players can rebind it, so code tests the mapping
        // itself and never the raw F8 code.
        emergencyKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.solmedex.emergency_stop", InputConstants.Type.KEYSYM,
                InputConstants.KEY_F8, category));
        // Runs after every client tick. A pending emergency click replaces that tick's normal bot
        // step, so the bot never advances in the same tick it is stopped.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // consumeClick clears one queued press each time it returns true. Any further queued
            // presses are picked up on later ticks and simply stop the bot again.
            if (emergencyKey.consumeClick()) {
                // The video planner is cancelled before the bot stops, so a plan still being
                // prepared cannot queue new work after the stop.
                VIDEO.cancel();
                BOT.stop(client, "Parada inmediata activada");
            } else {
                BOT.tick(client);
            }
        });
        // Adds a key listener to every screen as it is initialised, so the emergency key also
        // works while a menu or chat screen has keyboard focus and the tick hook's consumeClick
        // path may not see the press.
        ScreenEvents.BEFORE_INIT.register((client, screen, width, height) ->
                ScreenKeyboardEvents.beforeKeyPress(screen).register(
                        (activeScreen, key) -> {
                            // matches compares the pressed key with the current binding, so a
                            // rebound emergency key is honoured here too. This path only stops the
                            // bot; ticking stays with the end-of-tick hook.
                            if (emergencyKey.matches(key)) {
                                VIDEO.cancel();
                                BOT.stop(client, "Parada inmediata activada");
                            }
                        }));
        // The same builder is registered under both names, so /solmedex and /bot accept the same
        // subcommands and arguments.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, context) -> {
            dispatcher.register(commandRoot("solmedex"));
            dispatcher.register(commandRoot("bot"));
        });
    }

    /**
     * Builds a fresh command tree on each call. Everything under a root funnels into a small set
     * of helpers: runScript, repeat, runCoordinates, the macro and waypoint wrappers, or direct
     * calls on BOT. Commands that take free text use greedy strings, so the argument absorbs the
     * rest of the line, spaces included. The "repite veces" count is limited to 1 to 1,000,000.
     * "infinito" passes count 0 with no duration, while "durante" passes count 0 plus the parsed
     * time. Typing just the root shows the general help.
     */
    static LiteralArgumentBuilder<FabricClientCommandSource> commandRoot(String name) {
        LiteralArgumentBuilder<FabricClientCommandSource> root = ClientCommands.literal(name)
                .then(VIDEO.commands())
                .then(ClientCommands.literal("comando")
                        .then(ClientCommands.argument("texto", StringArgumentType.greedyString())
                                .executes(ctx -> runScript(ctx.getSource(),
                                        "comando " + StringArgumentType.getString(ctx, "texto"), false))))
                .then(ClientCommands.literal("repite")
                        .then(ClientCommands.literal("infinito")
                                .then(ClientCommands.argument("acciones", StringArgumentType.greedyString())
                                        .executes(ctx -> repeat(ctx.getSource(), StringArgumentType.getString(ctx, "acciones"), 0, null))))
                        .then(ClientCommands.literal("veces")
                                .then(ClientCommands.argument("cantidad", IntegerArgumentType.integer(1, 1_000_000))
                                        .then(ClientCommands.argument("acciones", StringArgumentType.greedyString())
                                                .executes(ctx -> repeat(ctx.getSource(), StringArgumentType.getString(ctx, "acciones"),
                                                        IntegerArgumentType.getInteger(ctx, "cantidad"), null)))))
                        .then(ClientCommands.literal("durante")
                                .then(ClientCommands.argument("tiempo", StringArgumentType.word())
                                        .then(ClientCommands.argument("acciones", StringArgumentType.greedyString())
                                                .executes(ctx -> repeat(ctx.getSource(), StringArgumentType.getString(ctx, "acciones"),
                                                        0, StringArgumentType.getString(ctx, "tiempo")))))))
                .then(ClientCommands.literal("camina")
                        .then(ClientCommands.argument("coordenadas", StringArgumentType.greedyString())
                                .executes(ctx -> runCoordinates(ctx.getSource(), "camina",
                                        StringArgumentType.getString(ctx, "coordenadas")))))
                .then(ClientCommands.literal("mina")
                        .then(ClientCommands.argument("coordenadas", StringArgumentType.greedyString())
                                .executes(ctx -> runCoordinates(ctx.getSource(), "mina",
                                        StringArgumentType.getString(ctx, "coordenadas")))))
                .then(ClientCommands.literal("tira")
                        .executes(ctx -> {
                            // Plain "tira" behaves like "tira pila": DropTask(true) drops the
                            // whole stack. It replaces the queue directly without going through
                            // the script parser.
                            BOT.replace(List.of(new DropTask(true)));
                            feedback(ctx.getSource(), "Tirando la pila de la mano");
                            return 1;
                        })
                        .then(ClientCommands.literal("uno")
                                .executes(ctx -> {
                                    // "tira uno" passes false, so only a single item from the held
                                    // stack is dropped.
                                    BOT.replace(List.of(new DropTask(false)));
                                    feedback(ctx.getSource(), "Tirando un objeto de la mano");
                                    return 1;
                                }))
                        .then(ClientCommands.literal("pila")
                                .executes(ctx -> {
                                    // Same task as plain "tira", kept as an explicit spelling of
                                    // the default.
                                    BOT.replace(List.of(new DropTask(true)));
                                    feedback(ctx.getSource(), "Tirando la pila de la mano");
                                    return 1;
                                })))
                .then(ClientCommands.literal("espera")
                        .then(ClientCommands.argument("tiempo", StringArgumentType.word())
                                .executes(ctx -> runScript(ctx.getSource(),
                                        "espera " + StringArgumentType.getString(ctx, "tiempo"), false))))
                .then(ClientCommands.literal("hacer")
                        .then(ClientCommands.argument("acciones", StringArgumentType.greedyString())
                                .executes(ctx -> runScript(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "acciones"), false))))
                .then(ClientCommands.literal("agrega")
                        .then(ClientCommands.argument("acciones", StringArgumentType.greedyString())
                                .executes(ctx -> runScript(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "acciones"), true))))
                .then(ClientCommands.literal("parar")
                        .executes(ctx -> { VIDEO.cancel(); BOT.stop(Minecraft.getInstance(), "Detenido por el jugador"); return 1; }))
                .then(ClientCommands.literal("limpiar")
                        .executes(ctx -> { BOT.clearPending(); feedback(ctx.getSource(), "Cola pendiente eliminada"); return 1; }))
                .then(ClientCommands.literal("estado")
                        .executes(ctx -> { feedback(ctx.getSource(), BOT.status()); return 1; }))
                .then(ClientCommands.literal("ayuda")
                        .executes(ctx -> { showHelp(ctx.getSource()); return 1; })
                        .then(ClientCommands.literal("acciones")
                                .executes(ctx -> { showHelpTopic(ctx.getSource(), "acciones"); return 1; }))
                        .then(ClientCommands.literal("secuencias")
                                .executes(ctx -> { showHelpTopic(ctx.getSource(), "secuencias"); return 1; }))
                        .then(ClientCommands.literal("rutas")
                                .executes(ctx -> { showHelpTopic(ctx.getSource(), "rutas"); return 1; }))
                        .then(ClientCommands.literal("macros")
                                .executes(ctx -> { showHelpTopic(ctx.getSource(), "macros"); return 1; }))
                        .then(ClientCommands.literal("video")
                                .executes(ctx -> { showHelpTopic(ctx.getSource(), "video"); return 1; }))
                        .then(ClientCommands.literal("seguridad")
                                .executes(ctx -> { showHelpTopic(ctx.getSource(), "seguridad"); return 1; })))
                .executes(ctx -> { showHelp(ctx.getSource()); return 1; });
        // These subcommands are attached after the main chain was built. Brigadier matches
        // literals by name, not by the order they were added, so this placement does not change
        // which command runs.
        root.then(ClientCommands.literal("comando_tp")
                .then(ClientCommands.argument("tiempo", StringArgumentType.word())
                        .then(ClientCommands.argument("texto", StringArgumentType.greedyString())
                                .executes(ctx -> runScript(ctx.getSource(), "comando_tp "
                                        + StringArgumentType.getString(ctx, "tiempo") + " "
                                        + StringArgumentType.getString(ctx, "texto"), false)))));
        // pause reports whether anything was paused; with nothing running the player is told so,
        // and the command still returns 1.
        root.then(ClientCommands.literal("pausar")
                .executes(ctx -> { feedback(ctx.getSource(), BOT.pause(Minecraft.getInstance())
                        ? "Secuencia pausada" : "No hay secuencia activa"); return 1; }));
        // resume returns false unless the sequence was paused by the player, so pauses caused by
        // something else are not lifted here.
        root.then(ClientCommands.literal("reanudar")
                .executes(ctx -> { feedback(ctx.getSource(), BOT.resume()
                        ? "Secuencia reanudada" : "La secuencia no estaba pausada manualmente"); return 1; }));
        // Same steps as "parar", differing only in the reason passed to stop.
        root.then(ClientCommands.literal("cancelar")
                        .executes(ctx -> { VIDEO.cancel(); BOT.stop(Minecraft.getInstance(), "Cancelado por el jugador"); return 1; }));
        root.then(waypointCommands());
        // Parses the script and reports on it without touching the bot queue.
        root.then(ClientCommands.literal("simular")
                .then(ClientCommands.argument("acciones", StringArgumentType.greedyString())
                        .executes(ctx -> simulateScript(ctx.getSource(), StringArgumentType.getString(ctx, "acciones")))));
        root.then(macroCommands());
        return root;
    }

    /**
     * Every subcommand except the bare "macro" hint goes through withMacros. Save and update share
     * saveMacro, run and append share runMacro, and names are single words.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> macroCommands() {
        return ClientCommands.literal("macro")
                .executes(ctx -> {
                    feedback(ctx.getSource(), "Macros: guardar, actualizar, ejecutar, agregar, simular, ver, listar o borrar");
                    return 1;
                })
                .then(ClientCommands.literal("guardar").then(ClientCommands.argument("nombre", StringArgumentType.word())
                        .then(ClientCommands.argument("acciones", StringArgumentType.greedyString())
                                .executes(ctx -> saveMacro(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nombre"),
                                        StringArgumentType.getString(ctx, "acciones"), false)))))
                .then(ClientCommands.literal("actualizar").then(ClientCommands.argument("nombre", StringArgumentType.word())
                        .then(ClientCommands.argument("acciones", StringArgumentType.greedyString())
                                .executes(ctx -> saveMacro(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nombre"),
                                        StringArgumentType.getString(ctx, "acciones"), true)))))
                .then(ClientCommands.literal("ejecutar").then(ClientCommands.argument("nombre", StringArgumentType.word())
                        .executes(ctx -> runMacro(ctx.getSource(), StringArgumentType.getString(ctx, "nombre"), false))))
                .then(ClientCommands.literal("agregar").then(ClientCommands.argument("nombre", StringArgumentType.word())
                        .executes(ctx -> runMacro(ctx.getSource(), StringArgumentType.getString(ctx, "nombre"), true))))
                .then(ClientCommands.literal("simular").then(ClientCommands.argument("nombre", StringArgumentType.word())
                        .executes(ctx -> simulateMacro(ctx.getSource(), StringArgumentType.getString(ctx, "nombre")))))
                .then(ClientCommands.literal("ver").then(ClientCommands.argument("nombre", StringArgumentType.word())
                        .executes(ctx -> showMacro(ctx.getSource(), StringArgumentType.getString(ctx, "nombre")))))
                .then(ClientCommands.literal("listar").executes(ctx -> listMacros(ctx.getSource())))
                .then(ClientCommands.literal("borrar").then(ClientCommands.argument("nombre", StringArgumentType.word())
                        .executes(ctx -> deleteMacro(ctx.getSource(), StringArgumentType.getString(ctx, "nombre")))));
    }

    /**
     * Runs a macro command and turns IllegalArgumentException and IllegalStateException into a
     * "[SolmeDex]" chat error returning 0. Any other exception is not caught here.
     */
    private static int withMacros(FabricClientCommandSource source, MacroAction action) {
        try {
            // Throwing here, instead of dereferencing null, sends the uninitialised case through
            // the same chat-error path as any other macro failure.
            if (macros == null) throw new IllegalStateException("Macros no inicializadas");
            return action.run();
        } catch (IllegalArgumentException | IllegalStateException exception) {
            source.sendError(Component.literal("[SolmeDex] " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * "guardar" refuses a name that already exists and "actualizar" refuses one that doesn't, so
     * an accidental overwrite or a mistyped update is reported instead of silently succeeding. The
     * key used for the lookup and the store is the value returned by WaypointStore.checkName, not
     * the raw input.
     */
    private static int saveMacro(FabricClientCommandSource source, String name, String script, boolean update) {
        return withMacros(source, () -> {
            String normalized = WaypointStore.checkName(name);
            boolean exists = macros.get(normalized) != null;
            if (exists && !update) throw new IllegalArgumentException("Ya existe; usa /bot macro actualizar " + normalized);
            if (!exists && update) throw new IllegalArgumentException("No existe esa macro; usa /bot macro guardar " + normalized);
            macros.put(normalized, script);
            // The action count in the reply comes from parsing the stored script, so the player
            // sees how many tasks it expands to.
            feedback(source, (update ? "Macro actualizada: " : "Macro guardada: ")
                    + normalized + " (" + ScriptParser.parse(script).size() + " acciones)");
            return 1;
        });
    }

    /**
     * Turns a missing macro into an IllegalArgumentException, which the calling withMacros wrapper
     * reports as a chat error. The lookup uses the name as given.
     */
    private static String requireMacro(String name) {
        String script = macros.get(name);
        if (script == null) throw new IllegalArgumentException("No existe la macro " + WaypointStore.checkName(name));
        return script;
    }

    /**
     * Parsing happens before any call on BOT, so a macro that fails to parse leaves the current
     * queue untouched. append adds the tasks after the existing queue, and otherwise the queue is
     * replaced.
     */
    private static int runMacro(FabricClientCommandSource source, String name, boolean append) {
        return withMacros(source, () -> {
            List<BotTask> tasks = ScriptParser.parse(requireMacro(name));
            if (append) { BOT.append(tasks); feedback(source, "Macro " + WaypointStore.checkName(name)
                    + " agregada a la cola (" + tasks.size() + " acciones)"); }
            else { BOT.replace(tasks); feedback(source, "Macro " + WaypointStore.checkName(name)
                    + " iniciada (" + tasks.size() + " acciones)"); }
            return 1;
        });
    }

    /**
     * Sends one chat line per line of the simulation report and queues nothing.
     */
    private static int simulateMacro(FabricClientCommandSource source, String name) {
        return withMacros(source, () -> {
            SimulationReport.describe(ScriptParser.parse(requireMacro(name))).forEach(line -> feedback(source, line));
            return 1;
        });
    }

    /**
     * Echoes the stored script text, not the parsed tasks, after the checked name.
     */
    private static int showMacro(FabricClientCommandSource source, String name) {
        return withMacros(source, () -> {
            feedback(source, WaypointStore.checkName(name) + ": " + requireMacro(name));
            return 1;
        });
    }

    /**
     * Replies with a count and a comma-separated list, or a plain notice when the store is empty.
     */
    private static int listMacros(FabricClientCommandSource source) {
        return withMacros(source, () -> {
            List<String> names = macros.names();
            feedback(source, names.isEmpty() ? "No hay macros guardadas"
                    : "Macros (" + names.size() + "): " + String.join(", ", names));
            return 1;
        });
    }

    private static int deleteMacro(FabricClientCommandSource source, String name) {
        return withMacros(source, () -> {
            // remove reports whether anything was deleted, and false becomes a "does not exist"
            // error.
            if (!macros.remove(name)) throw new IllegalArgumentException("No existe esa macro");
            feedback(source, "Macro borrada: " + WaypointStore.checkName(name));
            return 1;
        });
    }

    /**
     * Lets macro handlers be lambdas that signal failure by throwing, which withMacros then
     * catches in one place.
     */
    @FunctionalInterface
    private interface MacroAction { int run(); }

    /**
     * Works like "macro simular" but on inline text. Only parse errors are caught, because no
     * store is involved.
     */
    private static int simulateScript(FabricClientCommandSource source, String script) {
        try {
            SimulationReport.describe(ScriptParser.parse(script)).forEach(line -> feedback(source, line));
            return 1;
        } catch (IllegalArgumentException exception) {
            source.sendError(Component.literal("[SolmeDex] " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Every subcommand except the bare hint runs inside withScope, so each one reads and writes
     * waypoints for the current world and dimension only. "listar" without an argument shows page
     * 1, and the page argument must be at least 1.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> waypointCommands() {
        return ClientCommands.literal("punto")
                .executes(ctx -> {
                    feedback(ctx.getSource(), "Puntos: guardar, actualizar, ver, listar, ir, ruta o borrar");
                    return 1;
                })
                .then(ClientCommands.literal("guardar")
                        .then(ClientCommands.argument("nombre", StringArgumentType.word())
                                .executes(ctx -> saveWaypoint(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nombre"), false))))
                .then(ClientCommands.literal("actualizar")
                        .then(ClientCommands.argument("nombre", StringArgumentType.word())
                                .executes(ctx -> saveWaypoint(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nombre"), true))))
                .then(ClientCommands.literal("ver")
                        .then(ClientCommands.argument("nombre", StringArgumentType.word())
                                .executes(ctx -> showWaypoint(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nombre")))))
                .then(ClientCommands.literal("listar").executes(ctx -> listWaypoints(ctx.getSource(), 1))
                        .then(ClientCommands.argument("pagina", IntegerArgumentType.integer(1))
                                .executes(ctx -> listWaypoints(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "pagina")))))
                .then(ClientCommands.literal("ir")
                        .then(ClientCommands.argument("nombre", StringArgumentType.word())
                                .executes(ctx -> goWaypoint(ctx.getSource(), StringArgumentType.getString(ctx, "nombre")))))
                .then(ClientCommands.literal("ruta")
                        .then(ClientCommands.argument("nombres", StringArgumentType.greedyString())
                                .executes(ctx -> routeWaypoints(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nombres")))))
                .then(ClientCommands.literal("borrar")
                        .then(ClientCommands.argument("nombre", StringArgumentType.word())
                                .executes(ctx -> deleteWaypoint(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nombre")))));
    }

    /**
     * Records the player's exact position as doubles at the moment the command runs. Like macros,
     * an existing name needs "actualizar" and a new name needs "guardar".
     */
    private static int saveWaypoint(FabricClientCommandSource source, String name, boolean update) {
        return withScope(source, scope -> {
            String normalized = WaypointStore.checkName(name);
            boolean exists = waypoints.get(scope, normalized) != null;
            if (exists && !update) throw new IllegalArgumentException("Ya existe; usa /bot punto actualizar " + normalized);
            if (!exists && update) throw new IllegalArgumentException("No existe ese punto; usa /bot punto guardar " + normalized);
            LocalPlayer player = Minecraft.getInstance().player;
            waypoints.put(scope, normalized, new WaypointStore.Waypoint(player.getX(), player.getY(), player.getZ()));
            feedback(source, (update ? "Punto actualizado: " : "Punto guardado: ") + normalized);
            return 1;
        });
    }

    /**
     * Reports a single waypoint's coordinates in the fixed two-decimal format.
     */
    private static int showWaypoint(FabricClientCommandSource source, String name) {
        return withScope(source, scope -> {
            WaypointStore.Waypoint point = requireWaypoint(scope, name);
            feedback(source, WaypointStore.checkName(name) + ": " + formatWaypoint(point));
            return 1;
        });
    }

    /**
     * Shows names eight per page. The page count rounds up, so 17 names give (17 + 7) / 8 = 3
     * pages, and page 3 covers indexes 16 to 16. The empty check comes first, so pages is at least
     * 1 when the range test runs; the argument's minimum of 1 rules out page 0.
     */
    private static int listWaypoints(FabricClientCommandSource source, int page) {
        return withScope(source, scope -> {
            List<String> names = waypoints.names(scope);
            if (names.isEmpty()) { feedback(source, "No hay puntos guardados en este mundo y dimension"); return 1; }
            int pages = (names.size() + 7) / 8;
            if (page > pages) throw new IllegalArgumentException("Solo hay " + pages + " paginas");
            int from = (page - 1) * 8;
            feedback(source, "Puntos (" + page + "/" + pages + "): "
                    + String.join(", ", names.subList(from, Math.min(from + 8, names.size()))));
            return 1;
        });
    }

    /**
     * Replaces the queue with one walk to the stored point, using the same false flag that
     * buildRoute uses for every leg.
     */
    private static int goWaypoint(FabricClientCommandSource source, String name) {
        return withScope(source, scope -> {
            WaypointStore.Waypoint point = requireWaypoint(scope, name);
            BOT.replace(List.of(new WalkTask(point.x(), point.y(), point.z(), false)));
            feedback(source, "Caminando al punto " + WaypointStore.checkName(name));
            return 1;
        });
    }

    /**
     * buildRoute throws before BOT.replace is reached, so an invalid route leaves the current
     * queue running. The reply rejoins the names with arrows, so "casa  mina" is shown as "casa ->
     * mina".
     */
    private static int routeWaypoints(FabricClientCommandSource source, String namesText) {
        return withScope(source, scope -> {
            List<BotTask> route = buildRoute(waypoints, scope, namesText);
            BOT.replace(route);
            feedback(source, "Ruta iniciada: " + namesText.trim().replaceAll("\\s+", " -> "));
            return 1;
        });
    }

    /**
     * Takes the store as a parameter rather than reading the static field, so it works with any
     * store and scope. Splitting on runs of whitespace gives one name per waypoint, and between 2
     * and 16 names are accepted. Repeats are allowed, so "a b a" produces three walks. The first
     * unknown name aborts the whole route, and the result is an unmodifiable copy in the order the
     * names were given.
     */
    static List<BotTask> buildRoute(WaypointStore store, String scope, String namesText) {
        String[] names = namesText.trim().split("\\s+");
        if (names.length < 2 || names.length > 16) throw new IllegalArgumentException("La ruta necesita entre 2 y 16 puntos");
        List<BotTask> route = new ArrayList<>();
        for (String name : names) {
            WaypointStore.Waypoint point = store.get(scope, name);
            if (point == null) throw new IllegalArgumentException("No existe el punto " + WaypointStore.checkName(name));
            route.add(new WalkTask(point.x(), point.y(), point.z(), false));
        }
        return List.copyOf(route);
    }

    private static int deleteWaypoint(FabricClientCommandSource source, String name) {
        return withScope(source, scope -> {
            if (!waypoints.remove(scope, name)) throw new IllegalArgumentException("No existe ese punto");
            feedback(source, "Punto borrado: " + WaypointStore.checkName(name));
            return 1;
        });
    }

    /**
     * Same missing-entry rule as requireMacro, but scoped, and used by the view and walk commands.
     */
    private static WaypointStore.Waypoint requireWaypoint(String scope, String name) {
        WaypointStore.Waypoint point = waypoints.get(scope, name);
        if (point == null) throw new IllegalArgumentException("No existe el punto " + WaypointStore.checkName(name));
        return point;
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the player's locale. For example,
     * 10.5, 64 and -3.25 print as "10.50 64.00 -3.25".
     */
    private static String formatWaypoint(WaypointStore.Waypoint point) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", point.x(), point.y(), point.z());
    }

    /**
     * Receives the scope computed by withScope, so handlers never derive it themselves.
     */
    @FunctionalInterface
    private interface ScopedWaypointAction { int run(String scope); }

    /**
     * Computes the scope once per command from the current client and passes it to the handler.
     * Because that computation happens inside the try, an IllegalArgumentException or
     * IllegalStateException it raises is reported the same way as the handler's own errors.
     */
    private static int withScope(FabricClientCommandSource source, ScopedWaypointAction action) {
        try {
            if (waypoints == null) throw new IllegalStateException("Puntos no inicializados");
            return action.run(WaypointContext.scope(Minecraft.getInstance()));
        } catch (IllegalArgumentException | IllegalStateException exception) {
            source.sendError(Component.literal("[SolmeDex] " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * The duration is converted to nanoseconds only when "durante" supplied one, and otherwise 0
     * is passed. Any IllegalArgumentException from DurationValue.nanos or from building the
     * RepeatTask happens before replace, so the old queue is kept on failure.
     */
    private static int repeat(FabricClientCommandSource source, String script, long count, String duration) {
        try {
            BOT.replace(List.of(new RepeatTask(script, count, duration == null ? 0L : DurationValue.nanos(duration))));
            feedback(source, "Repeticion lista. /bot parar la detiene; /bot estado muestra el avance");
            return 1;
        } catch (IllegalArgumentException exception) {
            source.sendError(Component.literal("[SolmeDex] " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Shared entry for "hacer", "agrega", "comando", "comando_tp", "espera", "camina" and "mina";
     * the last five first rebuild their arguments into a one-line script such as "espera 2s".
     * Parsing comes before any call on BOT, so a parse error leaves the queue unchanged.
     */
    private static int runScript(FabricClientCommandSource source, String script, boolean append) {
        try {
            List<BotTask> tasks = ScriptParser.parse(script);
            if (append) {
                BOT.append(tasks);
                feedback(source, "Agregadas " + tasks.size() + " acciones a la cola");
            } else {
                BOT.replace(tasks);
                feedback(source, "Iniciada una secuencia de " + tasks.size() + " acciones");
            }
            return 1;
        } catch (IllegalArgumentException exception) {
            source.sendError(Component.literal("[SolmeDex] " + exception.getMessage()));
            return 0;
        }
    }

    /**
     * Accepts exactly three whitespace-separated tokens and rejects any ';', so the text stays a
     * single action when it is spliced into a script line. For example, "10 64 ~-1" with action
     * "mina" becomes "mina 10 64 ~-1", while "10 64" gets the usage message.
     */
    private static int runCoordinates(FabricClientCommandSource source, String action, String coordinates) {
        String[] parts = coordinates.trim().split("\\s+");
        if (parts.length != 3 || coordinates.contains(";")) {
            source.sendError(Component.literal("[SolmeDex] Usa /bot " + action + " <x> <y> <z>"));
            return 0;
        }
        return runScript(source, action + " " + coordinates, false);
    }

    /**
     * Also used for the bare root command and as the fallback for an unknown help topic.
     */
    private static void showHelp(FabricClientCommandSource source) {
        feedback(source, "Ayuda: /bot ayuda acciones | secuencias | rutas | macros | video | seguridad");
        feedback(source, "Revisar antes de ejecutar: /bot simular <acciones>");
        feedback(source, "Estado: /bot estado; detener: /bot parar, /bot cancelar o F8 (predeterminada)");
        feedback(source, "Ejemplo: /bot hacer avanza 2s; espera 1s; mina 10 64 10");
        feedback(source, "Tambien puedes usar /solmedex en lugar de /bot");
    }

    /**
     * Topics arrive only from the fixed "ayuda" literals; the default branch still falls back to
     * the general help for any other string.
     */
    private static void showHelpTopic(FabricClientCommandSource source, String topic) {
        switch (topic) {
            case "acciones" -> {
                feedback(source, "Directas: /bot camina <x> <y> <z> | mina <x> <y> <z> | tira [uno|pila] | espera <tiempo>");
                feedback(source, "En /bot hacer: avanza, retrocede, izquierda, derecha, salta, mina_vista <tiempo>; mira <yaw> <pitch>");
                feedback(source, "Tambien: camina <x> <y> <z>; mina <x> <y> <z>; tira uno|pila; espera <tiempo>");
                feedback(source, "Con tiempo: ataca <t> (clic izquierdo), usa <t> (clic derecho, p. ej. colocar), agacha <t>");
                feedback(source, "mira_a <x> <y> <z> gira hacia un punto; come come lo que llevas en la mano si tienes hambre");
                feedback(source, "equipa <1-9|objeto> elige ranura o objeto de la barra rapida (equipa 2; equipa diamond_sword; ataca 2s)");
                feedback(source, "Servidor: comando <texto> envia; comando_tp <tiempo> <texto> espera mover al menos 2 bloques");
                feedback(source, "Tiempo: 0.5s, 2m, 1h. X/Z enteros absolutos apuntan al centro del bloque");
                feedback(source, "Coordenadas relativas: ~, ~2, ~-1.5; se resuelven al comenzar cada accion");
            }
            case "secuencias" -> {
                feedback(source, "/bot hacer <accion; accion> reemplaza la cola; /bot agrega <accion; accion> añade tareas");
                feedback(source, "/bot repite veces <n> <acciones> | durante <tiempo> <acciones> | infinito <acciones>");
                feedback(source, "/bot pausar y /bot reanudar conservan la tarea; /bot limpiar borra solo pendientes");
                feedback(source, "/bot parar, /bot cancelar o F8 predeterminada detienen la tarea y vacian la cola");
            }
            case "rutas" -> {
                feedback(source, "/bot punto guardar <nombre> guarda tu posicion exacta; actualizar <nombre> la cambia");
                feedback(source, "/bot punto listar [pagina] | ver <nombre> | borrar <nombre>");
                feedback(source, "/bot punto ir <nombre> o ruta <punto1> <punto2> ... (2 a 16 puntos)");
                feedback(source, "Los puntos se guardan por mundo o servidor y dimension; caminar sigue las reglas de seguridad");
            }
            case "macros" -> {
                feedback(source, "/bot macro guardar <nombre> <acciones> guarda una secuencia con nombre (max. 32 macros)");
                feedback(source, "/bot macro ejecutar <nombre> la inicia; agregar <nombre> la suma a la cola");
                feedback(source, "/bot macro simular <nombre> | ver <nombre> | listar | actualizar <nombre> <acciones> | borrar <nombre>");
                feedback(source, "Se guardan en config/solmedex-macros.json; una macro no puede llamar a otra");
            }
            case "video" -> {
                feedback(source, "/bot video seleccionar | cargar <ruta>; admite MP4, MOV, MKV, AVI y WEBM (max. 5 min, 256 MB)");
                feedback(source, "Necesita FFmpeg, FFprobe y Ollama local con modelo visual gemma3:4b");
                feedback(source, "/bot video ver revisa el plan; /bot video ejecutar inicia una pasada");
                feedback(source, "/bot video repite veces <n> | durante <tiempo> | infinito; /bot video cancelar descarta el plan");
            }
            case "seguridad" -> {
                feedback(source, "Caminar es en linea recta: se detiene ante terreno peligroso, obstaculos o falta de avance");
                feedback(source, "/bot simular <acciones> muestra el plan, el tiempo estimado y avisos sin ejecutar nada");
                feedback(source, "Abrir una pantalla pausa temporizadores; morir o cambiar de mundo detiene la secuencia");
                feedback(source, "F8 detiene tareas, suelta controles y cancela el analisis de video; se cambia en Controles");
                feedback(source, "Revisa los planes de video antes de ejecutarlos y prueba primero en un mundo de prueba");
            }
            default -> showHelp(source);
        }
    }

    /**
     * Every reply carries the "[SolmeDex]" prefix, the same prefix the error paths use.
     */
    private static void feedback(FabricClientCommandSource source, String message) {
        // Every success message is sent as plain literal text, with no translation key.
        source.sendFeedback(Component.literal("[SolmeDex] " + message));
    }

}
