// Stand-in for the command library's IntegerArgumentType; holds only the members this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** An integer argument whose bounds are checked while the line is parsed. */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && "0123456789-.".indexOf(reader.peek()) >= 0) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        String problem;
        if (text.isEmpty()) {
            problem = "Expected integer";
        } else {
            try {
                int value = Integer.parseInt(text);
                if (value >= min && value <= max) {
                    return value;
                }
                problem = value < min ? "Integer must not be less than " + min + ", found " + value
                        : "Integer must not be more than " + max + ", found " + value;
            } catch (NumberFormatException e) {
                problem = "Invalid integer '" + text + "'";
            }
        }
        reader.setCursor(start);
        throw new CommandSyntaxException(problem, reader.getString(), start);
    }
}
