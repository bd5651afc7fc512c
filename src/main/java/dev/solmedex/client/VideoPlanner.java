/*
 * Drives the video subcommands that turn a clip into a reviewed, runnable bot plan. Choosing or
 * loading a file captures the player's position and world, runs VideoAnalyzer on a worker thread
 * and hands the result back through client.execute, where it becomes the pending plan shown to the
 * player. A generation counter tags each request so that results or chooser selections arriving
 * after a cancel or a newer request are dropped. Executing requires a plan from the current world
 * and wraps it in a RepeatTask given to the bot.
 */
package dev.solmedex.client;

import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

final class VideoPlanner {
    private final BotController bot;
    /**
     * One daemon thread means analyses run one at a time, off the client thread, and do not keep
     * the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "SolmeDex video analyzer");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Held so that cancel can interrupt the worker; it is null when no analysis is running.
     */
    private Future<?> analysisJob;
    /**
     * busy covers both an open file chooser and a running analysis, and plan and planLevel are set
     * together when a result is accepted. generation is bumped by choose, start and cancel, and
     * each callback compares it with the ticket it captured.
     */
    private String plan;
    private Object planLevel;
    private boolean busy;
    private int generation;

    VideoPlanner(BotController bot) {
        this.bot = bot;
    }

    LiteralArgumentBuilder<FabricClientCommandSource> commands() {
        return ClientCommands.literal("video")
                .then(ClientCommands.literal("seleccionar").executes(ctx -> choose()))
                .then(ClientCommands.literal("cargar")
                        .then(ClientCommands.argument("archivo", StringArgumentType.greedyString()).executes(ctx -> {
                            String path = StringArgumentType.getString(ctx, "archivo");
                            // A path wrapped in quotes, e.g. "run 1.mp4", is passed on without
                            // them and with its spaces kept, since the argument is greedy.
                            if (path.startsWith("\"") && path.endsWith("\"")) {
                                path = path.substring(1, path.length() - 1);
                            }
                            return start(path);
                        })))
                .then(ClientCommands.literal("ver").executes(ctx -> {
                    preview();
                    return 1;
                }))
                .then(ClientCommands.literal("ejecutar").executes(ctx -> execute(1, null)))
                .then(ClientCommands.literal("repite")
                        .then(ClientCommands.literal("infinito").executes(ctx -> execute(0, null)))
                        .then(ClientCommands.literal("veces")
                                .then(ClientCommands.argument("cantidad", IntegerArgumentType.integer(1, 1_000_000))
                                        .executes(ctx -> execute(IntegerArgumentType.getInteger(ctx, "cantidad"), null))))
                        .then(ClientCommands.literal("durante")
                                .then(ClientCommands.argument("tiempo", StringArgumentType.word())
                                        .executes(ctx -> execute(0, StringArgumentType.getString(ctx, "tiempo"))))))
                .then(ClientCommands.literal("cancelar").executes(ctx -> {
                    cancel();
                    say("Analisis cancelado y plan descartado");
                    return 1;
                }))
                .executes(ctx -> {
                    say("Video: seleccionar, cargar <ruta>, ver, ejecutar, repite infinito|veces <n>|durante <tiempo>, cancelar");
                    return 1;
                });
    }

    private int choose() {
        if (busy) {
            say("Ya hay un analisis o selector abierto");
            return 0;
        }
        // busy is set before the dialog opens, so a second choose or a start is refused until the
        // callback runs.
        busy = true;
        plan = null;
        int ticket = ++generation;
        Minecraft client = Minecraft.getInstance();
        say("Abriendo selector de video (MP4, MOV, MKV, AVI o WEBM)...");
        // The chooser runs on the Swing event thread, and its outcome is copied into final locals
        // so the client-thread callback can capture them.
        SwingUtilities.invokeLater(() -> {
            String selected = null;
            String error = null;
            try {
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle("SolmeDex - Seleccionar video para analizar localmente");
                chooser.setFileFilter(new FileNameExtensionFilter("Video de Minecraft", "mp4", "mov", "mkv", "avi", "webm"));
                if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                    selected = chooser.getSelectedFile().getAbsolutePath();
                }
            } catch (RuntimeException e) {
                error = "No se pudo abrir el selector; usa /bot video cargar <ruta>";
            }
            String path = selected;
            String failure = error;
            // Back on the client thread; ignore the result if it was cancelled meanwhile
            client.execute(() -> {
                if (generation != ticket) {
                    return;
                }
                // busy is cleared before start is called, because start refuses to run while busy.
                busy = false;
                if (failure != null) {
                    say(failure);
                } else if (path != null) {
                    start(path);
                } else {
                    say("Seleccion cancelada");
                }
            });
        });
        return 1;
    }

    private int start(String filename) {
        Minecraft client = Minecraft.getInstance();
        if (busy) {
            say("Ya hay un analisis en curso. /bot video cancelar lo descarta");
            return 0;
        }
        if (client.player == null || client.level == null) {
            say("Entra a un mundo antes de cargar el video");
            return 0;
        }
        // Position and rotation are read on the calling thread, before submission, and reach the
        // worker as a JSON object.
        JsonObject context = new JsonObject();
        context.addProperty("x", client.player.getX());
        context.addProperty("y", client.player.getY());
        context.addProperty("z", client.player.getZ());
        context.addProperty("yaw", client.player.getYRot());
        context.addProperty("pitch", client.player.getXRot());
        // The level is compared by identity, so both the result callback and a later execute can
        // tell whether the player has changed world.
        Object level = client.level;
        int ticket = ++generation;
        busy = true;
        plan = null;
        say("Analizando el video con FFmpeg y Ollama locales. /bot video cancelar descarta el resultado");
        analysisJob = executor.submit(() -> {
            try {
                Path file = Path.of(filename).toAbsolutePath().normalize();
                String lower = file.getFileName().toString().toLowerCase(Locale.ROOT);
                // These checks run on the worker thread: the name must end in one of the five
                // extensions, case-insensitively, and must point at a regular file.
                if (!lower.matches(".*\\.(mp4|mov|mkv|avi|webm)$") || !Files.isRegularFile(file)) {
                    throw new IllegalArgumentException("Selecciona un archivo MP4, MOV, MKV, AVI o WEBM existente");
                }
                long size = Files.size(file);
                if (size == 0 || size > 256L * 1024 * 1024) {
                    throw new IllegalArgumentException("El video debe ocupar entre 1 byte y 256 MB");
                }
                VideoAnalyzer.Result result = VideoAnalyzer.analyze(file, context);
                if (!result.script().isBlank()) {
                    // Parsing the script here means a script that ScriptParser rejects by throwing
                    // is reported through the failure path instead of being stored as the plan.
                    ScriptParser.parse(result.script());
                }
                client.execute(() -> {
                    if (generation != ticket) {
                        return;
                    }
                    busy = false;
                    analysisJob = null;
                    // A world switch during analysis discards the result; busy is already cleared,
                    // so a new analysis can start.
                    if (client.level != level) {
                        say("Cambiaste de mundo. Analiza el video de nuevo");
                        return;
                    }
                    say("Video: " + result.summary());
                    if (!result.warnings().isBlank()) {
                        say("Limites detectados: " + result.warnings());
                    }
                    if (result.script().isBlank()) {
                        say("No se dedujo una secuencia confiable. Prueba un clip en primera persona mas claro");
                    } else {
                        plan = result.script();
                        planLevel = level;
                        preview();
                        say("Revisa el plan antes de usar /bot video ejecutar");
                    }
                });
            } catch (Exception error) {
                String detail = String.valueOf(error.getMessage());
                client.execute(() -> {
                    if (generation == ticket) {
                        busy = false;
                        analysisJob = null;
                        say("No se pudo analizar: " + detail);
                    }
                });
            }
        });
        return 1;
    }

    void cancel() {
        // Bumping generation makes each callback from an earlier ticket ignore its result, even if
        // the worker finishes after this point.
        generation++;
        if (analysisJob != null) {
            // cancel(true) interrupts the worker, which VideoAnalyzer turns into killing any
            // running ffmpeg or ffprobe process.
            analysisJob.cancel(true);
            analysisJob = null;
        }
        busy = false;
        plan = null;
        planLevel = null;
    }

    private void preview() {
        if (plan == null) {
            say(busy ? "Analizando..." : "No hay un plan de video listo");
            return;
        }
        int index = 1;
        for (String step : plan.split(";")) {
            say(index++ + ". " + step.trim());
        }
    }

    private int execute(long count, String duration) {
        // The plan must exist and belong to the same world instance it was analysed in; a plan
        // from another world is refused but kept.
        if (plan == null || planLevel != Minecraft.getInstance().level) {
            say("Carga y revisa un video en este mundo primero");
            return 0;
        }
        try {
            // Any IllegalArgumentException from this line, such as one for bad time text, is shown
            // to the player instead of starting the bot.
            bot.replace(List.of(new RepeatTask(plan, count, duration == null ? 0L : DurationValue.nanos(duration))));
            say("Plan de video iniciado. /bot parar para detenerlo");
            return 1;
        } catch (IllegalArgumentException e) {
            say(e.getMessage());
            return 0;
        }
    }

    private static void say(String message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            client.player.sendSystemMessage(Component.literal("[SolmeDex] " + message));
        }
    }
}
