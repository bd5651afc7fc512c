/*
 * Checks walking, mining and dropping items by typing /bot commands and then running game ticks
 * with Game.ticks, asserting on the text printed and on the world afterwards. run collects the
 * output of both steps in order, released also asserts that every movement and action key is up,
 * and near and air read the player's position and the blocks. Each test starts from Game.fresh(),
 * and some call it again to reset the world between cases.
 */
package dev.solmedex.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class WorldActionsTest {
    static String run(int ticks, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Game.type(line)).append('\n');
        // Lines are typed in order before any tick runs, so setblock commands take effect before
        // the bot moves.
        return out.append(Game.ticks(ticks)).toString();
    }

    static void released(String out, String reason) {
        assertTrue(out.contains(reason), out);
        var o = Minecraft.getInstance().options;
        // Finishing or stopping must let go of every key the bot can hold, or the player would
        // keep moving.
        for (KeyMapping k : List.of(o.keyUp, o.keyDown, o.keyLeft, o.keyRight, o.keyJump, o.keyAttack, o.keyUse, o.keyShift))
            assertFalse(k.isDown(), out);
    }

    static void near(double x, double z, String out) {
        var p = Minecraft.getInstance().player;
        // Horizontal distance only; the height is not checked.
        assertTrue(Math.hypot(p.getX() - x, p.getZ() - z) < .5, out);
    }

    static boolean air(int x, int y, int z) {
        return Minecraft.getInstance().level.getBlockState(new BlockPos(x, y, z)).isAir();
    }

    @Test
    void walksStraightToBlockCentresDirectlyAndInScripts() {
        Game.fresh();
        String out = run(40, "/bot camina 3 64 0");
        released(out, "Secuencia completada");
        // Walking ends on the block centre: block 3, 64, 0 has its centre at 3.5, 0.5.
        near(3.5, .5, out);
        // Three spellings of walk in one script; the last leg returns to the centre of block 0, 0.
        out = run(60, "/bot hacer camina 3 64 3; caminar 0 64 3; ve 0 64 0");
        released(out, "Secuencia completada");
        near(.5, .5, out);
    }

    @Test
    void minesFacingTheBlockDirectlyAndInScripts() {
        var c = Game.fresh();
        String out = run(10, "/setblock 1 64 0 dirt", "/bot mina 1 64 0");
        assertTrue(air(1, 64, 0) && out.contains("Secuencia completada"), out);
        // Yaw -90 faces +X, toward the block at x 1.
        assertEquals(-90, c.player.getYRot(), 1);
        // An eye 1.62 above y 64, one block west of the centre 1.5, 64.5, 0.5, looks down
        // atan(1.12 / 1) ≈ 48.2 degrees.
        assertEquals(48.2, c.player.getXRot(), 1);
        out = run(20, "/bot hacer mina 0 63 1; minar 0 63 -1");
        assertTrue(air(0, 63, 1) && air(0, 63, -1), out);
    }

    @Test
    void dropsOneOrTheStackAndFailsWithAnEmptyHand() {
        Game.fresh();
        assertTrue(run(1, "/bot tira uno").contains("[juego] Tiraste 1 dirt"));
        // After dropping one of the 64 dirt, pila drops the remaining 63.
        assertTrue(run(1, "/bot tira pila").contains("[juego] Tiraste 63 dirt"));
        // With the hand now empty, tira with no argument fails as tirar pila.
        assertTrue(run(1, "/bot tira").contains("'tirar pila': No tienes nada en la mano"));
        Game.fresh();
        // In a fresh game tira with no argument drops the whole stack of 64.
        assertTrue(run(1, "/bot tira").contains("[juego] Tiraste 64 dirt"));
    }

    @Test
    void stopWhileWalkingOrMiningReleasesKeysAndAbortsBreaking() {
        var c = Game.fresh();
        run(5, "/bot camina 0 64 20");
        assertTrue(c.options.keyUp.isDown());
        released(run(0, "/bot parar"), "Detenido por el jugador");
        double z = c.player.getZ();
        run(3, "/setblock 0 64 3 stone", "/bot mina 0 64 3");
        // Three ticks into mining, breaking is still in progress, so stopping must interrupt it.
        assertTrue(c.gameMode.isDestroying());
        released(run(30, "/bot parar"), "Detenido por el jugador");
        // Stopping aborts the break: the game no longer reports breaking and the stone is still
        // there.
        assertFalse(c.gameMode.isDestroying() || air(0, 64, 3));
        // Mining from a standing position must not move the player.
        assertEquals(z, c.player.getZ());
    }

    @Test
    void walkStopsBeforeHazardsAndWhenNotGettingCloser() {
        // Each row holds the expected stop message followed by the commands that build the hazard
        // in front of the player.
        String[][] cases = {
            {"Terreno peligroso adelante (lava o fuego)", "/setblock 0 64 2 lava"},
            {"Terreno peligroso adelante (lava o fuego)", "/setblock 0 63 2 fire"},
            {"Caida de mas de 3 bloques", "/setblock 0 63 2 air", "/setblock 0 62 2 air", "/setblock 0 61 2 air",
                "/setblock 0 60 2 air"},
            {"pared de dos bloques", "/setblock 0 64 2 stone", "/setblock 0 65 2 stone"}};
        for (String[] lines : cases) {
            var c = Game.fresh();
            for (int i = 1; i < lines.length; i++) Game.type(lines[i]);
            released(run(40, "/bot camina 0 64 5"), lines[0]);
            // Stopping before z 1.7 keeps the player out of block z 2, where every hazard is, and
            // at y 64.
            assertTrue(c.player.getZ() < 1.7 && c.player.getY() == 64);
        }
        Game.fresh();
        // Clearing only three blocks leaves a drop of exactly 3, to 61, which is allowed, unlike
        // the four-block drop above.
        run(0, "/setblock 0 63 2 air", "/setblock 0 62 2 air", "/setblock 0 61 2 air");
        released(run(40, "/bot camina 0 61 2"), "Secuencia completada");
        Game.fresh();
        // y 80 cannot be reached on foot, so the walk ends because the distance stops shrinking.
        released(run(150, "/bot camina 0 80 0"), "El jugador no se acerca al destino");
    }

    @Test
    void climbsAOneBlockStepWithJumpHeld() {
        var c = Game.fresh();
        String out = run(40, "/setblock 0 64 2 stone", "/setblock 0 64 3 stone", "/bot camina 0 65 3");
        // The step is climbed by holding jump, which appears in the key log.
        assertTrue(out.contains("key.jump abajo") && out.contains("Secuencia completada"), out);
        assertEquals(65, c.player.getY());
    }

    @Test
    void miningRefusesBlocksOutOfReachOfTheEyesAndUnbreakableOnes() {
        Game.fresh();
        String out = run(2, "/bot mina 0 60 0");
        // y 60 is four blocks below the feet and out of reach of the eyes, so the block stays.
        assertTrue(out.contains("'minar 0 60 0': El bloque esta fuera de alcance") && !air(0, 60, 0), out);
        out = run(30, "/setblock 0 64 1 bedrock", "/bot mina 0 64 1");
        // Bedrock is refused as unbreakable, even after 30 ticks.
        assertTrue(out.contains("El bloque no se puede romper") && !air(0, 64, 1), out);
    }
}
