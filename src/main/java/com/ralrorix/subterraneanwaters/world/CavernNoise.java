/*
 * Produces a seed-determined 3D noise field that caverns are carved from, sampled on a coarse grid
 * for each chunk. get hands out one cached instance per seed. field walks a 3x3 grid of columns of
 * 33 layers. Layers outside the halt band are forced to HALT. Inside the band, fractal noise is
 * scaled, the configured summand is added, and the result is blended toward HALT near the band's
 * ends. fractal sums octaves of gradient, which interpolates per-corner dot products whose
 * directions come from the hash in dot. The seed is the only instance state, so a position's value
 * never depends on call order or thread.
 */
package com.ralrorix.subterraneanwaters.world;

import com.ralrorix.subterraneanwaters.config.Rules;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The seeded noise field caverns are carved from. Each sample is fractal 3D gradient noise at a
 * world position plus {@code noiseSummand}, then pulled toward a halt near the bottom and top of
 * the band. A value above 0 (after the caller's edge penalty) carves.
 */
public final class CavernNoise {

    /** Sample columns per chunk side (local x, z = 0, 8, 16) and layers per column. */
    private static final int COLUMNS = 3;
    /**
     * 33 layers at a 4-block step span 128 blocks, from baseY to baseY + 128.
     */
    private static final int LAYERS = 33;
    /** The halt value: far enough below 0 that a halted layer never carves. */
    private static final double HALT = -10.0;
    /** Octave count and the first octave's wavelengths in blocks; caverns are wider than tall. */
    private static final int OCTAVES = 4;
    /**
     * Octave o samples at these wavelengths divided by 2^o, so the fourth octave's wavelengths are
     * 12 and 6 blocks.
     */
    private static final double WAVE_XZ = 96.0;
    private static final double WAVE_Y = 48.0;
    /** Turns the unit-range noise into the scale noiseSummand is counted in: the default -7
     *  carves about 8% of the cells between the halts, -3 about 23% and 0 about 37%. */
    private static final double AMPLITUDE = 36.0;

    /** One instance per world seed; world generation may ask from several threads at once. */
    private static final Map<Long, CavernNoise> CACHE = new ConcurrentHashMap<>();

    /**
     * Mixed into every corner hash; it is the only thing that makes one world's field differ from
     * another's.
     */
    private final long seed;

    private CavernNoise(long seed) {
        this.seed = seed;
    }

    /** The noise for a world seed, made once and reused. */
    public static CavernNoise get(long seed) {
        // computeIfAbsent creates at most one instance per seed even when threads race, and later
        // calls return that same object.
        return CACHE.computeIfAbsent(seed, CavernNoise::new);
    }

    /**
     * The 3x3 sample columns (8 blocks apart, local x, z = 0, 8, 16) of 33 layers (4 blocks apart
     * from {@code vars.baseY()}) for chunk (cx, cz); column (gx, gz) starts at (gx * 3 + gz) * 33.
     * Every value depends on world position and seed only, so neighbouring chunks share their
     * edge columns.
     */
    public double[] field(int cx, int cz, Rules.GenVars vars) {
        // 3 * 3 * 33 = 297 values, laid out as the javadoc gives.
        double[] f = new double[COLUMNS * COLUMNS * LAYERS];
        // Layers at/below lowHalt or at/above highHalt never carve; in between, the value is
        // blended toward the halt over lowOverhead layers at the bottom and highLimit at the top.
        int lowHalt = vars.lowLimit() - vars.lowOverhead();
        // highHalt is a layer index taken straight from highOverhead. For example, 30 with
        // highLimit 4 makes layers 30..32 HALT and gives layer 29 a high factor of 1/4.
        int highHalt = vars.highOverhead();
        for (int gx = 0; gx < COLUMNS; gx++) {
            for (int gz = 0; gz < COLUMNS; gz++) {
                // gx = 2 lands on x = (cx + 1) * 16, which is the next chunk's gx = 0 column, so
                // shared edges get identical samples.
                int x = (cx << 4) + gx * 8;
                int z = (cz << 4) + gz * 8;
                int at = (gx * COLUMNS + gz) * LAYERS;
                for (int ly = 0; ly < LAYERS; ly++) {
                    if (ly <= lowHalt || ly >= highHalt) {
                        f[at + ly] = HALT; // exact, whatever the noise
                        continue;
                    }
                    // Sample height is baseY + 4 * ly; for example, layer 10 over baseY -64
                    // samples y = -24.
                    double v = AMPLITUDE * fractal(x, vars.baseY() + ly * 4, z) + vars.noiseSummand();
                    double low = Math.min(1.0, (ly - lowHalt) / (double) vars.lowOverhead());
                    // highLimit 0 means no blend: full value right up to the halt.
                    double high = vars.highLimit() <= 0 ? 1.0
                            : Math.min(1.0, (highHalt - ly) / (double) vars.highLimit());
                    // With k = low * high in 0..1 this is a straight blend from HALT to v. For
                    // example, v = 5 and k = 1/3 give -10 + 15/3 = -5, still below 0, so the cell
                    // does not carve.
                    f[at + ly] = HALT + (v - HALT) * low * high;
                }
            }
        }
        return f;
    }

    /** Sum of octaves, each twice the frequency and half the weight of the last; about -1..1. */
    private double fractal(double x, double y, double z) {
        // Octave weights run 1, 0.5, 0.25 and 0.125, totalling 1.875; dividing by total keeps the
        // sum in the single-octave range.
        double sum = 0.0;
        double weight = 1.0;
        double total = 0.0;
        double fxz = 1.0 / WAVE_XZ;
        double fy = 1.0 / WAVE_Y;
        for (int o = 0; o < OCTAVES; o++) {
            sum += weight * gradient(o, x * fxz, y * fy, z * fxz);
            total += weight;
            weight *= 0.5;
            fxz *= 2.0;
            fy *= 2.0;
        }
        return sum / total;
    }

    /** Gradient noise at a point: each lattice corner gets a hashed gradient, blended with a
     *  quintic fade so the field has no creases at cell edges. */
    private double gradient(int octave, double x, double y, double z) {
        // Math.floor, unlike a plain cast, puts negative coordinates in the lower cell: x = -0.5
        // gives ix = -1 and dx = 0.5, so dx always lies in [0, 1).
        int ix = (int) Math.floor(x);
        int iy = (int) Math.floor(y);
        int iz = (int) Math.floor(z);
        double dx = x - ix;
        double dy = y - iy;
        double dz = z - iz;
        // Eased weights make the blend's slope zero at the cell faces, which a plain linear weight
        // would not.
        double u = fade(dx);
        double v = fade(dy);
        double w = fade(dz);
        // Each name gives the y and z offset of an edge along x; for example, x10 is the edge at
        // iy + 1, iz. Each corner's offset vector is the point minus that corner.
        double x00 = lerp(u, dot(octave, ix, iy, iz, dx, dy, dz),
                dot(octave, ix + 1, iy, iz, dx - 1, dy, dz));
        double x10 = lerp(u, dot(octave, ix, iy + 1, iz, dx, dy - 1, dz),
                dot(octave, ix + 1, iy + 1, iz, dx - 1, dy - 1, dz));
        double x01 = lerp(u, dot(octave, ix, iy, iz + 1, dx, dy, dz - 1),
                dot(octave, ix + 1, iy, iz + 1, dx - 1, dy, dz - 1));
        double x11 = lerp(u, dot(octave, ix, iy + 1, iz + 1, dx, dy - 1, dz - 1),
                dot(octave, ix + 1, iy + 1, iz + 1, dx - 1, dy - 1, dz - 1));
        // v blends the x-edges in pairs, then w blends the two results, giving a smoothed
        // trilinear mix of the eight corner dots.
        return lerp(w, lerp(v, x00, x10), lerp(v, x01, x11));
    }

    /** Dot product of the corner's gradient (one of the 12 cube-edge directions, picked by a hash
     *  of seed, octave and corner) with the offset to the point. */
    private double dot(int octave, int ix, int iy, int iz, double dx, double dy, double dz) {
        // The octave term gives each octave its own gradients at the same lattice corner; ints are
        // widened to long before the multiplications.
        long h = seed + octave * 0x9E3779B97F4A7C15L + ix * 0x632BE59BD9B4E019L
                + iy * 0x8CB92BA72F3D8DD7L + iz * 0xD6E8FEB86659FD93L;
        // 64-bit finaliser: neighbouring corners get unrelated gradients.
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        // floorMod keeps the index in 0..11 even for negative h. Each case is the dot product with
        // a gradient that has two components of ±1 and one of 0.
        return switch ((int) Math.floorMod(h, 12L)) {
            case 0 -> dx + dy;
            case 1 -> -dx + dy;
            case 2 -> dx - dy;
            case 3 -> -dx - dy;
            case 4 -> dx + dz;
            case 5 -> -dx + dz;
            case 6 -> dx - dz;
            case 7 -> -dx - dz;
            case 8 -> dy + dz;
            case 9 -> -dy + dz;
            case 10 -> dy - dz;
            default -> -dy - dz;
        };
    }

    private static double fade(double t) {
        // This is the polynomial 6t^5 - 15t^4 + 10t^3, so fade(0) = 0, fade(0.5) = 0.5 and fade(1)
        // = 1.
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    private static double lerp(double t, double a, double b) {
        // t = 0 gives a and t = 1 gives b; t is not clamped.
        return a + (b - a) * t;
    }
}
