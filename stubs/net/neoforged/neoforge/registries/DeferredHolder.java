// Stand-in for the loader's deferred holder: a registry entry that exists once the registry event bound it.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Identifier id;
    private volatile T value;

    DeferredHolder(Identifier id) {
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    void bind(T value) {
        this.value = value;
    }

    /** Throws until the registry event has bound this entry. */
    @Override
    public T get() {
        T v = value;
        if (v == null) throw new IllegalStateException("Registry entry not present: " + id);
        return v;
    }
}
