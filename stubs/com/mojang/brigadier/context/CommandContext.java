// Stand-in for Brigadier's CommandContext (not the real library): only what SolmeDex and the stand-in launcher call.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    // Host-only: made by the stand-in CommandDispatcher with the parsed arguments (name -> value).
    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        // int.class never matches here, unlike Brigadier, which accepts primitives through their
        // wrappers.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("No hay argumento '" + name + "' de tipo " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
