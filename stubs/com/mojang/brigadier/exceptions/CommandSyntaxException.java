// Stand-in for Brigadier (com.mojang.brigadier): the error thrown when a command cannot be parsed or run.
package com.mojang.brigadier.exceptions;

/** A parse or dispatch failure; {@link #getMessage()} is the text shown to the user. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
