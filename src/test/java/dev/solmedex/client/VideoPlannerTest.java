/*
 * Drives the /bot video commands end to end through Game.type and Game.until, with an HTTP server
 * answering the model calls and a clip that FFmpeg builds once before any test. Each test starts
 * from Game.fresh(), and whichever server serve or answer started is stopped after it, so the next
 * test can start its own. load types the cargar command and then waits for a given line, returning
 * all output so assertions can search it. The file also drives the Swing file chooser and calls
 * VideoAnalyzer.safeScript directly.
 */
package dev.solmedex.client;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import ollama.OllamaServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * /bot video against the Ollama stand-in and the real FFmpeg, on a clip made here: a moving test
 * pattern of 2 s, which gives two frames 1 s apart. The pom sets SOLMEDEX_VISION_MODEL to llava:7b.
 */
class VideoPlannerTest {
    /**
     * The last line printed once a plan is ready; load waits for it, so code after a load can rely
     * on a plan existing.
     */
    static final String PLAN_READY = "Revisa el plan antes de usar /bot video ejecutar";
    /**
     * Shared by every test and built once; both the directory name and the file name contain a
     * space, which the quoted-path test depends on.
     */
    static Path clip;
    /**
     * Set by serve or answer and stays null when a test starts no server, as in the no-server
     * check.
     */
    HttpServer server;

    @BeforeAll
    static void makeClip() throws Exception {
        clip = Files.createTempDirectory("solmedex video").resolve("paseo corto.mp4");
        // Needs ffmpeg on the PATH; inheritIO sends its errors to the test log, and -v error keeps
        // that log quiet otherwise.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=2:size=320x240:rate=10", "-pix_fmt", "yuv420p", clip.toString()).inheritIO().start();
        // A missing or failing ffmpeg fails setup here rather than surfacing later as confusing
        // analysis errors.
        assertEquals(0, ffmpeg.waitFor());
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            // A delay of 0 closes the server at once, so the next answer can bind port 11434 again
            // without waiting.
            server.stop(0);
        }
    }

    void serve(String model) throws IOException {
        // The list names the models the server offers; the unknown-model check passes gemma3:4b so
        // that the request for llava:7b gets a 404.
        server = OllamaServer.start(List.of(model));
    }

    /** A server that answers every request with the given Ollama reply. */
    void answer(String response) throws IOException {
        // Binds loopback port 11434 with backlog 0, which HttpServer treats as the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 11434), 0);
        server.createContext("/api/generate", exchange -> {
            // The request body is drained before replying, but its content is ignored, so every
            // prompt gets the same reply.
            exchange.getRequestBody().readAllBytes();
            byte[] body = response.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent, so the client reads a fixed-length body that ends at
            // close.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    static String until(String text) {
        // Returns the output gathered while waiting for text, with 15 as the limit given to
        // Game.until.
        return Game.until(text, 15);
    }

    static String load(Path file, String awaited) {
        // The path is quoted so its spaces stay in one argument; the immediate reply and the later
        // lines are joined so callers can check both.
        return Game.type("/bot video cargar \"" + file + "\"") + until(awaited);
    }

    static long count(String out, String line) {
        // Counts exact whole-line matches, so a one-step plan run n times gives n key presses.
        return out.lines().filter(line::equals).count();
    }

    @Test
    void loadsAQuotedPathWithSpacesAndShowsThePlanAgain() throws IOException {
        serve("llava:7b");
        Game.fresh();
        String out = load(clip, PLAN_READY);
        assertTrue(out.contains("[SolmeDex] Video: 2 fotogramas"), out);
        assertTrue(out.contains("[SolmeDex] Limites detectados: "), out);
        assertTrue(out.contains("[SolmeDex] 1. avanza 1.0s"), out);
        assertEquals("[SolmeDex] 1. avanza 1.0s", Game.type("/bot video ver"));
    }

    @Test
    void runsThePlanOnceOrRepeatsItByCountTimeOrUntilStopped() throws IOException {
        serve("llava:7b");
        Minecraft client = Game.fresh();
        load(clip, PLAN_READY);
        assertTrue(Game.type("/bot video ejecutar").contains("Plan de video iniciado"));
        String out = until("Secuencia completada");
        // A single run of the one-step plan presses the forward key once.
        assertEquals(1, count(out, "[tecla] key.forward abajo"));
        // Positive Z is south in Minecraft, and one second of walking forward carries the player
        // past 2.
        assertTrue(client.player.getZ() > 2, "the player walked south");
        Game.type("/bot video repite veces 2");
        // With a count of 2 the same step runs twice, so the press appears twice in the one
        // output.
        assertEquals(2, count(until("Secuencia completada"), "[tecla] key.forward abajo"));
        long start = System.nanoTime();
        Game.type("/bot video repite durante 1.5s");
        until("Secuencia completada");
        long took = (System.nanoTime() - start) / 1_000_000;
        // The elapsed time is in ms; it must be at least 1500 and under 2300, so the repeat ends
        // near the time asked for.
        assertTrue(took >= 1500 && took < 2300, took + " ms");
        // A time without the s suffix is refused and quoted back as typed.
        assertTrue(Game.type("/bot video repite durante 5").contains("Tiempo invalido: '5'"));
        Game.type("/bot video repite infinito");
        // An endless repeat must still be running after 2500 ms; only /bot parar ends it.
        assertFalse(Game.runFor(2500).contains("Secuencia completada"));
        assertTrue(Game.type("/bot parar").contains("Detenido por el jugador"));
    }

    @Test
    void cancelDropsTheAnalysisOrThePlanAndAWorldChangeRefusesIt() throws IOException {
        serve("llava:7b");
        Minecraft client = Game.fresh();
        Game.type("/bot video cargar " + clip);
        // A second load while the first analysis runs is refused instead of being queued.
        assertTrue(Game.type("/bot video cargar " + clip).contains("Ya hay un analisis en curso"));
        assertTrue(Game.type("/bot video cancelar").contains("Analisis cancelado y plan descartado"));
        // The cancelled analysis must not print its result late, even though 3000 ms would be
        // enough for it to finish.
        assertFalse(Game.runFor(3000).contains("Video:"));
        load(clip, PLAN_READY);
        Game.type("/bot video cancelar");
        assertTrue(Game.type("/bot video ver").contains("No hay un plan de video listo"));
        // Cancelling a ready plan also drops it, so both viewing and running it are refused.
        assertTrue(Game.type("/bot video ejecutar").contains("Carga y revisa un video en este mundo primero"));
        load(clip, PLAN_READY);
        // The plan belongs to the world it was loaded in; switching the level to the Nether makes
        // running it refuse.
        client.level = new ClientLevel(Level.NETHER);
        assertTrue(Game.type("/bot video ejecutar").contains("Carga y revisa un video en este mundo primero"));
        Game.type("/bot video cargar " + clip);
        // The analysis started in the Nether finishes after the switch back, and its result is
        // refused with a request to analyse again.
        client.level = new ClientLevel(Level.OVERWORLD);
        assertTrue(until("Cambiaste de mundo").contains("Cambiaste de mundo. Analiza el video de nuevo"));
    }

    /** Waits for the open file chooser, then acts on it on the Swing thread. */
    static void inChooser(Consumer<JFileChooser> action) throws Exception {
        // Polls every 50 ms for up to 10 s (10_000_000_000 ns), since the chooser opens on another
        // thread after the command returns.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(50)) {
            for (Window window : Window.getWindows()) {
                // getWindows also lists hidden windows, so only showing ones are searched.
                JFileChooser chooser = window.isShowing() ? find(window) : null;
                if (chooser != null) {
                    // Swing components must be changed on the event thread; the method returns
                    // without waiting for the action to run.
                    SwingUtilities.invokeLater(() -> action.accept(chooser));
                    return;
                }
            }
        }
        fail("no file chooser opened");
    }

    static JFileChooser find(Component component) {
        // Depth-first search of the component tree that returns the first chooser found, or null
        // when there is none.
        if (component instanceof JFileChooser chooser) {
            return chooser;
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                JFileChooser chooser = find(child);
                if (chooser != null) {
                    return chooser;
                }
            }
        }
        return null;
    }

    @Test
    void selectorAnalysesTheChosenClipOrSaysItWasCancelled() throws Exception {
        serve("llava:7b");
        Game.fresh();
        assertTrue(Game.type("/bot video seleccionar").contains("Abriendo selector de video"));
        // A second selector request while one is open is refused.
        assertTrue(Game.type("/bot video seleccionar").contains("Ya hay un analisis o selector abierto"));
        inChooser(chooser -> {
            chooser.setSelectedFile(clip.toFile());
            // Setting the file and then approving acts as a user picking the clip.
            chooser.approveSelection();
        });
        assertTrue(until(PLAN_READY).contains("[SolmeDex] 1. avanza 1.0s"));
        Game.type("/bot video seleccionar");
        inChooser(JFileChooser::cancelSelection);
        assertTrue(until("Seleccion cancelada").contains("[SolmeDex] Seleccion cancelada"));
    }

    @Test
    void reportsMissingFilesFilesThatAreNotClipsNoServerAndAnUnknownModel() throws IOException {
        // No server is started, so the first three loads must fail before any model call, and the
        // fourth fails for lack of a server.
        Game.fresh();
        String failed = "No se pudo analizar";
        Path dir = clip.getParent();
        // A file with a valid extension that does not exist is refused.
        assertTrue(load(dir.resolve("falta.mp4"), failed).contains("Selecciona un archivo MP4, MOV, MKV, AVI o WEBM existente"));
        Path notes = Files.writeString(dir.resolve("notas.txt"), "texto");
        // An existing file whose extension is not in the list is refused the same way.
        assertTrue(load(notes, failed).contains("Selecciona un archivo MP4"));
        Path fake = Files.writeString(dir.resolve("falso.mp4"), "esto no es un video");
        // A file with a video extension but no video content fails in ffprobe.
        assertTrue(load(fake, failed).contains("No se pudo analizar: ffprobe fallo: "));
        assertTrue(load(clip, failed).contains("Inicia Ollama e instala el modelo con 'ollama pull llava:7b'"));
        serve("gemma3:4b");
        // The server lacks llava:7b, so its 404 and error body are shown to the player.
        assertTrue(load(clip, failed).contains("Ollama devolvio 404: {\"error\":\"model 'llava:7b' not found\"}"));
    }

    @Test
    void repliesThatAreNotThePlanJsonOrProposeForbiddenActionsGiveNoPlan() throws IOException {
        Game.fresh();
        // A reply whose response is prose rather than JSON gives no plan.
        answer("{\"model\":\"llava:7b\",\"response\":\"Veo a un jugador caminando\",\"done\":true}");
        assertTrue(load(clip, "No se pudo analizar").contains("Ollama no devolvio el plan JSON esperado"));
        // The previous server must stop before answer binds port 11434 again.
        server.stop(0);
        // After Java unescaping, response holds a JSON object with an empty warnings field and a
        // script naming an action that is not allowed.
        answer("{\"response\":\"{\\\"summary\\\":\\\"Camina\\\",\\\"warnings\\\":\\\"\\\",\\\"script\\\":\\\"comando op yo\\\"}\"}");
        String out = load(clip, "No se dedujo una secuencia confiable");
        assertTrue(out.contains("Limites detectados: El modelo propuso una accion no permitida; plan descartado."), out);
        // The discarded plan leaves nothing to run.
        assertTrue(Game.type("/bot video ejecutar").contains("Carga y revisa un video"));
    }

    @Test
    void safeScriptTakesOnlyShortMovesOfTenthsToFiveSecondsAndAtMostTwelveSteps() {
        // Accepted: an empty script, verbs in any case, no space after a semicolon, 0.1 s to 5 s,
        // and 12 steps (11 repeats plus one).
        for (String script : List.of("", "avanza 2s; espera 0.1s; salta 5s", "RETROCEDE 0.5s;izquierda 1s; derecha 1.0s",
                "espera 1s;".repeat(11) + "espera 1s")) {
            assertTrue(VideoAnalyzer.safeScript(script), script);
        }
        // Refused: 13 steps, a trailing semicolon, unknown verbs, a missing or extra time, 0.09 s,
        // 5.01 s, minutes, a negative time and exponent notation.
        for (String script : List.of("espera 1s;".repeat(12) + "espera 1s", "avanza 1s;", "mina 1 2 3", "comando 1s",
                "avanza", "avanza 1s 2s", "avanza 0.09s", "avanza 5.01s", "avanza 1m", "avanza -1s", "avanza 1e1s")) {
            assertFalse(VideoAnalyzer.safeScript(script), script);
        }
    }
}
