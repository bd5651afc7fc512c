// Stand-in for Brigadier's CommandSyntaxException (not the real library): only what SolmeDex and the stand-in launcher call.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
