package com.ralrorix.subterraneanwaters.world;

import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;
import com.ralrorix.subterraneanwaters.flow.FlowCompat;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluids;

/**
 * Cascades: seeds water sources in rock walls so they spill out into open cavities.
 *
 * <p>Placement rule: a candidate is a rock cell with rock above and below, rock on exactly three
 * of its four horizontal sides and air on the remaining one (the face the water pours from).
 */
public record CascadeFeature() implements Feature {

    public static final MapCodec<CascadeFeature> CODEC = MapCodec.unit(CascadeFeature::new);

    @Override
    public MapCodec<CascadeFeature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(final WorldGenLevel level, final ChunkGenerator generator,
                         final RandomSource random, final BlockPos origin) {
        if (!SWConfig.SPEC.isLoaded()
                || !SWConfig.CASCADES.get()
                || !SWConfig.FLOW_ENABLED.get()
                || !Rules.genDim(level.getLevel())) {
            return false;
        }
        // With a flow mod present, only place cascades when configured to.
        if (FlowCompat.flowModPresent() && !SWConfig.CASCADES_WITH_FLOW_MODS.get()) {
            return false;
        }
        int attempts = SWConfig.CASCADE_ATTEMPTS.get();
        // The range is kept one block inside the world so the above and below checks never read
        // outside it.
        int minY = Math.max(level.getMinY() + 1, SWConfig.CASCADE_MIN_Y.get());
        int maxY = Math.min(level.getMaxY() - 1, SWConfig.CASCADE_MAX_Y.get());
        // Zero attempts, or a range emptied by the clamping, places nothing.
        if (attempts <= 0 || maxY < minY) {
            return false;
        }
        Rules.BlockMatcher rock = Rules.cascadeRock();

        // Round down to the chunk corner, e.g. x = 37 gives 32 and x = -5 gives -16.
        int x0 = origin.getX() & ~15;
        int z0 = origin.getZ() & ~15;
        boolean placed = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < attempts; i++) {
            // Columns 1..14 inside the chunk, e.g. 33..46 for x0 = 32, so all four side neighbours
            // stay in this chunk.
            int x = x0 + 1 + random.nextInt(14);
            int z = z0 + 1 + random.nextInt(14);
            // Pick a random start at least six blocks below the surface, then scan down up to 24 blocks.
            int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 6;
            // Start no higher than the configured max and six below the surface; columns whose
            // surface is too low are skipped.
            int top = Math.min(maxY, surface);
            if (top < minY) {
                continue;
            }
            // Uniform start in [minY, top]; the scan then walks down at most 24 cells and stops at
            // minY.
            int scanTop = minY + random.nextInt(top - minY + 1);
            for (int dy = 0; dy < 24; dy++) {
                int y = scanTop - dy;
                if (y < minY) {
                    break;
                }
                pos.set(x, y, z);
                BlockState state = level.getBlockState(pos);
                if (!rock.test(state)
                        || !rock.test(level.getBlockState(pos.above()))
                        || !rock.test(level.getBlockState(pos.below()))) {
                    continue;
                }
                // Exactly three rock side walls + one open side.
                int rockSides = 0;
                int openSides = 0;
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockState side = level.getBlockState(pos.relative(d));
                    // A side that is neither air nor rock, such as water, counts toward neither
                    // tally, so the cell is rejected.
                    if (side.isAir()) {
                        openSides++;
                    } else if (rock.test(side)) {
                        rockSides++;
                    }
                }
                if (openSides == 1 && rockSides == 3) {
                    // UPDATE_CLIENTS causes no neighbour updates, so the scheduled tick below is
                    // what starts the flow.
                    level.setBlock(pos, Fluids.WATER.defaultFluidState().createLegacyBlock(), Block.UPDATE_CLIENTS);
                    // Schedule an immediate fluid tick so the water starts flowing.
                    level.scheduleTick(pos.immutable(), Fluids.WATER, 0);
                    placed = true;
                    // At most one cascade per attempt; the remaining attempts still run.
                    break;
                }
            }
        }
        return placed;
    }
}
