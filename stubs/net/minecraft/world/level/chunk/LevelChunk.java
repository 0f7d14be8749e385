// Stand-in for the game's chunk: 16-high sections from the level's min Y to its max Y.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public final class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[(level.getMaxY() - level.getMinY() + 1) >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() {
        return pos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return level.getNoiseBiome(quartX, quartY, quartZ);
    }

    public BlockState getBlockState(int x, int y, int z) {
        return sections[(y - level.getMinY()) >> 4].getBlockState(x & 15, y & 15, z & 15);
    }

    /**
     * Only the section changes here, while the game's chunk also updates heightmaps, light and
     * block entities.
     */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        return sections[(y - level.getMinY()) >> 4].setBlockState(x & 15, y & 15, z & 15, state);
    }
}
