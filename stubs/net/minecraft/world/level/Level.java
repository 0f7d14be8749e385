// Stand-in for the game's Level: blocks, fluids, biomes and entities over a chunk store that the server
// level and the client level of one dimension share. Holds only what this mod and the host stand-in call.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.Identifier.parse("overworld"));

    /** What the server and client level of one dimension share: chunks, seed, time, biome and climate maps. */
    public static final class Store {
        public final ResourceKey<Level> dimension;
        public final long seed;
        public final int minY;
        public final int height;
        private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
        public long gameTime;
        /** Biome of a block column; one biome everywhere unless a caller sets another map. */
        public BiFunction<Integer, Integer, ResourceKey<Biome>> biomes = (x, z) -> Biomes.PLAINS;
        /** Climate parameters read by river directions; plain functions of x and z unless set. */
        public DensityFunction weirdness = (x, y, z) -> Math.sin((x + 0.5 * z) / 384.0);
        public DensityFunction continentalness = (x, y, z) -> -x / 4096.0;

        public Map<Long, LevelChunk> chunks() {
            return chunks;
        }

        public Store(ResourceKey<Level> dimension, long seed, int minY, int height) {
            this.dimension = dimension;
            this.seed = seed;
            this.minY = minY;
            this.height = height;
        }
    }

    protected final Store store;
    private final RandomSource random;
    private final BiomeManager biomeManager;
    protected final List<Entity> entities = new ArrayList<>();
    /** Block changes made through setBlock, for the start's summary. */
    public long blockChanges;

    protected Level(Store store, RandomSource random) {
        this.store = store;
        this.random = random;
        this.biomeManager = new BiomeManager(store.seed);
    }

    public Store store() {
        return store;
    }

    public ResourceKey<Level> dimension() {
        return store.dimension;
    }

    @Override
    public int getMinY() {
        return store.minY;
    }

    @Override
    public int getMaxY() {
        return store.minY + store.height - 1;
    }

    public int getSeaLevel() {
        // This is fixed for every dimension, whereas the game reads it from the dimension's
        // generator settings, so the nether gives 32.
        return 63;
    }

    public long getGameTime() {
        return store.gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    /** The chunk at chunk coordinates; the server generates a missing one, the client answers null. */
    public abstract LevelChunk getChunk(int cx, int cz);

    public LevelChunk loadedChunk(int cx, int cz) {
        return store.chunks.get(ChunkPos.pack(cx, cz));
    }

    public boolean isLoaded(BlockPos pos) {
        return loadedChunk(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return isLoaded(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (pos.getY() < getMinY() || pos.getY() > getMaxY()) return Blocks.AIR.defaultBlockState();
        LevelChunk c = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        return c == null ? Blocks.AIR.defaultBlockState() : c.getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinY() || pos.getY() > getMaxY()) return false;
        LevelChunk c = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        if (c == null) return false;
        BlockState old = c.setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
        if (old == state) return false;
        blockChanges++;
        // Only the neighbour-notify flag is honoured, so no client sync, light or shape updates
        // follow as the game's other flags would drive.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) onNeighborsNotified(pos.immutable(), state);
        return true;
    }

    /** Hook for the server level, which posts the neighbour notification event. */
    protected void onNeighborsNotified(BlockPos pos, BlockState state) {
    }

    /** Removes the block (leaving its fluid, if any) and, when asked, drops it as an item entity. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // The drop is the block itself, not the block's loot table as in the game.
        if (drop) addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, state.getBlock()));
        return setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, so every type stops at the first non-air block, fluids
        // and leaves included, whereas the game's types differ.
        LevelChunk c = getChunk(x >> 4, z >> 4);
        if (c == null) return getMinY();
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (!c.getBlockState(x, y, z).isAir()) return y + 1;
        }
        return getMinY();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        // Y is ignored and the quart is turned back into block coordinates for the store's map,
        // whereas the game's biomes can vary with height.
        ResourceKey<Biome> key = store.biomes.apply(quartX << 2, quartZ << 2);
        return BuiltInRegistries.BIOME.wrap(BuiltInRegistries.BIOME.getOptional(key.identifier()).orElseThrow());
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }
}
