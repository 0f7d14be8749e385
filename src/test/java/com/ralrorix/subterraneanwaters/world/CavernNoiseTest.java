/*
 * Checks CavernNoise.field, which gives a chunk nine sample columns of 33 layers each, against
 * three rules. The last column of a chunk on x or z must equal the first column of its neighbour.
 * Layers outside the overhead limits must stay at or below 0, even with a summand of 100. A larger
 * summand must give more positive values over an 8x8 block of chunks. Each test builds its noise
 * through CavernNoise.get from a seed and reads columns through the (gx * 3 + gz) * 33 layout.
 */
package com.ralrorix.subterraneanwaters.world;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorix.subterraneanwaters.config.Rules;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** The cavern noise field: seamless between chunks, halted outside the limits, sized by the summand. */
class CavernNoiseTest {

    /** The config defaults: LowLimit 3, LowOverheadLimit 3, HighLimit 4, HighOverheadLimit 18,
     *  NoiseSummand -7, LiquidLevel 13, BaseY 0. */
    private static final Rules.GenVars DEFAULTS = new Rules.GenVars(3, 3, 4, 18, -7, 13, 0);

    /** The 33 layers of sample column (gx, gz). */
    private static double[] column(double[] f, int gx, int gz) {
        // Column (2, 1), for example, starts at (2 * 3 + 1) * 33 = 231, so gz runs fastest and
        // each column is one contiguous run.
        int at = (gx * 3 + gz) * 33;
        return Arrays.copyOfRange(f, at, at + 33);
    }

    @Test
    void neighbouringChunksShareTheirEdgeColumns() {
        for (long seed : new long[]{1L, -42L, 123456789L}) {
            CavernNoise noise = CavernNoise.get(seed);
            double[] f = noise.field(5, -3, DEFAULTS);
            double[] east = noise.field(6, -3, DEFAULTS);
            double[] south = noise.field(5, -2, DEFAULTS);
            for (int g = 0; g < 3; g++) {
                // gx 2 lies on this chunk's east border, the same place as gx 0 of chunk 6, so the
                // two columns must hold the same 33 values; the z line checks the south border the
                // same way.
                assertArrayEquals(column(f, 2, g), column(east, 0, g), "x edge, seed " + seed);
                assertArrayEquals(column(f, g, 2), column(south, g, 0), "z edge, seed " + seed);
            }
        }
    }

    @Test
    void layersBeyondTheOverheadLimitsNeverCarve() {
        Random r = new Random(7);
        for (int i = 0; i < 5; i++) {
            // The largest summand, so only the halt can keep a value at or below 0.
            Rules.GenVars v = new Rules.GenVars(1 + r.nextInt(12), 1 + r.nextInt(8),
                    r.nextInt(8), 10 + r.nextInt(20), 100, 13, r.nextInt(128) - 64);
            double[] f = CavernNoise.get(r.nextLong()).field(r.nextInt(200) - 100, r.nextInt(200) - 100, v);
            for (int c = 0; c < 9; c++) {
                for (int ly = 0; ly < 33; ly++) {
                    // With the defaults only layer 0 (LowLimit 3 minus LowOverheadLimit 3) and
                    // layers 18 to 32 are halted; a positive value there would be carving.
                    if (ly <= v.lowLimit() - v.lowOverhead() || ly >= v.highOverhead()) {
                        assertTrue(f[c * 33 + ly] <= 0.0, "layer " + ly + " of " + v);
                    }
                }
            }
        }
    }

    @Test
    void aHigherNoiseSummandCarvesMore() {
        CavernNoise noise = CavernNoise.get(99L);
        Rules.GenVars big = new Rules.GenVars(3, 3, 4, 18, -3, 13, 0);
        int small = 0, large = 0;
        for (int cx = 0; cx < 8; cx++) {
            for (int cz = 0; cz < 8; cz++) {
                // A value above 0 counts as a carved sample; the two configs differ only in the
                // summand, -7 against -3.
                for (double d : noise.field(cx, cz, DEFAULTS)) if (d > 0.0) small++;
                for (double d : noise.field(cx, cz, big)) if (d > 0.0) large++;
            }
        }
        assertTrue(large > small, "summand -3 carved " + large + ", -7 carved " + small);
    }
}
