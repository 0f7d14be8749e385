package com.ralrorix.subterraneanwaters.world;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;
import com.mojang.serialization.MapCodec;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Carves caverns into each generated chunk. Density is interpolated from a coarse noise field
 * minus a per-column penalty; cells with positive density are carved to air or, at or below the
 * liquid level, to water.
 */
public record CavernFeature() implements Feature {

    public static final MapCodec<CavernFeature> CODEC = MapCodec.unit(CavernFeature::new);

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();
    /** Vertical layer count (4 blocks each). */
    public static final int LAYERS = 25;

    @Override
    public MapCodec<CavernFeature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(final WorldGenLevel level,
                         final ChunkGenerator generator,
                         final RandomSource random,
                         final BlockPos origin) {
        if (!SWConfig.SPEC.isLoaded()) {
            return false; // Config not ready yet; skip this chunk.
        }
        ServerLevel serverLevel = level.getLevel();
        if (!Rules.genDim(serverLevel)) {
            return false;
        }
        // 0% chance = no caverns anywhere; skip before touching any block.
        int chance = SWConfig.CHANCE_GENERATE.get();
        if (chance <= 0) {
            return false;
        }

        Rules.GenVars v = Rules.genVars(serverLevel);
        int cx = origin.getX() >> 4;
        int cz = origin.getZ() >> 4;
        int minX = cx << 4;
        int minZ = cz << 4;
        long seed = level.getSeed();
        // Salting the seed with the dimension id gives each dimension its own chance regions under
        // one world seed.
        long dimSalt = serverLevel.dimension().identifier().toString().hashCode();
        // Per-column base penalty (NaN = column never carves).
        double[] base = penalties(level, generator.getSeaLevel(), seed, dimSalt, minX, minZ);
        // All-NaN = excluded biome or whole chance-region off.
        boolean any = false;
        for (double bv : base) {
            if (!Double.isNaN(bv)) {
                any = true;
                break;
            }
        }
        if (!any) {
            if (SWConfig.DEBUG.get()) {
                SubterraneanWaters.LOG.info(
                        "Caverns: chunk {},{} skipped (excluded biome or chance region)", cx, cz);
            }
            return false;
        }

        // The noise field is only fetched once some column can carve.
        double[] f = CavernNoise.get(seed).field(cx, cz, v);

        // The bottom world layer is never carved.
        int minY = level.getMinY() + 1;
        int maxY = level.getMaxY();
        // Clamped into the world: a liquid level above the top floods every carved cell, one below
        // the bottom floods none.
        int liquidLevel = Math.clamp(v.liquidLevel(), level.getMinY(), maxY);
        boolean floodUnderWater = SWConfig.FLOOD_UNDER_WATER.get();
        // Blocks the carver may replace.
        Rules.BlockMatcher replaceable = Rules.replaceable();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos headPos = new BlockPos.MutableBlockPos();
        boolean carved = false;
        int carvedCount = 0;

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                double b = base[x * 16 + z];
                if (Double.isNaN(b)) {
                    continue;
                }
                // Top to bottom over 100 blocks (25 layers of 4). This order matters for the flood
                // option: a cell just turned to water makes the one below it water too, so
                // flooding extends down the whole open run.
                for (int ly = 99; ly >= 0; ly--) {
                    double d = density(f, b, x, z, ly);
                    if (d <= 0.0) {
                        continue;
                    }
                    int y = v.baseY() + ly;
                    if (y < minY || y > maxY) {
                        continue;
                    }
                    pos.set(minX + x, y, minZ + z);
                    BlockState state = level.getBlockState(pos);
                    // Fluids, block entities and non-replaceable blocks are left untouched.
                    if (!state.getFluidState().isEmpty() || state.hasBlockEntity()
                            || !replaceable.test(state)) {
                        continue;
                    }
                    BlockState fill = y > liquidLevel ? AIR : WATER;
                    // Flood option: a would-be air cell directly under water becomes water instead.
                    if (fill == AIR && floodUnderWater && y < maxY
                            && level.getFluidState(headPos.set(pos.getX(), y + 1, pos.getZ())).is(FluidTags.WATER)) {
                        fill = WATER;
                    }
                    level.setBlock(pos, fill, Block.UPDATE_CLIENTS); // Clients only, no neighbour updates.
                    carved = true;
                    carvedCount++;
                }
            }
        }
        if (SWConfig.DEBUG.get()) {
            SubterraneanWaters.LOG.info(
                    "Caverns: chunk {},{} carved {} blocks", cx, cz, carvedCount);
        }
        return carved;
    }

    /** Bilinear blend of the corner values c00/c10/c01/c11 by fractions fx/fz in [0,1],
     *  c00 at the min corner. */
    public static double bilerp(double c00, double c10, double c01, double c11, double fx, double fz) {
        double a = c00 + (c10 - c00) * fx;
        double b = c01 + (c11 - c01) * fx;
        return a + (b - a) * fz;
    }

    /**
     * Trilinear density at local column (x, z) and layer relativeY: the field holds 3x3 sample
     * columns (8 blocks apart horizontally) of 33 entries each (4 blocks apart vertically). The
     * interpolated value minus the column penalty b is returned.
     */
    public static double density(double[] f, double b, int x, int z, int relativeY) {
        int pgx = x >> 3;
        int pgz = z >> 3;
        int pgy = relativeY >> 2;
        // Sample cell and fraction, e.g. x = 11 gives pgx = 1, fx = 3/8; relativeY = 99 gives pgy
        // = 24, so pgy + 1 = 25 stays within 33 entries.
        double fx = (x & 7) / 8.0;
        double fz = (z & 7) / 8.0;
        double fy = (relativeY & 3) / 4.0;
        // Column (gx, gz) starts at (gx*3 + gz)*33, e.g. pgx = 1, pgz = 0 gives 99; pgx + 1 and
        // pgz + 1 never exceed 2.
        int plane00 = (pgx * 3 + pgz) * 33;
        int plane01 = (pgx * 3 + pgz + 1) * 33;
        int plane10 = ((pgx + 1) * 3 + pgz) * 33;
        int plane11 = ((pgx + 1) * 3 + pgz + 1) * 33;
        double bottom = bilerp(
                f[plane00 + pgy], f[plane10 + pgy], f[plane01 + pgy], f[plane11 + pgy], fx, fz);
        double top = bilerp(
                f[plane00 + pgy + 1], f[plane10 + pgy + 1], f[plane01 + pgy + 1], f[plane11 + pgy + 1], fx, fz);
        return bottom + (top - bottom) * fy - b;
    }

    /**
     * Per-column base penalty for a 16x16 chunk: (1 - chanceWeight x biomeWeight) × edgeStrength,
     * NaN where the weight is <= 0 (column never carves).
     */
    public static double[] penalties(final LevelReader level,
                                     final int seaLevel,
                                     final long seed,
                                     final long dimSalt,
                                     final int minX,
                                     final int minZ) {
        int chance = SWConfig.CHANCE_GENERATE.get();
        double edgeStrength = SWConfig.EDGE_FALLOFF.get();
        double[] base = new double[16 * 16];
        double[] biome = biomeWeights(level, seaLevel, minX, minZ); // computed even at 100%
        // The region size is configured in chunks and converted to blocks.
        int regionBlocks = SWConfig.CHANCE_REGION.get() * 16;
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                // At 100% or more the region hash is skipped.
                double w = chance >= 100 ? 1.0
                        : regionWeight(seed ^ dimSalt, minX + lx, minZ + lz, regionBlocks, chance);
                w *= biome[lx * 16 + lz];
                // Weight 1 gives penalty 0; e.g. w = 0.25 with edge strength 2.0 gives 1.5. A
                // larger penalty lowers density, so fewer cells carve toward region and biome
                // edges.
                base[lx * 16 + lz] = w <= 0.0 ? Double.NaN : (1.0 - w) * edgeStrength;
            }
        }
        return base;
    }

    /**
     * Chance-region weight: the world is tiled into regions of `regionBlocks`; each is on (1) iff
     * a 64-bit mix of (seed, region coords) mod 10000 < chance x 100, otherwise off (0). The
     * weight is smoothly blended between neighbouring regions.
     */
    static double regionWeight(long seed, int bx, int bz, int regionBlocks, int chance) {
        // The 0.5 shift puts region centres on whole numbers: with 64-block regions, bx = 96 gives
        // gx = 1.0 (region 1 at full weight), and bx = 64 sits halfway between regions 0 and 1.
        double gx = (double) bx / regionBlocks - 0.5;
        double gz = (double) bz / regionBlocks - 0.5;
        int ix = (int) Math.floor(gx);
        int iz = (int) Math.floor(gz);
        double tx = smooth(gx - ix);
        double tz = smooth(gz - iz);
        double a = on(seed, ix, iz, chance) + (on(seed, ix + 1, iz, chance) - on(seed, ix, iz, chance)) * tx;
        double b = on(seed, ix, iz + 1, chance) + (on(seed, ix + 1, iz + 1, chance) - on(seed, ix, iz + 1, chance)) * tx;
        return a + (b - a) * tz;
    }

    /** Smoothstep (3t^2 - 2t^3): zero slope at cell edges. */
    private static double smooth(double t) {
        return t * t * (3.0 - 2.0 * t);
    }

    private static double on(long seed, int rx, int rz, int chance) {
        long h = seed * 6364136223846793005L + rx * 341873128712L + rz * 132897987541L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        h *= -4265267296055464877L;
        h ^= h >>> 33;
        // floorMod keeps the remainder non-negative.
        return Math.floorMod(h, 10000L) < (long) chance * 100L ? 1.0 : 0.0;
    }

    /** Per-column excluded-biome weight (0 = excluded, 1 = allowed): the fraction of 4x4 biome
     *  cells whose centres lie within the blend radius of the column that are not excluded
     *  (blend 0, or no centre that close = the column's own cell). No excluded biome configured =
     *  all 1.0, no level calls. */
    private static double[] biomeWeights(final LevelReader level,
                                         final int seaLevel,
                                         final int minX,
                                         final int minZ) {
        double[] out = new double[16 * 16];
        Rules.BiomeMatcher exclude = Rules.exclude();
        if (exclude.isEmpty()) {
            Arrays.fill(out, 1.0);
            return out;
        }
        int blend = SWConfig.BIOME_BLEND.get();
        // Sample biomes at one height: sea level, clamped into the world.
        int qy = QuartPos.fromBlock(Math.clamp(seaLevel, level.getMinY(), level.getMaxY()));
        // Biome cells are 4 blocks wide. With minX = 32 and blend 6, blocks 26..53 cover cells
        // 6..13, so w = 8.
        int qx0 = QuartPos.fromBlock(minX - blend);
        int qx1 = QuartPos.fromBlock(minX + 15 + blend);
        int qz0 = QuartPos.fromBlock(minZ - blend);
        int qz1 = QuartPos.fromBlock(minZ + 15 + blend);
        int w = qx1 - qx0 + 1;
        int d = qz1 - qz0 + 1;
        // Read each biome cell once; true = excluded.
        boolean[] bad = new boolean[w * d];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < d; j++) {
                bad[i * d + j] = exclude.test(level.getNoiseBiome(qx0 + i, qy, qz0 + j));
            }
        }
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int cx = minX + lx;
                int cz = minZ + lz;
                int own = (QuartPos.fromBlock(cx) - qx0) * d + (QuartPos.fromBlock(cz) - qz0);
                if (blend == 0) { // Blend 0: use the column's own biome cell.
                    out[lx * 16 + lz] = bad[own] ? 0 : 1;
                    continue;
                }
                int allowed = 0;
                int total = 0;
                for (int i = 0; i < w; i++) {
                    // Offset from the biome cell's centre to the column.
                    int dx = (qx0 + i) * 4 + 2 - cx;
                    for (int j = 0; j < d; j++) {
                        int dz = (qz0 + j) * 4 + 2 - cz;
                        // Only cells whose centre lies within blend blocks of the column count.
                        if (dx * dx + dz * dz <= blend * blend) {
                            total++;
                            if (!bad[i * d + j]) {
                                allowed++;
                            }
                        }
                    }
                }
                // Fraction of allowed cells in the window; with none in it, the column's own cell.
                out[lx * 16 + lz] = total == 0 ? (bad[own] ? 0 : 1) : allowed / (double) total;
            }
        }
        return out;
    }
}
