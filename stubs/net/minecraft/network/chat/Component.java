// Stand-in for the game's Component; only the members this mod calls and the host and tests read.
package net.minecraft.network.chat;

import java.util.List;

/** A piece of chat text: literal or translated, with a style and appended siblings. */
public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    /** Like {@link #translatable} but shows {@code fallback} when no language has the key. */
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }

    /** The plain text: this component's own text, then each sibling's. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    /** A new component with the same text and style, whose sibling list can change apart. */
    MutableComponent copy();
}
