/*
 * Builds the dry-run text for a list of bot tasks without running any of them: a header with the
 * action count, the first ten descriptions, a count of the rest, an estimated time and one warning
 * line per kind of risky action found. Each kind is detected by task type or by the start of a
 * task's description.
 */
package dev.solmedex.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class SimulationReport {
    private static final int LISTED_ACTIONS = 10;

    private SimulationReport() {
    }

    static List<String> describe(List<BotTask> tasks) {
        List<String> lines = new ArrayList<>();
        lines.add("Simulacion: " + tasks.size() + (tasks.size() == 1 ? " accion" : " acciones")
                + "; no se ejecuta nada");
        // With 13 tasks, items 1 to 10 are listed here and the next check adds "... y 3 mas".
        for (int i = 0; i < Math.min(tasks.size(), LISTED_ACTIONS); i++) {
            lines.add((i + 1) + ". " + tasks.get(i).description());
        }
        if (tasks.size() > LISTED_ACTIONS) {
            lines.add("... y " + (tasks.size() - LISTED_ACTIONS) + " mas");
        }

        long estimated = 0;
        boolean commands = false;
        boolean breaking = false;
        boolean combatOrUse = false;
        boolean dropping = false;
        for (BotTask task : tasks) {
            estimated += task.estimatedNanos();
            String description = task.description();
            commands |= task instanceof ServerCommandTask || task instanceof TeleportCommandTask;
            breaking |= task instanceof MineTask
                    || description.startsWith("minar") || description.startsWith("mina_vista");
            // The prefix checks catch TimedInputTask descriptions, which begin with the action
            // name, e.g. "ataca 2.0s" or "usa 0.5s".
            combatOrUse |= description.startsWith("ataca") || description.startsWith("usa");
            dropping |= task instanceof DropTask;
        }
        // The sum is in nanoseconds, so 2_500_000_000 prints as 2.5 s; the line is left out when
        // no task reports any time.
        if (estimated > 0) {
            lines.add(String.format(Locale.ROOT, "Tiempo estimado: %.1f s (solo esperas y entradas con tiempo)",
                    estimated / 1_000_000_000D));
        }
        if (commands) {
            lines.add("Aviso: incluye comandos del servidor; revisalos antes de ejecutar");
        }
        if (breaking) {
            lines.add("Aviso: incluye minado; puede destruir bloques");
        }
        if (combatOrUse) {
            lines.add("Aviso: incluye atacar o usar objetos; puede danar criaturas o gastar objetos");
        }
        if (dropping) {
            lines.add("Aviso: incluye tirar objetos del inventario");
        }
        return lines;
    }
}
