/*
 * Checks the point and macro commands through Game.type, asserting on the text each command prints
 * and on the player's position after Game.ticks. ok and refused tell a success line from one that
 * starts with [error]. Persistence is checked by opening a new WaypointStore or MacroStore on the
 * same config file and reading back what the commands saved. Points are also checked against the
 * world scope, by swapping the level, the singleplayer server and the current server on the
 * Minecraft instance.
 */
package dev.solmedex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class WaypointsMacrosTest {
    static Path config(String kind) {
        // The kind picks the file, waypoints or macros, under the game directory; a store reopened
        // here reads what the commands wrote.
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config/solmedex-" + kind + ".json");
    }

    static void ok(String line, String expected) {
        String out = Game.type(line);
        // Success needs the expected text and no [error] anywhere, since some replies join several
        // lines.
        assertTrue(out.contains(expected) && !out.contains("[error]"), line + " -> " + out);
    }

    static void refused(String line, String expected) {
        String out = Game.type(line);
        // A refusal must begin with [error], not merely mention it.
        assertTrue(out.startsWith("[error]") && out.contains(expected), line + " -> " + out);
    }

    static void at(Minecraft c, double x, double z) {
        // Half a block of tolerance on each axis, because walking ends near the target rather than
        // exactly on it.
        assertEquals(x, c.player.getX(), 0.5);
        assertEquals(z, c.player.getZ(), 0.5);
    }

    @Test
    void pointsKeepThePlayersPositionAreWalkedAndBelongToTheirWorldAndDimension() {
        Minecraft c = Game.fresh();
        Game.type("/tp 3.25 64 7.75");
        // Names are lowercased, so Casa is stored as casa and the next save of casa clashes with
        // it.
        ok("/bot punto guardar Casa", "Punto guardado: casa");
        refused("/bot punto guardar casa", "Ya existe");
        refused("/bot punto actualizar nada", "No existe");
        Game.type("/tp -2.5 64 1.5");
        ok("/bot punto guardar mina", "guardado");
        Game.type("/tp 3.7 64 -1.3");
        // Updating is case-insensitive and takes the current position, 3.7 64 -1.3, replacing 3.25
        // 64 7.75.
        ok("/bot punto actualizar CASA", "Punto actualizado: casa");
        ok("/bot punto ver casa", "casa: 3.70 64.00 -1.30");
        ok("/bot punto ruta mina casa", "mina -> casa");
        Game.ticks(1);
        String status = Game.type("/bot estado");
        // One tick into the route the first leg walks to mina, with casa still pending.
        assertTrue(status.contains("caminar a -2.50 64.00 1.50; pendientes: 1"), status);
        refused("/bot punto ruta mina nada", "No existe el punto nada");
        refused("/bot punto ruta casa", "entre 2 y 16");
        // Both 1 point and 17 points fall outside the allowed 2 to 16.
        refused("/bot punto ruta" + " casa".repeat(17), "entre 2 y 16");
        // The refused routes must leave the running route exactly as it was.
        assertEquals(status, Game.type("/bot estado"));
        // 150 ticks is enough to reach mina and then casa.
        Game.ticks(150);
        at(c, 3.7, -1.3);
        ok("/bot punto ir Mina", "Caminando al punto mina");
        Game.ticks(100);
        at(c, -2.5, 1.5);
        for (int i = 1; i <= 7; i++) {
            Game.type("/bot punto guardar p" + i);
        }
        // Eight names per page, in sorted order: casa, mina and p1 to p6 fill page 1, and p7 is
        // alone on page 2.
        ok("/bot punto listar", "Puntos (1/2): casa, mina, p1, p2, p3, p4, p5, p6");
        ok("/bot punto listar 2", "Puntos (2/2): p7");
        ok("/bot punto borrar P7", "Punto borrado: p7");
        refused("/bot punto listar 2", "Solo hay 1");
        refused("/bot punto borrar p7", "No existe");
        WaypointStore restarted = new WaypointStore(config("waypoints"));
        // The reopened store has the updated coordinates and no p7, so both the update and the
        // delete were written.
        assertEquals(new WaypointStore.Waypoint(3.7, 64, -1.3), restarted.get(WaypointContext.scope(c), "casa"));
        assertNull(restarted.get(WaypointContext.scope(c), "p7"));

        IntegratedServer world = c.getSingleplayerServer();
        c.level = new ClientLevel(Level.NETHER);
        // The dimension is part of the scope, so casa saved in the Overworld is not found in the
        // Nether.
        refused("/bot punto ver casa", "No existe el punto casa");
        c.level = new ClientLevel(Level.OVERWORLD);
        c.setSingleplayerServer(new IntegratedServer(() -> "Otro"));
        refused("/bot punto ver casa", "No existe el punto casa");
        c.setSingleplayerServer(null);
        // A multiplayer server is a scope of its own; saving casa there must not overwrite the
        // singleplayer point checked at the end.
        c.setCurrentServer(new ServerData("s", "127.0.0.1"));
        refused("/bot punto ver casa", "No existe el punto casa");
        ok("/bot punto guardar casa", "guardado");
        c.setCurrentServer(null);
        c.setSingleplayerServer(world);
        ok("/bot punto ver casa", "casa: 3.70 64.00 -1.30");
    }

    @Test
    void macrosAreCheckedBeforeSavingCappedAt32RunAndKept() {
        Minecraft c = Game.fresh();
        refused("/bot macro guardar mal vuela 3", "accion desconocida");
        refused("/bot macro ver mal", "No existe");
        // The name is lowercased, while the text after it is stored as typed, double space
        // included.
        ok("/bot macro guardar Giro mira 90 0;  espera 0.2s", "Macro guardada: giro (2 acciones)");
        refused("/bot macro guardar giro espera 1s", "Ya existe");
        refused("/bot macro actualizar otra espera 1s", "No existe");
        ok("/bot macro ver GIRO", "giro: mira 90 0;  espera 0.2s");
        ok("/bot macro simular giro", "2. esperar 0.2 segundos");
        // Simulating only describes the steps; nothing is left running.
        assertEquals("[SolmeDex] Sin tareas activas", Game.type("/bot estado"));
        ok("/bot macro ejecutar giro", "Macro giro iniciada (2 acciones)");
        Game.ticks(2);
        // Two ticks suffice for the first action, turning the yaw to 90.
        assertEquals(90, c.player.getYRot(), 0.01);
        ok("/bot macro agregar giro", "agregada a la cola");
        // Queuing again gives the current wait plus 2 pending steps: the rest of the first run and
        // both actions of the copy.
        ok("/bot estado", "esperar 0.2 segundos; pendientes: 2");
        Game.type("/bot parar");
        // giro plus m1 to m31 makes 32, so m32 hits the limit.
        for (int i = 1; i <= 31; i++) {
            Game.type("/bot macro guardar m" + i + " espera 1s");
        }
        refused("/bot macro guardar m32 espera 1s", "Maximo 32");
        ok("/bot macro actualizar giro espera 1s", "Macro actualizada: giro");
        // Names sort as strings, so m10 comes right after m1.
        ok("/bot macro listar", "Macros (32): giro, m1, m10");
        ok("/bot macro borrar M1", "Macro borrada: m1");
        MacroStore restarted = new MacroStore(config("macros"));
        assertEquals("espera 1s", restarted.get("giro"));
        // 32 minus the deleted m1 leaves 31.
        assertEquals(31, restarted.names().size());
        assertNull(restarted.get("m1"));
        assertNull(restarted.get("mal"));
    }
}
