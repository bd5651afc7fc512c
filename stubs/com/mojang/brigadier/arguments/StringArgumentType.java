// Stand-in for Brigadier's StringArgumentType (not the real library): only what SolmeDex and the stand-in launcher call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    // One word: a run of non-space chars.
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    // The rest of the line, exactly as typed.
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (greedy) {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return rest;
        }
        String word = reader.readUnquotedString();
        // Brigadier's word() returns an empty word with no such check; this stub also lacks its
        // quotable string() type.
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Se esperaba una palabra");
        }
        return word;
    }
}
