// Stand-in for the game's biome keys: the biomes the default config and tag table name, registered as
// plain Biome values.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = register("plains");
    public static final ResourceKey<Biome> FOREST = register("forest");
    public static final ResourceKey<Biome> DESERT = register("desert");
    public static final ResourceKey<Biome> RIVER = register("river");
    public static final ResourceKey<Biome> FROZEN_RIVER = register("frozen_river");
    public static final ResourceKey<Biome> OCEAN = register("ocean");
    public static final ResourceKey<Biome> DEEP_OCEAN = register("deep_ocean");
    public static final ResourceKey<Biome> SWAMP = register("swamp");
    public static final ResourceKey<Biome> MANGROVE_SWAMP = register("mangrove_swamp");
    public static final ResourceKey<Biome> BEACH = register("beach");
    public static final ResourceKey<Biome> NETHER_WASTES = register("nether_wastes");
    public static final ResourceKey<Biome> THE_END = register("the_end");

    private Biomes() {}

    /**
     * The game's Biomes only creates keys, and biomes come from data; the game has no built-in
     * biome registry to add them to.
     */
    private static ResourceKey<Biome> register(String name) {
        Identifier id = Identifier.parse(name);
        BuiltInRegistries.BIOME.register(id, new Biome());
        return ResourceKey.create(Registries.BIOME, id);
    }

    /** Loads the class, so the biomes above are registered. */
    public static void bootstrap() {}
}
