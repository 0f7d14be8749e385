// Stand-in for the command library's CommandContext; holds only the members this mod calls.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source running a command and the argument values parsed from its line. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // A wrong type throws ClassCastException, unlike Brigadier's IllegalArgumentException, and
        // int.class fails too, which Brigadier maps to Integer.
        return type.cast(value);
    }
}
