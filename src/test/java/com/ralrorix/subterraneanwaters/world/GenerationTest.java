/*
 * Generates chunks on one shared overworld level and compares every cell from y 0 to 99 with the
 * expected terrain, after the probe's field has carved it to air or water. The same probe also
 * drives penalties, density and locate. The level is booted once, with a biome function that makes
 * everything from OCEAN_X east ocean. Each test starts from Game.defaults() and changes SWConfig
 * values, calling Rules.rebuild before it generates. carvingChunk picks a chunk the probe says
 * carves, and generateAndCheck then generates it and checks it cell by cell, with cascade springs
 * allowed as the only extra water.
 */
package com.ralrorix.subterraneanwaters.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorix.subterraneanwaters.Game;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Caverns and cascades as chunk generation places them, and the rules they rest on. */
class GenerationTest {
    /** Ocean (an excluded biome by default) from this x on, plains west of it. */
    private static final int OCEAN_X = 80_000;

    /**
     * terrain, carvingChunk, springs and generateAndCheck all read this field, so the Nether test
     * swaps it and has to put it back.
     */
    private static ServerLevel level;

    @BeforeAll
    static void boot() {
        Game.boot();
        level = Game.level;
        // Biomes depend on x alone: OCEAN_X is chunk 5000 (80000 >> 4), so every chunk from there
        // east is ocean.
        level.store().biomes = (x, z) -> x >= OCEAN_X ? Biomes.OCEAN : Biomes.PLAINS;
    }

    @BeforeEach
    void reset() {
        // Tests also call Game.defaults() part-way through to undo their own SWConfig changes
        // before the next step.
        Game.defaults();
    }

    /** The stand-in terrain at a cell before any feature ran. */
    private static Block terrain(int x, int y, int z) {
        int top = level.getChunkSource().getGenerator().surface(x, z);
        // Bedrock only at the minimum y, stone below the surface, water up to y 62 and air from
        // 63: a surface at 50 gives stone at 49 and water from 50 to 62.
        return y == level.getMinY() ? Blocks.BEDROCK : y < top ? Blocks.STONE : y < 63 ? Blocks.WATER : Blocks.AIR;
    }

    /** The first chunk from (cx, cz) eastward whose field carves some stone, with {@code water} carved cells
     *  at or below the liquid level and (flood option on) {@code flooded} ones right under sea water, if asked. */
    private static int[] carvingChunk(int cx, int cz, boolean wet) {
        // The loop has no upper bound; it returns only once a chunk meets the conditions below.
        for (; ; cx++) {
            CavernProbe.Field f = CavernProbe.field(level, cx, cz, false);
            int stone = 0, water = 0, flooded = 0;
            for (int x = cx << 4; x < (cx << 4) + 16; x++)
                for (int z = cz << 4; z < (cz << 4) + 16; z++)
                    for (int y = 0; y < 100; y++)
                        if (f != null && f.carved(x, y, z) && terrain(x, y, z) == Blocks.STONE) {
                            stone++;
                            if (y <= f.liquid()) water++;
                            // Any carved stone straight under terrain water counts here, whatever
                            // its height.
                            if (terrain(x, y + 1, z) == Blocks.WATER) flooded++;
                        }
            // && binds tighter than ||, so with wet set the chunk needs water at or below the
            // liquid level, plus a flooded cell unless the flood option is off.
            if (stone > 300 && (!wet || water > 0 && (flooded > 0 || !SWConfig.FLOOD_UNDER_WATER.get()))) return new int[]{cx, cz};
        }
    }

    private static Set<BlockPos> springs(int cx, int cz) {
        // >> 4 rounds down, so block z -150 falls in chunk -10 as the cascade test needs.
        return level.scheduledTicks.stream().map(ServerLevel.ScheduledTick::pos)
                .filter(p -> p.getX() >> 4 == cx && p.getZ() >> 4 == cz).collect(Collectors.toSet());
    }

    /** Generates the chunk and checks every band cell: stone the field carves is water at or below the liquid
     *  level or (flood option) under water, else air; all else is terrain, cascade springs aside.
     *  Returns {carved air, carved water at or below the liquid level, flooded above it}. */
    private static int[] generateAndCheck(int[] c, CavernProbe.Field f) {
        // The chunk is generated first, because the springs read next are the ticks its generation
        // scheduled.
        level.getChunk(c[0], c[1]);
        Set<BlockPos> springs = springs(c[0], c[1]);
        boolean flood = SWConfig.FLOOD_UNDER_WATER.get();
        int[] n = new int[3];
        for (int x = c[0] << 4; x < (c[0] << 4) + 16; x++) {
            for (int z = c[1] << 4; z < (c[1] << 4) + 16; z++) {
                // The scan starts below y 100 and never carves that cell, so the expectation for y
                // 99 sees plain terrain above it.
                Block above = terrain(x, 100, z);
                // Going top-down keeps above as the expected block of the cell above after
                // carving, so flooding chains: sea water at 60 over carved cells at 59 and 58
                // makes both water, since 58 sees 59's water.
                for (int y = 99; y >= 0; y--) {
                    Block want = terrain(x, y, z);
                    if (f != null && want == Blocks.STONE && f.carved(x, y, z)) {
                        want = y <= f.liquid() || flood && above == Blocks.WATER ? Blocks.WATER : Blocks.AIR;
                        // Slot 2 can only fill through flooding, because carved water above the
                        // liquid level comes from nothing else.
                        n[want == Blocks.AIR ? 0 : y <= f.liquid() ? 1 : 2]++;
                    }
                    BlockPos p = new BlockPos(x, y, z);
                    Block got = level.getBlockState(p).getBlock();
                    assertEquals(springs.contains(p) ? Blocks.WATER : want, got, p::toString);
                    // A spring may only stand where the expectation is uncarved stone.
                    if (springs.contains(p)) assertEquals(Blocks.STONE, want, "spring carved at " + p);
                    // The expected block, not the block read, carries down, so spring water never
                    // floods cells under it in the expectation.
                    above = want;
                }
            }
        }
        return n;
    }

    /** Generated chunks are carved to air, water at/below LiquidLevel and flooded under sea water exactly
     *  where the field says, and not at all with the flood option off, in an excluded biome, outside the
     *  dimension list or in non-replaceable rock. */
    @Test
    void cavernsAreCarvedWhereTheFieldSays() {
        // Chunk 500 lies far west of the ocean; the wet search insists on air, liquid-level water
        // and flooded cells all appearing.
        int[] c = carvingChunk(500, 12, true);
        int[] n = generateAndCheck(c, CavernProbe.field(level, c[0], c[1], false));
        assertTrue(n[0] > 0 && n[1] > 0 && n[2] > 0, "air, water, flooded: " + n[0] + ", " + n[1] + ", " + n[2]);

        SWConfig.FLOOD_UNDER_WATER.set(false);
        // Each search resumes one chunk east of the last, so no chunk is generated twice.
        c = carvingChunk(c[0] + 1, c[1], true);
        n = generateAndCheck(c, CavernProbe.field(level, c[0], c[1], false));
        assertTrue(n[0] > 0);

        // With exclusions emptied the probe reports carving in ocean, so the search can stop
        // there; the defaults restored before generating bring the exclusion back, and the chunk
        // must stay as plain terrain.
        SWConfig.EXCLUDE_BIOMES.set(List.of());
        Rules.rebuild();
        // (80000 >> 4) + 10 = 5010 is ten chunks inside the ocean.
        int[] ocean = carvingChunk((OCEAN_X >> 4) + 10, 0, false);
        Game.defaults();
        generateAndCheck(ocean, null);

        // The chunk is chosen under the defaults, before the dimension list drops the overworld.
        c = carvingChunk(c[0] + 1, c[1], false);
        SWConfig.DIMENSIONS.set(List.of("minecraft:the_nether"));
        Rules.rebuild();
        generateAndCheck(c, null);
        // Only here must springs be absent too; the other no-carving checks still let springs
        // pass.
        assertEquals(Set.of(), springs(c[0], c[1]));

        Game.defaults();
        c = carvingChunk(c[0] + 1, c[1], false);
        // Stone is no longer replaceable, so nothing in the band may be carved.
        SWConfig.REPLACEABLE.set(List.of("minecraft:dirt"));
        Rules.rebuild();
        generateAndCheck(c, null);
    }

    /** Caverns in any biome: a Nether level with a nether biome carves, once its dimension is listed, water up
     *  to the Nether override's liquid level exactly where the probe says, and nothing when it is not listed. */
    @Test
    void netherLevelCarvesWithItsOverrideOnlyWhenListed() {
        ServerLevel overworld = level;
        // From here until finally, every helper reads this Nether level, its generator and its
        // biomes.
        level = new ServerLevel(Game.server, new Level.Store(
                ResourceKey.create(Registries.DIMENSION, Identifier.parse("the_nether")), Game.SEED, 0, 256));
        level.store().biomes = (x, z) -> Biomes.NETHER_WASTES;
        try {
            SWConfig.DIMENSIONS.set(List.of("minecraft:overworld", "minecraft:the_nether"));
            // With flooding off, the wet search only needs water at or below the liquid level, and
            // the expectation never floods.
            SWConfig.FLOOD_UNDER_WATER.set(false);
            Rules.rebuild();
            int[] c = carvingChunk(500, 12, true);
            CavernProbe.Field f = CavernProbe.field(level, c[0], c[1], false);
            // 31 comes from the Nether override, not the default LiquidLevel of 13.
            assertEquals(31, f.liquid());
            int[] n = generateAndCheck(c, f);
            assertTrue(n[0] > 0 && n[1] > 0, "air, water: " + n[0] + ", " + n[1]);

            c = carvingChunk(c[0] + 1, c[1], false);
            // Back to the default list, which no longer carves this level.
            SWConfig.DIMENSIONS.set(SWConfig.DEF_DIMS);
            Rules.rebuild();
            generateAndCheck(c, null);
        } finally {
            level = overworld;
        }
    }

    /** Every cascade spring is a water source scheduled to tick, in rock with rock above and below and
     *  exactly one open side; none when cascades are off. */
    @Test
    void cascadeSpringsSitInRockWithOneOpenSide() {
        int springs = 0;
        // A negative chunk z exercises the rounding in springs.
        int[] c = {520, -10};
        for (int i = 0; i < 8; i++) {
            c = carvingChunk(c[0] + 1, c[1], false);
            level.getChunk(c[0], c[1]);
            for (BlockPos p : springs(c[0], c[1])) {
                springs++;
                BlockState s = level.getBlockState(p);
                // Each spring has to be a still source block, not flowing water.
                assertTrue(s.is(Blocks.WATER) && s.getFluidState().isSource(), p::toString);
                assertTrue(Rules.cascadeRock().test(level.getBlockState(p.above()))
                        && Rules.cascadeRock().test(level.getBlockState(p.below())), p::toString);
                int open = 0, rock = 0;
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockState side = level.getBlockState(p.relative(d));
                    if (side.isAir()) open++;
                    else if (Rules.cascadeRock().test(side)) rock++;
                }
                // Of the four horizontal neighbours, exactly one is air and the other three pass
                // the cascade rock test.
                assertEquals(List.of(1, 3), List.of(open, rock), p::toString);
                assertTrue(p.getY() >= SWConfig.CASCADE_MIN_Y.get() && p.getY() <= SWConfig.CASCADE_MAX_Y.get());
            }
        }
        assertTrue(springs > 0);
        // This runs over every tick on the shared level, including those scheduled by earlier
        // tests on it.
        assertTrue(level.scheduledTicks.stream().allMatch(t -> t.fluid() == Fluids.WATER && t.delay() == 0));

        SWConfig.CASCADES.set(false);
        // The search goes on east of the last chunk, so none of these chunks was generated earlier
        // in this test.
        for (int i = 0; i < 8; i++) {
            c = carvingChunk(c[0] + 1, c[1], false);
            level.getChunk(c[0], c[1]);
            assertEquals(Set.of(), springs(c[0], c[1]));
        }
    }

    /** Penalties: 0 or NaN at chance-region centres (all 0 at 100%, all NaN at 0%), the excluded-biome share
     *  within the blend radius (blend 0, or no cell centre in it: the column's own cell), scaled by the edge falloff. */
    @Test
    void penaltiesFollowChanceRegionsAndExcludedBiomes() {
        SWConfig.EXCLUDE_BIOMES.set(List.of());
        SWConfig.CHANCE_REGION.set(1);
        Rules.rebuild();
        List<Double> centres = new ArrayList<>();
        for (int cx = 0; cx < 24; cx++) {
            // The 256 values are indexed dx * 16 + dz, so index 8 * 16 + 8 is the column at block
            // (cx * 16 + 8, 8).
            double[] pen = CavernFeature.penalties(level, 63, 1L, 2L, cx << 4, 0);
            centres.add(pen[8 * 16 + 8]);
            for (double v : pen) assertTrue(Double.isNaN(v) || v >= 0 && v <= 30.0);
        }
        assertTrue(centres.contains(0.0) && centres.stream().anyMatch(d -> d.isNaN()), centres::toString);
        // With a region size of 1, each centre is either 0 or NaN, and both occur across the 24
        // chunks.
        assertTrue(centres.stream().allMatch(d -> d.isNaN() || d == 0.0), centres::toString);
        SWConfig.CHANCE_GENERATE.set(0);
        for (double v : CavernFeature.penalties(level, 63, 1L, 2L, 0, 0)) assertTrue(Double.isNaN(v));
        SWConfig.CHANCE_GENERATE.set(100);
        for (double v : CavernFeature.penalties(level, 63, 1L, 2L, 0, 0)) assertEquals(0.0, v);

        Game.defaults();
        SWConfig.CHANCE_GENERATE.set(100);
        SWConfig.BIOME_BLEND.set(0);
        double[] pen = CavernFeature.penalties(level, 63, 1L, 2L, OCEAN_X - 8, 0);
        // The chunk starts 8 blocks west of OCEAN_X, so dx 0 to 7 (i < 128) is plains and dx 8 to
        // 15 is ocean. JUnit's double assertEquals treats two NaNs as equal.
        for (int i = 0; i < 256; i++) assertEquals(i < 128 ? 0.0 : Double.NaN, pen[i], "column " + i);
        SWConfig.BIOME_BLEND.set(4);
        pen = CavernFeature.penalties(level, 63, 1L, 2L, OCEAN_X - 8, 0);
        assertEquals(0.0, pen[2]);
        // Index 7 * 16 + 2 is block x OCEAN_X - 1, the last plains column, and it gets 15, between
        // the plains 0 and the ocean NaN.
        assertEquals(15.0, pen[7 * 16 + 2]); // own plains cell and the ocean cell east of it
        // dx 15 is block x OCEAN_X + 7, deep enough in the ocean that the penalty is NaN.
        assertEquals(Double.NaN, pen[15 * 16 + 2]);
        SWConfig.BIOME_BLEND.set(2); // no cell centre within 2 blocks of a cell corner: the own ocean cell counts
        // Index 12 * 16 is block (OCEAN_X + 4, 0).
        assertEquals(Double.NaN, CavernFeature.penalties(level, 63, 1L, 2L, OCEAN_X - 8, 0)[12 * 16]);
    }

    /** Density: the 3x3x33 sample field (column (gx, gz) at (gx*3 + gz)*33) interpolated trilinearly, 8 blocks
     *  across and 4 up per sample, minus the column penalty. */
    @Test
    void densityInterpolatesTheSampleFieldMinusThePenalty() {
        double[] f = new double[9 * 33];
        for (int gx = 0; gx < 3; gx++)
            for (int gz = 0; gz < 3; gz++)
                for (int l = 0; l < 33; l++) f[(gx * 3 + gz) * 33 + l] = 100 * gx + 10 * gz + l + gx * gz * l;
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                for (int y : new int[]{0, 1, 6, 51, 99}) {
                    // A sample spans 8 blocks across and 4 up, so y 99 is layer 24.75 and z 15 is
                    // gz 1.875, both inside the grid.
                    double gx = x / 8.0, gz = z / 8.0, l = y / 4.0;
                    assertEquals(100 * gx + 10 * gz + l + gx * gz * l - 2.5, CavernFeature.density(f, 2.5, x, z, y),
                            1e-9, x + " " + y + " " + z);
                }
    }

    /** Locate: hits within the radius nearest first, cut to locateMaxResults, thinned greedily to
     *  locateMergeDistance apart, and capped at locateMaxChunks with the capped flag. */
    @Test
    void locateMergesCutsAndCaps() {
        SWConfig.LOCATE_MERGE.set(0);
        int[] scanned = new int[2];
        List<CavernProbe.Hit> all = CavernProbe.locate(level, 500, 0, 160, 999, scanned);
        // 377 chunks satisfy dx² + dz² ≤ 121; the 0 is the capped flag, which reads 1 once the
        // chunk cap applies below.
        assertEquals(List.of(377, 0), List.of(scanned[0], scanned[1])); // chunks within 11 of the start
        assertTrue(all.size() > 5, all::toString);
        for (int i = 0; i < all.size(); i++) {
            assertTrue(all.get(i).distance() <= 160 && all.get(i).volume() >= 2048);
            if (i > 0) assertTrue(all.get(i - 1).distance() <= all.get(i).distance());
        }
        // A result limit of 3 must give exactly the first three of the full, distance-ordered
        // list.
        assertEquals(all.subList(0, 3), CavernProbe.locate(level, 500, 0, 160, 3, null));

        SWConfig.LOCATE_MERGE.set(48);
        List<CavernProbe.Hit> kept = new ArrayList<>();
        // This is the reference thinning: in distance order, a hit is kept only if it lies at
        // least 48 blocks from every hit already kept.
        for (CavernProbe.Hit h : all)
            if (kept.stream().noneMatch(k -> (k.x() - h.x()) * (k.x() - h.x())
                    + (k.z() - h.z()) * (k.z() - h.z()) < 48 * 48)) kept.add(h);
        assertTrue(kept.size() < all.size());
        assertEquals(kept, CavernProbe.locate(level, 500, 0, 160, 999, null));

        SWConfig.LOCATE_MERGE.set(0);
        SWConfig.LOCATE_MAX_CHUNKS.set(16);
        List<CavernProbe.Hit> capped = CavernProbe.locate(level, 500, 0, 160, 999, scanned);
        // Sixteen chunks scanned, and the flag is set.
        assertEquals(List.of(16, 1), List.of(scanned[0], scanned[1]));
        assertTrue(all.containsAll(capped));
        for (CavernProbe.Hit h : capped) {
            int dx = (h.x() >> 4) - 500, dz = h.z() >> 4;
            // The 13 chunks with dx² + dz² ≤ 4, plus 3 of the 8 at exactly 5, make the 16 scanned,
            // so every hit lies within 5.
            assertTrue(dx * dx + dz * dz <= 5, h::toString);
        }
        assertTrue(capped.size() < all.size());
    }
}
