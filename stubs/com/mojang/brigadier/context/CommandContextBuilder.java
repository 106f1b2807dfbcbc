// Stand-in for Brigadier (com.mojang.brigadier): the source, argument values and command gathered while parsing.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private Command<S> command;

    public CommandContextBuilder(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandContextBuilder<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    public CommandContext<S> build() {
        // Drops the command, which Brigadier's built context keeps along with the input, nodes and
        // range.
        return new CommandContext<>(source, arguments);
    }
}
