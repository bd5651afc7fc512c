// Stand-in for Brigadier's CommandDispatcher (not the real library): only what SolmeDex and the stand-in launcher call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps builders rather than built CommandNode trees, so there is no getRoot, parse or suggestion
 * support, all of which Brigadier's dispatcher offers.
 */
public class CommandDispatcher<S> {
    // The registered commands hang from a nameless root node.
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public CommandDispatcher() {
    }

    /**
     * Returns nothing here, unlike Brigadier, whose register builds the command and returns the
     * resulting LiteralCommandNode.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    // Host-only: true when a registered root literal has that name.
    public boolean hasRoot(String name) {
        for (ArgumentBuilder<S, ?> child : root.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(name)) {
                return true;
            }
        }
        return false;
    }

    // Parses the whole input first, then runs the command reached (its exceptions propagate).
    public int execute(String input, S source) throws CommandSyntaxException {
        Outcome<S> outcome = walk(root, new StringReader(input), new HashMap<>(), input);
        if (outcome.error() != null) {
            throw new CommandSyntaxException(outcome.error());
        }
        return outcome.command().run(new CommandContext<>(source, outcome.arguments()));
    }

    // A command with its arguments, or an error found at a position (argumentError: an argument's own parse message).
    private record Outcome<T>(Command<T> command, Map<String, Object> arguments,
                              String error, boolean argumentError, int position) {
    }

    private Outcome<S> walk(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> arguments, String input) {
        int start = reader.getCursor();
        if (!reader.canRead()) {
            if (node.getCommand() != null) {
                return new Outcome<>(node.getCommand(), arguments, null, false, start);
            }
            // The stub's own message; Brigadier throws its built-in unknown-command exception when
            // input ends on a node without a command.
            return failure("Comando incompleto: " + input, false, start);
        }
        // A literal equal to the whole next word wins.
        String word = reader.readUnquotedString();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                endOfWord(reader);
                return walk(child, reader, arguments, input);
            }
        }
        // Otherwise the arguments in order, backtracking when the rest fails.
        Outcome<S> best = null;
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!(child instanceof RequiredArgumentBuilder<?, ?> argument)) {
                continue;
            }
            reader.setCursor(start);
            Outcome<S> outcome;
            try {
                Object value = argument.getType().parse(reader);
                if (endOfWord(reader)) {
                    Map<String, Object> next = new HashMap<>(arguments);
                    next.put(argument.getName(), value);
                    outcome = walk(child, reader, next, input);
                    if (outcome.error() == null) {
                        return outcome;
                    }
                } else {
                    outcome = failure(unknown(input), false, start);
                }
            } catch (CommandSyntaxException e) {
                outcome = failure(e.getMessage(), true, start);
            }
            best = better(best, outcome);
        }
        return best != null ? best : failure(unknown(input), false, start);
    }

    // After a word: a space (skipped) or the end.
    private static boolean endOfWord(StringReader reader) {
        if (!reader.canRead()) {
            return true;
        }
        if (reader.peek() == ' ') {
            reader.skip();
            return true;
        }
        return false;
    }

    // The error found deeper wins; at the same depth an argument's own message beats a generic one; then the first.
    private static <T> Outcome<T> better(Outcome<T> a, Outcome<T> b) {
        if (a == null) {
            return b;
        }
        if (a.position() != b.position()) {
            return b.position() > a.position() ? b : a;
        }
        return b.argumentError() && !a.argumentError() ? b : a;
    }

    private static <T> Outcome<T> failure(String error, boolean argumentError, int position) {
        return new Outcome<>(null, null, error, argumentError, position);
    }

    private static String unknown(String input) {
        return "Comando desconocido o argumento incorrecto: " + input;
    }
}
