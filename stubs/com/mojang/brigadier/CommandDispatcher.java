// Stand-in for the command library's CommandDispatcher; only the members this mod and the host call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The command tree: parses a line word by word (words are separated by one space), runs the
 * command of the last node and completes the word being typed. A node whose requirement fails
 * for the source does not exist for it.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null);

    /** Adds a top-level command; a second one with the same name merges into the first. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the tree's node of that name, which after a merge is the one registered first,
        // unlike brigadier, which returns the node it just built.
        return root.getChild(node.getName());
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        return parseNodes(root, reader, source, List.of(), Map.of());
    }

    /**
     * Matches the children of {@code node} at the reader's cursor. A literal equal to the next
     * word is the only candidate; otherwise every argument child is tried. Of the candidates the
     * one that read the whole line without errors wins, else the first that got furthest.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, S source,
                                       List<ParseResults.Parsed<S>> nodes, Map<String, Object> arguments) {
        int start = reader.getCursor();
        String rest = reader.getRemaining();
        String word = rest.indexOf(' ') < 0 ? rest : rest.substring(0, rest.indexOf(' '));
        CommandNode<S> literal = node.getChild(word);
        List<CommandNode<S>> candidates = literal != null && literal.getType() == null ? List.of(literal)
                : node.getChildren().stream().filter(c -> c.getType() != null).toList();

        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> found = new ArrayList<>();
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> args = arguments;
            try {
                if (child.getType() == null) {
                    reader.setCursor(start + child.getName().length());
                } else {
                    args = new HashMap<>(arguments);
                    args.put(child.getName(), child.getType().parse(reader));
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found"
                            + " trailing data", reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            List<ParseResults.Parsed<S>> path = new ArrayList<>(nodes);
            path.add(new ParseResults.Parsed<>(child, start, reader.getCursor()));
            if (reader.canRead(2)) {
                StringReader next = new StringReader(reader.getString());
                next.setCursor(reader.getCursor() + 1);
                found.add(parseNodes(child, next, source, path, args));
            } else {
                found.add(new ParseResults<>(source, reader.getString(), path, args, reader.getCursor(),
                        Map.of()));
            }
        }
        if (found.isEmpty()) {
            return new ParseResults<>(source, reader.getString(), nodes, arguments, start, errors);
        }
        // Whole line read without errors first, then the furthest read.
        found.sort(Comparator.comparing((ParseResults<S> r) -> r.cursor() < r.input().length()
                || !r.exceptions().isEmpty()).thenComparing(r -> -r.cursor()));
        return found.get(0);
    }

    /** Runs the command of a line matched to the end, or throws why it cannot run. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.cursor() < parse.input().length()) {
            if (parse.exceptions().size() == 1) {
                throw parse.exceptions().values().iterator().next();
            }
            throw new CommandSyntaxException(parse.nodes().isEmpty() ? "Unknown command"
                    : "Incorrect argument for command", parse.input(), parse.cursor());
        }
        Command<S> command = parse.nodes().isEmpty() ? null : parse.nodes().getLast().node().getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", parse.input(), parse.cursor());
        }
        return command.run(new CommandContext<>(parse.source(), parse.arguments()));
    }

    /**
     * Completions for the end of the parsed line: the usable children of the node before the
     * word being typed, literals by their name, arguments through their suggestion provider.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        int cursor = parse.input().length();
        CommandNode<S> parent = root;
        int start = 0;
        for (ParseResults.Parsed<S> p : parse.nodes()) {
            if (p.end() >= cursor) {
                start = p.start();
                break;
            }
            parent = p.node();
            start = p.end() + 1;
        }
        CommandContext<S> context = new CommandContext<>(parse.source(), parse.arguments());
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.source())) {
                continue;
            }
            SuggestionsBuilder builder = new SuggestionsBuilder(parse.input(), Math.min(start, cursor));
            if (child.getType() == null) {
                if (child.getName().toLowerCase().startsWith(builder.getRemaining().toLowerCase())) {
                    builder.suggest(child.getName());
                }
                futures.add(builder.buildFuture());
            } else if (child.getSuggestions() != null) {
                try {
                    futures.add(child.getSuggestions().getSuggestions(context, builder));
                } catch (CommandSyntaxException ignored) {
                    // A provider that cannot read the line offers nothing.
                }
            }
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new))
                .thenApply(v -> Suggestions.merge(futures.stream().map(CompletableFuture::join).toList()));
    }
}
