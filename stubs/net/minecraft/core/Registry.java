// Stand-in for the game's registry: ids to values, plus the tag table bound to it. Holds only what this mod and the host stand-in call.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new HashMap<>();
    private volatile Map<TagKey<T>, Set<T>> tags = Map.of();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public synchronized <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public synchronized Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public synchronized Identifier getKey(T value) {
        return ids.get(value);
    }

    /** Replaces the whole tag table of this registry (the server's tag load). */
    public void bindTags(Map<TagKey<T>, Set<T>> table) {
        tags = Map.copyOf(table);
    }

    /**
     * A value that was never registered gets a key with a null id here, whereas the game gives a
     * direct holder that has no key.
     */
    public boolean isInTag(TagKey<T> tag, T value) {
        Set<T> members = tags.get(tag);
        return members != null && members.contains(value);
    }

    /** The registered value wrapped as a holder that knows its id. */
    public Holder<T> wrap(T value) {
        return new Holder.Reference<>(this, ResourceKey.create(key, getKey(value)), value);
    }
}
