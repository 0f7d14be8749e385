// Stand-in for the command library's Suggestions; holds only what the host and tests read.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions for the word being typed, sorted and without repeats. */
public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }

    /** All suggestions of several nodes, repeats dropped, sorted ignoring case. */
    public static Suggestions merge(List<Suggestions> all) {
        // Repeats are judged by text alone, and Brigadier's merge also needs the command string.
        return new Suggestions(all.stream().flatMap(s -> s.list.stream()).map(Suggestion::getText)
                .distinct().sorted(String.CASE_INSENSITIVE_ORDER).map(Suggestion::new).toList());
    }
}
