package com.ralrorix.subterraneanwaters.flow;

import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/**
 * One read of a water cell: horizontal flow direction and speed, the height of the falling
 * column above it, a boost for narrow channels, and an optional drift for still source water.
 */
public final class FlowField {

    public record Current(double dirX, double dirZ, double speed, int fall, double boost, double driftX, double driftZ,
                          boolean underground) {
        public boolean falling() {
            return fall > 0;
        }

        /** The faster of the horizontal speed and a quarter block per block of fall. */
        public double effectiveSpeed() {
            // Example: a fall of 8 gives 2.0. Speed itself can pass 1 through the channel boost
            // and the ledge bonus.
            return Math.max(speed, fall * 0.25);
        }
    }

    private FlowField() {}

    public static boolean isWater(FluidState fs) {
        return !fs.isEmpty() && fs.is(FluidTags.WATER);
    }

    public static boolean isFalling(FluidState fs) {
        return fs.hasProperty(FlowingFluid.FALLING) && fs.getValue(FlowingFluid.FALLING);
    }

    /**
     * Sample the field at {@code pos}, or null when this isn't water.
     *
     * @param withDrift when false, still source water gets no drift
     */
    public static Current at(Level level, BlockPos pos, boolean withDrift) {
        FluidState fs = level.getFluidState(pos);
        if (!isWater(fs)) return null;
        boolean underground = underground(level, pos);

        // Count the falling water column above this cell, capped at 64.
        int fall = 0;
        // The cell counts as 1 and each water cell above adds 1. The first non-falling water cell
        // is counted and then ends the scan.
        if (isFalling(fs)) {
            fall = 1;
            BlockPos.MutableBlockPos m = pos.mutable().move(Direction.UP);
            while (fall < 64) {
                FluidState f = level.getFluidState(m);
                if (!isWater(f)) break;
                fall++;
                if (!isFalling(f)) break;
                m.move(Direction.UP);
            }
        }

        Vec3 flow = fs.getFlow(level, pos);
        double hx = flow.x, hz = flow.z;
        double len = Math.sqrt(hx * hx + hz * hz);
        double dirX = 0.0, dirZ = 0.0;
        // A near-zero flow vector counts as no flow, and the direction stays (0, 0).
        if (len > 0.0001) { dirX = hx / len; dirZ = hz / len; }

        double boost = channelBoost(level, pos);
        double speed = 0.0;
        if (len > 0.0001) {
            // The flow length is capped at 1 before the boost applies.
            speed = Math.min(1.0, len) * boost;
            // Water about to pour off a ledge runs faster.
            Direction d = Direction.getApproximateNearest(dirX, 0.0, dirZ);
            BlockPos ahead = pos.relative(d);
            FluidState below = level.getFluidState(ahead.below());
            // && binds tighter than ||: falling water below the next cell, or air below it, adds
            // the bonus.
            if (isWater(below) && isFalling(below) || level.getBlockState(ahead.below()).isAir()) {
                speed += 0.5;
            }
        }

        double driftX = 0.0, driftZ = 0.0;
        // Only a source cell with no flow vector gets drift.
        if (withDrift && fs.isSource() && len <= 0.0001) {
            double strength = 0.0;
            double riverAngle = Double.NaN;
            if (underground) {
                if (SWConfig.FLOW_UNDERGROUND.get()) strength = SWConfig.UNDERGROUND_DRIFT.get();
            } else if (SWConfig.FLOW_SURFACE.get()) {
                Holder<Biome> biome = level.getBiome(pos);
                if (!Rules.flowExclude().test(biome)) {
                    if (Rules.rivers().test(biome)) {
                        strength = SWConfig.RIVER_DRIFT.get();
                        if (strength > 0.0 && SWConfig.RIVER_ALIGNED.get()) {
                            riverAngle = RiverFlow.angle(level, pos.getX(), pos.getZ());
                            // No river direction found and no noise fallback: no drift.
                            if (Double.isNaN(riverAngle) && !SWConfig.RIVER_NOISE_FALLBACK.get()) strength = 0.0;
                        }
                    } else {
                        strength = SWConfig.STILL_WATER_DRIFT.get();
                    }
                }
            }
            if (strength > 0.0) {
                double angle = !Double.isNaN(riverAngle) ? riverAngle
                        : driftAngle(driftSeed(level), pos.getX(), pos.getZ(), SWConfig.DRIFT_SCALE.get());
                // Drift is a vector of length strength * boost at the chosen angle.
                driftX = Math.cos(angle) * strength * boost;
                driftZ = Math.sin(angle) * strength * boost;
            }
        }
        return new Current(dirX, dirZ, speed, fall, boost, driftX, driftZ, underground);
    }

    /** The seed the drift noise reads its angle from. */
    public static long driftSeed(Level lvl) { return lvl.getBiomeManager().biomeZoomSeed; }

    /** True when the top of the water column (up to 32 above) sits below the world surface. */
    public static boolean underground(Level level, BlockPos pos) {
        int y = pos.getY();
        BlockPos.MutableBlockPos m = pos.mutable();
        for (int i = 0; i < 32; i++) {
            m.move(Direction.UP);
            if (!isWater(level.getFluidState(m))) break;
            y++;
        }
        // WORLD_SURFACE counts water, so for open water y + 1 equals the heightmap and reads as
        // surface. Any cover above the column raises the heightmap and reads as underground. The
        // scan ends at 32 cells, so a deeper column is judged from 32 above the cell.
        return y + 1 < level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    /** Narrower water channels speed the current up, up to the configured boost. */
    private static double channelBoost(Level level, BlockPos pos) {
        int r = SWConfig.CHANNEL_RADIUS.get();
        double max = SWConfig.CHANNEL_BOOST.get();
        // With no boost configured, the scan is skipped, so the boost is never below 1.
        if (max <= 1.0) return 1.0;
        int wx = 1 + run(level, pos, Direction.EAST, r) + run(level, pos, Direction.WEST, r);
        int wz = 1 + run(level, pos, Direction.SOUTH, r) + run(level, pos, Direction.NORTH, r);
        int width = Math.min(wx, wz);
        // Width runs from 1 to 2r+1. For example, r=4: width 1 gives t=1 (full boost), width 3
        // gives 0.75, and width 9 gives 0 (boost 1).
        double t = Math.clamp(1.0 - (width - 1) / (2.0 * r), 0.0, 1.0);
        return 1.0 + (max - 1.0) * t;
    }

    /** Number of loaded water cells in a row from {@code pos} along {@code d}, up to {@code r}. */
    private static int run(Level level, BlockPos pos, Direction d, int r) {
        BlockPos.MutableBlockPos m = pos.mutable();
        int n = 0;
        for (int i = 0; i < r; i++) {
            m.move(d);
            // An unloaded cell ends the run the same way non-water does, so no chunk is loaded.
            if (!level.isLoaded(m) || !isWater(level.getFluidState(m))) break;
            n++;
        }
        return n;
    }

    /**
     * Blending unit vectors rather than raw angles keeps wraparound right: 350° and 10° blend to
     * 0°, not 180°. Returns an angle in (-π, π].
     */
    static double driftAngle(long seed, int x, int z, int scale) {
        // Value noise over angles: blend the unit vectors of the four surrounding lattice points.
        double gx = x / (double) scale, gz = z / (double) scale;
        // floor, not a cast, keeps negative coordinates in the right cell. For example, x=-1 with
        // scale 16 gives ix=-1 and tx=0.9375.
        int ix = (int) Math.floor(gx), iz = (int) Math.floor(gz);
        double tx = gx - ix, tz = gz - iz;
        tx = tx * tx * (3 - 2 * tx); tz = tz * tz * (3 - 2 * tz); // smoothstep eases between them
        double cx = 0, cz = 0;
        for (int i = 0; i < 2; i++)
            for (int k = 0; k < 2; k++) {
                double b = (i == 0 ? 1 - tx : tx) * (k == 0 ? 1 - tz : tz);
                double a = hashAngle(seed, ix + i, iz + k);
                cx += Math.cos(a) * b; cz += Math.sin(a) * b;
            }
        return Math.atan2(cz, cx);
    }

    /** The level-seeded angle at one lattice point. */
    private static double hashAngle(long seed, int x, int z) {
        // SplitMix64-style mix of the seed and coordinates.
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL);
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L; h ^= h >>> 29;
        // The top 53 bits become a double in [0, 1), so the angle lies in [0, 2π).
        return ((h >>> 11) * (1.0 / (1L << 53))) * Math.PI * 2;
    }
}
