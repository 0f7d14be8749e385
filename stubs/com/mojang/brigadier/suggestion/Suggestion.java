// Stand-in for the command library's Suggestion; holds only what the host and tests read.
package com.mojang.brigadier.suggestion;

/** One completion offered for the word being typed. */
public class Suggestion {
    private final String text;

    /**
     * Unlike Brigadier's Suggestion, there is no text range or tooltip.
     */
    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
