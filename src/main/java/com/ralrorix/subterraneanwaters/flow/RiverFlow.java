package com.ralrorix.subterraneanwaters.flow;

import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

/**
 * The river's direction, read from the terrain noise instead of storage.
 *
 * The gradient of the weirdness noise points across the river. The river runs
 * perpendicular to it; which of the two ways is downstream is decided by
 * walking the centre line both ways and comparing the continentalness at the
 * far ends: the side that ends on lower continentalness is downstream.
 *
 * Results are encoded as a byte angle per quart (4x4 blocks) and cached; 255
 * means "unknown". The server computes them, the client receives them per chunk.
 */
public final class RiverFlow {

    /** Sentinel for "we do not know". */
    public static final int UNKNOWN = 255;

    /**
     * Entries held per map before that map is cleared in full.
     */
    private static final int CACHE_LIMIT = 65536;

    private RiverFlow() {}

    // --- Server side ----------------------------------------------------------

    private static final class LevelData {
        final Climate.Sampler sampler;
        final int y;
        // Keyed by quart cell, not block.
        final Long2ByteOpenHashMap quarts = new Long2ByteOpenHashMap();
        /**
         * Downstream signs keyed by packed cell coordinates, apart from the quart angles.
         */
        final Long2ByteOpenHashMap cells = new Long2ByteOpenHashMap();

        LevelData(Climate.Sampler sampler, int y) {
            this.sampler = sampler;
            this.y = y;
            quarts.defaultReturnValue((byte) 0);
        }

        // Noise is sampled at the fixed height y (the level's sea level).
        double weirdnessAt(double x, double z) {
            return sampler.weirdness().sampleValue((int) Math.floor(x), y, (int) Math.floor(z));
        }

        double continentalnessAt(double x, double z) {
            return sampler.continentalness().sampleValue((int) Math.floor(x), y, (int) Math.floor(z));
        }
    }

    /**
     * Weak keys let an unloaded level's data be collected.
     */
    private static final Map<ServerLevel, LevelData> LEVELS
            = new WeakHashMap<>();
    /**
     * Stored for levels whose sampler could not be built, so the failure is not retried on every
     * call; its null sampler yields UNKNOWN.
     */
    private static final LevelData NONE = new LevelData(null, 0);

    private static synchronized LevelData data(ServerLevel level) {
        LevelData d = LEVELS.get(level);
        if (d == null) {
            try {
                Climate.Sampler s = level.getChunkSource().randomState()
                        .createClimateSampler(SamplerContext.EMPTY_UNCACHED);
                d = new LevelData(s, level.getSeaLevel());
            } catch (final RuntimeException e) {
                d = NONE;
            }
            LEVELS.put(level, d);
        }
        return d;
    }

    public static synchronized void clearServer() {
        LEVELS.clear();
    }

    /**
     * The local direction across the river: the unit gradient of the weirdness
     * noise, plus its slope, or null where the field is flat.
     */
    private static double[] across(LevelData d, double x, double z) {
        // Take the gradient over a span rather than a block, doubling the span
        // up to three times if the field is too flat to give a direction.
        int r = SWConfig.RIVER_GRADIENT_RADIUS.get();
        for (int k = 0; k < 3; k++, r <<= 1) {
            // Central differences over 2r: with r 4 the spans are 8, 16 and 32 blocks across the
            // three tries.
            double gx = d.weirdnessAt(x + r, z) - d.weirdnessAt(x - r, z);
            double gz = d.weirdnessAt(x, z + r) - d.weirdnessAt(x, z - r);
            // Dividing by 2r turns the difference into a per-block slope, which the Newton steps
            // divide by.
            double g = Math.sqrt(gx * gx + gz * gz);
            // The threshold scales with the span.
            if (g > 1e-6 * r)
                return new double[] { gx / g, gz / g, g / (2.0 * r) }; // across (nx,nz) and the field's slope
        }
        return null;
    }

    /**
     * Step onto the centre line, where the weirdness is zero: Newton steps
     * along the gradient, at most three, each clamped to a limit.
     */
    private static double[] snap(LevelData d, double x, double z) {
        // The clamp is at least 8 blocks, even when the follow step is smaller.
        int limit = Math.max(8, SWConfig.RIVER_FOLLOW_STEP.get());
        for (int k = 0; k < 3; k++) {
            double[] n = across(d, x, z);
            // Without a gradient the point is returned where it stands.
            if (n == null || n[2] <= 0) break;

            // The step toward the nearest centre line is -weirdness / slope,
            // clamped so a flat slope cannot throw the point far away.
            double step = -d.weirdnessAt(x, z) / n[2];
            step = Math.max(-limit, Math.min(limit, step));

            x += n[0] * step;
            z += n[1] * step;
            if (Math.abs(step) < 1) break; // on it
        }
        return new double[] { x, z };
    }

    /**
     * Walks along the centre line in direction {@code dir} for about
     * {@code distance} blocks and returns the mean continentalness over the back
     * half of the walk, or NaN if the walk could not proceed.
     */
    private static double follow(LevelData d, double x, double z, int dir, int distance) {
        int step = SWConfig.RIVER_FOLLOW_STEP.get();
        // Integer division: distance 64 with step 8 makes 8 steps; anything below 2 is raised to
        // 2.
        int steps = Math.max(2, distance / step);
        double sum = 0;
        int n = 0;

        for (int i = 0; i < steps; i++) {
            // Step ALONG the line, perpendicular to the across gradient; `dir`
            // picks which way.
            double[] a = across(d, x, z);
            if (a == null) break;

            // Use the direction at the midpoint of the step, so the walk bends
            // with the river.
            double[] mid = across(d, x - dir * a[1] * step * 0.5, z + dir * a[0] * step * 0.5);
            if (mid == null) mid = a;

            // (-nz, nx) is the across vector turned a quarter turn; dir +1 and -1 walk the two
            // ways along the line.
            x += -dir * mid[1] * step;
            z += dir * mid[0] * step;

            // Correct back onto the centre line, clamped to one step.
            double[] b = across(d, x, z);
            if (b != null && b[2] > 0) {
                double c = -d.weirdnessAt(x, z) / b[2];
                c = Math.max(-step, Math.min(step, c));
                x += b[0] * c;
                z += b[1] * c;
            }

            // Average over the back half of the walk.
            if (i >= steps / 2) {
                // Only steps from steps/2 on are sampled: with 8 steps, the last 4 positions are
                // averaged.
                sum += d.continentalnessAt(x, z);
                n++;
            }
        }
        // NaN when the walk stopped before reaching its back half.
        return n == 0 ? Double.NaN : sum / n;
    }

    /**
     * Which way is downstream, as a sign: -1, +1, or 0 when undecided. Cached
     * per cell, and derived from the given point on the centre line by walking
     * both ways.
     */
    private static int cell(LevelData d, int cx, int cz, double x, double z) {
        long key = ChunkPos.pack(cx, cz);
        if (d.cells.containsKey(key)) return d.cells.get(key);

        int sign = 0;
        // Skip the walks where there is no gradient at all.
        if (across(d, x, z) != null) {
            int dist = SWConfig.RIVER_FOLLOW_DISTANCE.get();
            double ahead = follow(d, x, z, 1, dist);
            double behind = follow(d, x, z, -1, dist);
            if (!Double.isNaN(ahead) && !Double.isNaN(behind)) {
                // Higher continentalness at the +1 end means that walk went upstream, so
                // downstream is -1. Equal ends give +1.
                sign = ahead > behind ? -1 : 1;
            }
        }

        // When full the whole cache is cleared, not a single entry.
        if (d.cells.size() >= CACHE_LIMIT) d.cells.clear();
        d.cells.put(key, (byte) sign);
        return sign;
    }

    /** The byte for a quart cell, {@link #UNKNOWN} where no direction is known and on any error. */
    public static int serverQuart(ServerLevel level, int qx, int qz) {
        LevelData d = data(level);
        if (d.sampler == null) return UNKNOWN;

        // The caches are shared per level, so access is synchronized on it.
        synchronized (d) {
            long key = ChunkPos.pack(qx, qz);
            if (d.quarts.containsKey(key)) return d.quarts.get(key) & 0xFF;

            int result = UNKNOWN;
            try {
                // Block centre of the quart: quart 3 starts at block 12, so x is 14.
                double x = QuartPos.toBlock(qx) + 2;
                double z = QuartPos.toBlock(qz) + 2;
                double[] a = across(d, x, z);
                if (a != null) {
                    double[] p = snap(d, x, z);

                    // The sign is shared by every quart whose centre-line point
                    // falls in the same cell.
                    int size = SWConfig.RIVER_SIGN_CELL.get();
                    // floorDiv keeps negative coordinates in the right cell: -1 with size 32 is
                    // cell -1, not 0.
                    int sign = cell(d,
                            Math.floorDiv((int) Math.floor(p[0]), size),
                            Math.floorDiv((int) Math.floor(p[1]), size),
                            p[0], p[1]);

                    // The angle's cosine is the x and its sine the z of the along vector
                    // (-sign·nz, sign·nx), the same vector follow steps along for dir = sign.
                    if (sign != 0) {
                        // Downstream is along the line, perpendicular to the
                        // across direction, signed by which walk won.
                        result = encode(Math.atan2(sign * a[0], sign * -a[1]));
                    }
                }
            } catch (final RuntimeException e) {
                result = UNKNOWN;
            }

            if (d.quarts.size() >= CACHE_LIMIT) d.quarts.clear();
            // Failures are cached as UNKNOWN too, so they are not recomputed.
            d.quarts.put(key, (byte) result);
            return result;
        }
    }

    /**
     * A whole chunk's answer, for the wire: 16 quarts. Null when no river biome
     * is found in the chunk at sea level.
     */
    public static byte[] chunkAngles(ServerLevel level,
                                     LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        // A chunk spans 4 quarts per axis, starting at chunk coordinate times 4.
        int qx0 = QuartPos.fromSection(pos.x());
        int qz0 = QuartPos.fromSection(pos.z());

        // Check the biome just below sea level.
        int qy = QuartPos.fromBlock(level.getSeaLevel() - 1);
        boolean river = false;
        for (int i = 0; i < 4 && !river; i++)
            for (int j = 0; j < 4 && !river; j++)
                river = Rules.rivers().test(chunk.getNoiseBiome(qx0 + i, qy, qz0 + j));
        if (!river) return null;

        byte[] out = new byte[16];
        // Row-major by z, the same index clientQuart reads.
        for (int j = 0; j < 4; j++)
            for (int i = 0; i < 4; i++)
                out[j * 4 + i] = (byte) serverQuart(level, qx0 + i, qz0 + j);
        return out;
    }

    // --- Client side ----------------------------------------------------------
    // The client holds no sampler; it receives 16 quart angles per chunk, keyed
    // by chunk position. The map is cleared when the dimension changes.

    private static final Map<Long, byte[]> CLIENT = new ConcurrentHashMap<>();
    private static volatile String clientDim = "";

    public static void putClient(String dim, int cx, int cz, byte[] angles) {
        // A different dimension invalidates every cached chunk.
        if (!dim.equals(clientDim)) {
            CLIENT.clear();
            clientDim = dim;
        }
        // Keep the map bounded.
        if (CLIENT.size() >= CACHE_LIMIT) CLIENT.clear();
        // Arrays of any other length are ignored.
        if (angles.length == 16) CLIENT.put(ChunkPos.pack(cx, cz), angles);
    }

    public static void clearClient() {
        CLIENT.clear();
        clientDim = "";
    }

    private static int clientQuart(Level level, int x, int z) {
        if (!level.dimension().identifier().toString().equals(clientDim)) return UNKNOWN;

        byte[] angles = CLIENT.get(ChunkPos.pack(x >> 4, z >> 4));
        if (angles == null) return UNKNOWN;
        // x 37, z 10 reads chunk (2, 0), row (10>>2)&3 = 2, column (37>>2)&3 = 1, index 9.
        return angles[(((z >> 2) & 3) * 4) + ((x >> 2) & 3)] & 0xFF;
    }

    // --- Shared ---------------------------------------------------------------

    /** Radians, or NaN for "we do not know". */
    public static double angle(Level level, int x, int z) {
        int quart = level instanceof ServerLevel sl
                ? serverQuart(sl, x >> 2, z >> 2)
                : clientQuart(level, x, z);
        return quart == UNKNOWN ? Double.NaN : decode(quart);
    }

    // A full turn maps onto the codes 0..254, wrapping 255 back to 0, so that
    // 255 stays reserved for UNKNOWN.
    static int encode(double angle) {
        double t = angle / (Math.PI * 2);
        t -= Math.floor(t);
        // An angle of π gives t 0.5 and code 128; an angle just under a full turn rounds to 255,
        // which wraps to 0.
        return (int) Math.round(t * 255) % 255;
    }

    static double decode(int b) {
        // Each code is 2π/255 radians: code 128 decodes to about 3.154.
        return b * (Math.PI * 2 / 255);
    }
}
