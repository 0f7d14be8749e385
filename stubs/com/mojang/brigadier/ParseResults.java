// Stand-in for the command library's ParseResults; only what the dispatcher needs.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

/**
 * A line parsed as far as it goes: the nodes matched (with their spans in the input), the
 * argument values, where parsing stopped and why the children there did not match.
 */
public record ParseResults<S>(S source, String input, List<Parsed<S>> nodes, Map<String, Object> arguments,
                              int cursor, Map<CommandNode<S>, CommandSyntaxException> exceptions) {

    /** A matched node and its span {@code [start, end)} in the input. */
    public record Parsed<S>(CommandNode<S> node, int start, int end) {}
}
