// Stand-in for the game's server chunk source: loaded-only lookups, the generator and its random state.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public final class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    /** The chunk if loaded, else null; never loads or generates. */
    public LevelChunk getChunkNow(int cx, int cz) {
        return level.loadedChunk(cx, cz);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        // A new RandomState is built from the store's climate functions on every call, whereas the
        // game's chunk source keeps one.
        return new RandomState(level.store().weirdness, level.store().continentalness);
    }
}
