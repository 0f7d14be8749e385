// Stand-in for the command library's SuggestionsBuilder; only the members this mod and the host call.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Collects completions for the text typed from {@code start} to the end of the input. */
public class SuggestionsBuilder {
    private final String remaining;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    /** What has been typed of the word being completed. */
    public String getRemaining() {
        return remaining;
    }

    /** Adds a completion; one equal to what is already typed adds nothing. */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining)) {
            result.add(new Suggestion(text));
        }
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        // Keeps the order and repeats as added, whereas Brigadier's build sorts ignoring case and
        // drops repeats.
        return CompletableFuture.completedFuture(new Suggestions(result));
    }
}
