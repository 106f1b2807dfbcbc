// Stand-in for Brigadier (com.mojang.brigadier): a command line parsed against a source, with the error it met.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final CommandSyntaxException exception;

    public ParseResults(CommandContextBuilder<S> context, CommandSyntaxException exception) {
        this.context = context;
        this.exception = exception;
    }

    public CommandContextBuilder<S> getContext() {
        return context;
    }

    /** The error that stopped the parse, or null. */
    public CommandSyntaxException getException() {
        return exception;
    }
}
