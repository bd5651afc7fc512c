/*
 * Tests the bot end to end through Game's typed commands and ticks, and tests the parts on their
 * own. BotController is driven with Step tasks, ActiveTimer and RepeatTask with a hand-set clock
 * array, and DurationValue directly. Each end-to-end test begins with Game.fresh, so no sequence
 * carries over.
 */
package dev.solmedex.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class TaskCoreTest {
    /**
     * The record's description() and failureReason() accessors implement the interface methods, so
     * the result and the reason come straight from the constructor arguments.
     */
    record Step(String description, Supplier<TaskResult> body, String failureReason) implements BotTask {
        public TaskResult tick(Minecraft client) {
            return body.get();
        }
    }

    static void finishesAfter(long millis, String command) {
        long start = System.nanoTime();
        Game.type(command);
        assertTrue(Game.until("Secuencia completada", 3).contains("Secuencia completada"));
        long took = (System.nanoTime() - start) / 1_000_000;
        // Example: a 200 ms wait must take 200 to 999 ms from typing to the completion message.
        assertTrue(took >= millis && took < millis + 800);
    }

    static boolean idle() {
        return Game.type("/bot estado").contains("Sin tareas activas");
    }

    @Test
    void queueCommandsReplaceAppendClearPauseResumeStopAndRefuseBadScripts() {
        Minecraft client = Game.fresh();
        Game.type("/bot hacer avanza 5s; espera 5s");
        Game.type("/bot agrega espera 5s");
        // After one tick the first task is current and two are pending.
        Game.ticks(1);
        // The bad script is refused before it replaces anything, so the status line below still
        // shows the same queue.
        assertTrue(Game.type("/bot hacer espera 5").contains("[error] [SolmeDex] Tiempo invalido: '5'"));
        assertTrue(Game.type("/bot estado").contains("avanza 5.0s; pendientes: 2"));
        // Clears only pending, so the running task remains for the pause below, and the status
        // shows pendientes: 0.
        Game.type("/bot limpiar");
        assertTrue(Game.type("/bot pausar").contains("Secuencia pausada"));
        assertTrue(Game.type("/bot pausar").contains("No hay secuencia activa"));
        assertTrue(Game.type("/bot estado").contains("5.0s (pausada); pendientes: 0"));
        // Nothing is pressed while paused: pause lifted the keys, and tick returns before reaching
        // the task.
        assertFalse(Game.ticks(1).contains("[tecla]"));
        assertTrue(Game.type("/bot reanudar").contains("Secuencia reanudada"));
        assertTrue(Game.type("/bot reanudar").contains("no estaba pausada"));
        assertTrue(Game.ticks(1).contains("key.forward abajo"));
        Game.type("/bot agrega espera 5s");
        // Replacing drops the running walk and the appended wait. The two look steps finish one
        // per tick, so two ticks end on the angles 45 and -30.
        Game.type("/bot hacer mira 90 0");
        Game.type("/bot agrega mira 45 -30");
        assertTrue(Game.ticks(2).contains("[SolmeDex] Secuencia completada"));
        assertTrue(client.player.getYRot() == 45 && client.player.getXRot() == -30);
        assertTrue(idle());
        for (String stop : List.of("parar", "cancelar")) {
            Game.type("/bot hacer espera 5s");
            assertTrue(Game.type("/bot " + stop).contains("por el jugador") && idle());
        }
    }

    @Test
    void timedActionsPressTheirKeysInTurnAndReleaseThem() {
        Game.fresh();
        Game.type("/bot hacer " + "avanza retrocede izquierda derecha salta mina_vista ataca usa agacha "
                .replace(" ", " 0.01s;"));
        String out = Game.until("Secuencia completada", 3);
        // substring(12) cuts "[tecla] key." from each line. mina_vista and ataca both press
        // attack, so attack appears twice.
        assertEquals("forward back left right jump attack attack use sneak ".replaceAll("(\\w+) ", "$1 abajo,$1 arriba,"),
                out.lines().filter(line -> line.startsWith("[tecla]")).map(line -> line.substring(12) + ",")
                        .reduce("", String::concat));
    }

    @Test
    void waitsServerCommandsAndTeleportsWithTheirLimits() {
        Game.fresh();
        finishesAfter(200, "/bot espera 0.2s");
        Game.type("/bot comando /say hola");
        assertTrue(Game.ticks(1).contains("[servidor] /say hola"));
        Game.type("/bot comando_tp 5s tp ~ ~ ~2");
        assertTrue(Game.ticks(1).contains("Secuencia completada"));
        // The tp of 1.9 must fail after its 0.1 s window, and the queued wait must go with it.
        Game.type("/bot comando_tp 0.1s tp ~ ~ ~1.9; espera 5s");
        String out = Game.until("Fallo", 3);
        assertTrue(out.contains("Fallo la tarea 'enviar /tp ~ ~ ~1.9 y esperar cambio de posicion': No se detecto"), out);
        assertTrue(idle());
    }

    @Test
    void repeatByCountForATimeAndWithoutEnd() {
        Minecraft client = Game.fresh();
        finishesAfter(0, "/bot repite veces 3 comando_tp 1s tp ~2 ~ ~");
        // Three moves of +2 from x = 0.5 give 0.5 + 3 × 2 = 6.5.
        assertEquals(6.5, client.player.getX());
        // The 0.2 s limit ends the loop even though its inner wait is 1 s.
        finishesAfter(200, "/bot repite durante 0.2s espera 1s");
        Game.type("/bot repite infinito mira 5 0");
        Game.ticks(50);
        // One look step finishes per tick, so 50 ticks make 50 laps.
        assertTrue(Game.type("/bot estado").contains("repetir infinitamente; vueltas completas: 50"));
    }

    @Test
    void simulateReportsAndRunsNothing() {
        Game.fresh();
        String out = Game.type("/solmedex simular espera 2s; ataca 0.5s");
        // The estimate is 2 s plus 0.5 s; nothing is queued, so the controller stays idle.
        assertTrue(out.contains("Simulacion: 2 acciones; no se ejecuta nada")
                && out.contains("Tiempo estimado: 2.5 s") && out.contains("Aviso: incluye atacar"), out);
        assertTrue(idle());
    }

    @Test
    void f8StopsInGameAndInAScreenAndAScreenPausesTimers() {
        Game.fresh();
        Game.type("/bot hacer avanza 5s");
        Game.ticks(2);
        Game.type("tecla F8");
        assertTrue(Game.ticks(1).contains("Parada inmediata activada"));
        Game.type("/bot hacer espera 0.2s; avanza 5s");
        Game.ticks(1);
        Game.type("tecla E");
        Game.runFor(300);
        // The 300 ms under the screen is not counted, so the 0.2 s wait is not over two ticks
        // after the screen closes.
        assertTrue(Game.type("/bot estado").contains("segundos (pausada por una pantalla)"));
        Game.type("tecla ESCAPE");
        assertFalse(Game.ticks(2).contains("key.forward"));
        Game.until("key.forward abajo", 3);
        // Opening a screen must lift forward at once, and no tick under the screen may press it
        // again.
        assertTrue(Game.type("tecla E").contains("key.forward arriba"));
        assertFalse(Game.ticks(1).contains("key.forward abajo"));
        assertTrue(Game.type("tecla F8").contains("Parada inmediata activada"));
        Game.type("tecla ESCAPE");
        assertTrue(idle());
    }

    @Test
    void deathOrAWorldChangeStopsTheSequence() {
        Minecraft client = Game.fresh();
        Game.type("/bot hacer espera 5s");
        Game.ticks(1);
        Game.type("/kill");
        assertTrue(Game.ticks(1).contains("Secuencia detenida: el jugador murio o cambio de mundo"));
        Game.type("/bot hacer espera 5s");
        Game.ticks(1);
        // A new level object differs from the bound one, so the next tick stops the sequence.
        client.level = new ClientLevel(Level.NETHER);
        assertTrue(Game.ticks(1).contains("Secuencia detenida"));
    }

    @Test
    void aFailureOrAnExceptionEndsTheQueueWithItsReason() {
        Minecraft client = Game.fresh();
        BotController bot = new BotController();
        for (Step step : List.of(new Step("falla", () -> TaskResult.FAILED, "motivo"),
                new Step("rota", () -> { throw new IllegalStateException("motivo"); }, ""))) {
            // Each step is queued twice; one failing tick must drop the second copy as well.
            bot.replace(List.of(step, step));
            // Pressed first to prove that stop lifts held keys.
            client.options.keyJump.setDown(true);
            int from = Main.lines().size();
            bot.tick(client);
            assertTrue(Main.lines().subList(from, Main.lines().size())
                    .contains("[SolmeDex] Fallo la tarea '" + step.description() + "': motivo"));
            assertFalse(client.options.keyJump.isDown());
            assertEquals("Sin tareas activas", bot.status());
        }
    }

    @Test
    void activeTimerLeavesPausedSpansOut() {
        long[] now = {0};
        ActiveTimer timer = new ActiveTimer(() -> now[0]);
        // A pause before start is ignored, and nothing expires before start, not even a limit of
        // 0.
        timer.pause();
        assertFalse(timer.expired(0));
        now[0] = 10;
        timer.start();
        timer.resume();
        now[0] = 12;
        assertTrue(timer.expired(2));
        timer.pause();
        now[0] = 20;
        timer.pause();
        // The second pause is ignored, so the time still stops at 12: 12 - 10 = 2, under 3.
        assertFalse(timer.expired(3));
        now[0] = 30;
        timer.resume();
        timer.start();
        now[0] = 35;
        // The pause from 12 to 30 adds 18, so at 35 the running time is 35 - 10 - 18 = 7.
        assertTrue(timer.expired(7));
        assertFalse(timer.expired(8));
    }

    @Test
    void durationValueAcceptsDecimalsWithAUnitOnly() {
        assertEquals(List.of(500_000_000L, 120_000_000_000L, 3_600_000_000_000L),
                List.of("0.5s", "2m", "1h").stream().map(DurationValue::nanos).toList());
        // Each bad text breaks one rule: no unit, a sign, empty, words, and 9999999h overflowing a
        // long.
        for (String bad : List.of("5", "-1s", "", "dos s", "9999999h")) {
            assertTrue(assertThrows(IllegalArgumentException.class, () -> DurationValue.nanos(bad))
                    .getMessage().contains("'" + bad + "'"), bad);
        }
    }

    @Test
    void repeatTaskEndsAfterItsCountOrItsRunningTime() {
        Supplier<List<BotTask>> factory = () -> List.of(new Step("paso", () -> TaskResult.SUCCESS, ""));
        long[] now = {0};
        RepeatTask counted = new RepeatTask(factory, 2, 0, () -> now[0]);
        // The step succeeds at once, so each tick is one lap: RUNNING after the first tick,
        // SUCCESS after the second. The client is null because Step never reads it.
        assertEquals(TaskResult.RUNNING, counted.tick(null));
        assertEquals(TaskResult.SUCCESS, counted.tick(null));
        RepeatTask timed = new RepeatTask(factory, 0, 10, () -> now[0]);
        timed.tick(null);
        now[0] = 5;
        timed.pause(null);
        now[0] = 50;
        timed.resume(null);
        now[0] = 54;
        // The pause from 5 to 50 is left out, so the running time is 9 at 54 and reaches the limit
        // of 10 at 55.
        assertEquals(TaskResult.RUNNING, timed.tick(null));
        now[0] = 55;
        assertEquals(TaskResult.SUCCESS, timed.tick(null));
    }
}
