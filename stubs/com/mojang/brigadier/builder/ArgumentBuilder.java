// Stand-in for Brigadier's ArgumentBuilder (not the real library): only what SolmeDex and the stand-in launcher call.
// The stand-in dispatcher walks these builder objects directly, as the command tree.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> child) {
        // Stores the child builder, unlike Brigadier, which builds it now, so later edits to it
        // still show.
        arguments.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    protected abstract T getThis();

    // Host-only: the children, in the order added (read by the stand-in CommandDispatcher).
    public List<ArgumentBuilder<S, ?>> getArguments() {
        return arguments;
    }

    // Host-only: the command of this node, or null (read by the stand-in CommandDispatcher).
    public Command<S> getCommand() {
        return command;
    }
}
