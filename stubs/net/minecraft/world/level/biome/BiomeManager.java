// Stand-in for the game's BiomeManager: only the zoom seed, derived from the world seed.
package net.minecraft.world.level.biome;

public final class BiomeManager {
    public final long biomeZoomSeed;

    public BiomeManager(long seed) {
        // The game derives the zoom seed by hashing the world seed with SHA-256, so this mixing
        // gives other values.
        long h = seed * 0x9E3779B97F4A7C15L;
        h ^= h >>> 32;
        this.biomeZoomSeed = h * 0xD6E8FEB86659FD93L;
    }
}
