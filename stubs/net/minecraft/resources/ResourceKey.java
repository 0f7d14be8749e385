// Stand-in for the game's ResourceKey: a registry name plus an id. Only the members this mod and the host stand-in call.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier(), id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier name) {
        return new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "root"), name);
    }

    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + identifier + "]"; }
}
