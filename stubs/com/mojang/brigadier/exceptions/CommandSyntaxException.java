// Stand-in for the command library's CommandSyntaxException; only the members this mod and the host call.
package com.mojang.brigadier.exceptions;

/** A line that does not parse or run; the message names the spot in the input. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    /**
     * Brigadier's constructor takes an exception type and a Message; this one takes a plain
     * string.
     */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then up to ten characters of input before the error and a marker. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return super.getMessage();
        }
        int end = Math.min(input.length(), cursor);
        return super.getMessage() + " at position " + cursor + ": " + (end > 10 ? "..." : "")
                + input.substring(Math.max(0, end - 10), end) + "<--[HERE]";
    }
}
