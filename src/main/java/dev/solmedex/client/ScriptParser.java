/*
 * Turns a text script into an immutable list of bot tasks. The script is split on semicolons into
 * steps, and each step is split on whitespace; the first token, lowercased, picks the kind of task
 * and how many arguments it needs. Any bad step aborts the whole parse with an
 * IllegalArgumentException naming that step. The script must be at most 16,000 characters and
 * yield 1 to 256 actions.
 */
package dev.solmedex.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;

final class ScriptParser {
    private ScriptParser() {}

    static List<BotTask> parse(String script) {
        if (script.length() > 16_000) {
            throw new IllegalArgumentException("Secuencia demasiado larga");
        }
        List<BotTask> tasks = new ArrayList<>();
        for (String raw : script.split(";")) {
            String step = raw.trim();
            // Blank steps are skipped, so doubled or trailing semicolons, as in "espera 1;;mira 0
            // 0;", are accepted.
            if (step.isEmpty()) {
                continue;
            }
            String[] parts = step.split("\\s+");
            // Locale.ROOT keeps the keyword match independent of the default locale's case rules.
            String action = parts[0].toLowerCase(Locale.ROOT);
            switch (action) {
                case "camina", "caminar", "ve" -> {
                    requireCount(parts, 4, step);
                    tasks.add(new WalkTask(number(parts[1], step), number(parts[2], step), number(parts[3], step)));
                }
                case "mina", "minar" -> {
                    requireCount(parts, 4, step);
                    tasks.add(new MineTask(new BlockPos(integer(parts[1], step), integer(parts[2], step),
                            integer(parts[3], step))));
                }
                // The lowercased keyword itself is passed to TimedInputTask to choose the input,
                // and the single argument is read by DurationValue.nanos.
                case "avanza", "retrocede", "izquierda", "derecha", "salta", "mina_vista", "ataca", "usa", "agacha" -> {
                    requireCount(parts, 2, step);
                    tasks.add(new TimedInputTask(action, DurationValue.nanos(parts[1])));
                }
                case "mira" -> {
                    requireCount(parts, 3, step);
                    tasks.add(new ViewTask(number(parts[1], step), number(parts[2], step)));
                }
                case "tira", "tirar" -> {
                    if (parts.length > 2) {
                        throw invalid(step, "usa 'tira uno' o 'tira pila'");
                    }
                    // No argument or "pila" drops a whole stack, "uno" drops one item, and any
                    // other word is rejected. So "tira" gives DropTask(true) and "tira uno" gives
                    // DropTask(false).
                    boolean stack = parts.length == 1 || parts[1].equalsIgnoreCase("pila");
                    if (parts.length == 2 && !stack && !parts[1].equalsIgnoreCase("uno")) {
                        throw invalid(step, "usa 'tira uno' o 'tira pila'");
                    }
                    tasks.add(new DropTask(stack));
                }
                case "espera", "esperar" -> {
                    requireCount(parts, 2, step);
                    tasks.add(new WaitTask(DurationValue.nanos(parts[1])));
                }
                case "comando", "cmd" -> {
                    // Limit 2 keeps the rest of the step, spaces included, as the command text;
                    // that text cannot hold a semicolon, because a semicolon already ended the
                    // step.
                    String[] pair = step.split("\\s+", 2);
                    if (pair.length != 2) {
                        throw invalid(step, "falta el comando del servidor");
                    }
                    tasks.add(new ServerCommandTask(pair[1]));
                }
                case "comando_tp" -> {
                    // Limit 3 takes the second token as the wait time and everything after it as
                    // the command.
                    String[] triple = step.split("\\s+", 3);
                    if (triple.length != 3) {
                        throw invalid(step, "usa 'comando_tp <tiempo> <comando>'");
                    }
                    tasks.add(new TeleportCommandTask(triple[2], DurationValue.nanos(triple[1])));
                }
                default -> throw invalid(step, "accion desconocida: " + parts[0]);
            }
            // The check runs after each add, so adding the 257th action aborts the parse.
            if (tasks.size() > 256) {
                throw new IllegalArgumentException("Maximo 256 acciones por secuencia");
            }
        }
        if (tasks.isEmpty()) {
            throw new IllegalArgumentException("La secuencia esta vacia");
        }
        return List.copyOf(tasks);
    }

    private static void requireCount(String[] parts, int count, String step) {
        if (parts.length != count) {
            throw invalid(step, "numero incorrecto de argumentos");
        }
    }

    private static double number(String value, String step) {
        try {
            double result = Double.parseDouble(value);
            // This is a plain IllegalArgumentException, not a NumberFormatException, so it passes
            // through the catch below unchanged.
            if (!Double.isFinite(result) || Math.abs(result) > 30_000_000) {
                throw invalid(step, "coordenada fuera de rango");
            }
            return result;
        } catch (NumberFormatException error) {
            throw invalid(step, "coordenada invalida: " + value);
        }
    }

    private static int integer(String value, String step) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException error) {
            throw invalid(step, "numero entero invalido: " + value);
        }
    }

    /**
     * Returns instead of throwing, so callers write throw invalid(...) and the compiler sees that
     * the path ends there.
     */
    private static IllegalArgumentException invalid(String step, String reason) {
        return new IllegalArgumentException("Error en '" + step + "': " + reason);
    }
}
