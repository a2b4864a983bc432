// Stand-in for Mojang Brigadier's CommandDispatcher: holds the command tree, parses a command line through it and runs the matching command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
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

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line (no leading slash) through the tree and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Brigadier splits this into parse, which ranks candidate parses into ParseResults, and
        // execute, which also follows redirects and forks; this stub runs the first child path
        // that parses through to a command.
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = parse(root, reader, source, arguments);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (node != root) {
            if (!reader.canRead()) {
                if (node.getCommand() == null) {
                    throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
                }
                return node;
            }
            // the previous token ended on a space (checked below); step over it
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
                CommandNode<S> result = parse(child, reader, source, childArguments);
                arguments.clear();
                arguments.putAll(childArguments);
                return result;
            } catch (CommandSyntaxException e) {
                if (error == null) {
                    error = e;
                }
            }
        }
        if (error != null) {
            throw error;
        }
        throw new CommandSyntaxException(node == root ? "Unknown or incomplete command" : "Incorrect argument for command",
                reader.getString(), start);
    }

    /** Completions for the last (partial) word of the line: matching literals and each argument's custom suggestions. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier takes ParseResults here and returns ranged suggestions built asynchronously;
        // this stub takes the raw line, returns plain strings and blocks on each provider.
        StringReader reader = new StringReader(input);
        CommandNode<S> node = root;
        Map<String, Object> arguments = new LinkedHashMap<>();
        descend:
        while (true) {
            int start = reader.getCursor();
            for (CommandNode<S> child : node.getRelevantNodes(reader)) {
                if (!child.canUse(source)) {
                    continue;
                }
                reader.setCursor(start);
                Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
                try {
                    child.parse(reader, childArguments);
                } catch (CommandSyntaxException e) {
                    continue;
                }
                if (reader.canRead() && reader.peek() == ' ') {
                    reader.skip();
                    node = child;
                    arguments = childArguments;
                    continue descend;
                }
            }
            reader.setCursor(start);
            break;
        }
        int start = reader.getCursor();
        String partial = input.substring(start);
        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        List<String> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S> literal) {
                // Case-sensitive, whereas Brigadier compares the literal and the typed word in
                // lower case.
                if (literal.getLiteral().startsWith(partial)) {
                    result.add(literal.getLiteral());
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                try {
                    result.addAll(argument.getCustomSuggestions()
                            .getSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
                } catch (CommandSyntaxException e) {
                    // no suggestions from this argument
                }
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(result));
    }
}
