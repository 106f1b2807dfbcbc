// Stand-in for Brigadier (com.mojang.brigadier): the command tree with parsing, dispatch and completion.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds a top-level literal; one that already exists is merged with it. Returns the node in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /** Parses the input (arguments separated by single spaces); an error is kept in the result, not thrown. */
    public ParseResults<S> parse(String input, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source);
        try {
            return new ParseResults<>(context.withCommand(walk(new StringReader(input), source, context.getArguments()).getCommand()), null);
        } catch (CommandSyntaxException e) {
            return new ParseResults<>(context, e);
        }
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the command of the last matched node, or throws the parse's error. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) {
            throw parse.getException();
        }
        if (parse.getContext().getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return parse.getContext().getCommand().run(parse.getContext().build());
    }

    /**
     * Follows the input down the tree as far as it goes, collecting argument values, and returns the last node
     * matched. Literal children are tried before argument children; the first child that matches is taken.
     */
    private CommandNode<S> walk(StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandNode<S> node = root;
        while (true) {
            if (node != root) {
                if (!reader.canRead()) {
                    return node;
                }
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Incorrect argument for command");
                }
                reader.skip();
            }
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            for (CommandNode<S> child : reader.canRead() ? node.getChildren() : List.<CommandNode<S>>of()) {
                if (!child.canUse(source)) {
                    continue;
                }
                int start = reader.getCursor();
                try {
                    Object value = child.parse(reader);
                    if (value != null && reader.getCursor() > start && (!reader.canRead() || reader.peek() == ' ')) {
                        if (child instanceof ArgumentCommandNode) {
                            arguments.put(child.getName(), value);
                        }
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    error = error == null ? e : error;
                }
                reader.setCursor(start);
            }
            if (next == null) {
                if (error != null) {
                    throw error;
                }
                throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command");
            }
            node = next;
        }
    }

    /**
     * Suggestions for the last (partial) word of the input: the visible literal names that start with it, plus
     * whatever the suggestion providers of visible argument nodes at that point offer.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        try {
            if (start > 0) {
                node = walk(new StringReader(input.substring(0, start - 1)), source, arguments);
            }
        } catch (CommandSyntaxException e) {
            return new SuggestionsBuilder(input, start).buildFuture();
        }
        String partial = input.substring(start);
        CommandContext<S> context = new CommandContext<>(source, arguments);
        List<String> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode && child.getName().startsWith(partial)) {
                result.add(child.getName());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                SuggestionProvider<S> provider = argument.getCustomSuggestions();
                try {
                    if (provider != null) {
                        result.addAll(provider.getSuggestions(context, new SuggestionsBuilder(input, start))
                                .join().getList());
                    }
                } catch (CommandSyntaxException e) {
                    // a failing provider contributes nothing
                }
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(result));
    }
}
