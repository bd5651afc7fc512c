/*
 * Checks that /bot and /solmedex both answer help with the same text, and that an unknown
 * subcommand prints an [error] line.
 */
package dev.solmedex.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void bothRootsAnswerHelpAndAnUnknownSubcommandIsASyntaxError() {
        Game.fresh();
        for (String root : new String[] {"/bot", "/solmedex"}) {
            String help = Game.type(root + " ayuda");
            assertTrue(help.contains("[SolmeDex] Ayuda: /bot ayuda acciones"), help);
            assertTrue(help.contains("Tambien puedes usar /solmedex"), help);
        }
        assertTrue(Game.type("/bot volar").startsWith("[error] "));
    }
}
