// Stand-in for Brigadier's IntegerArgumentType (not the real library): only what SolmeDex and the stand-in launcher call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min) {
        return new IntegerArgumentType(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> ctx, String name) {
        return ctx.getArgument(name, Integer.class);
    }

    // A signed integer word, checked against the bounds.
    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        // Brigadier's readInt takes only 0-9, - and ., and gives separate too-low and too-high
        // errors; here the whole word is parsed and one message covers both bounds.
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Se esperaba un entero, se encontro '" + text + "'");
        }
        if (value < min || value > max) {
            reader.setCursor(start);
            if (max == Integer.MAX_VALUE) {
                throw new CommandSyntaxException("El entero debe ser al menos " + min + ", se encontro " + value);
            }
            throw new CommandSyntaxException("El entero debe estar entre " + min + " y " + max + ", se encontro " + value);
        }
        return value;
    }
}
