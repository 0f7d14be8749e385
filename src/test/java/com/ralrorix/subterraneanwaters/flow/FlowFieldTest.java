/*
 * Checks the seeded drift-angle noise that FlowField.driftAngle(seed, x, z, cellSize) returns. It
 * checks that halfway between two lattice points the angle is the plain mean when the two angles
 * straddle zero closely. It also checks that angles stay in (-π, π] and move only slightly across
 * lattice lines, including at negative coordinates. The gap helper measures angular distance so
 * that a wrap at ±π never counts as a jump.
 */
package com.ralrorix.subterraneanwaters.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The seeded drift field's angle noise. */
class FlowFieldTest {
    /**
     * Fixed seed, so every run samples the same field.
     */
    static final long SEED = 20260801L;

    /** Angular distance between two angles, in [0, π]. */
    static double gap(double a, double b) {
        // IEEEremainder folds the difference into [-π, π]; for example a = 3.1 and b = -3.1 differ
        // by 6.2, which folds to about -0.083, so the gap is 0.083 rather than 6.2.
        return Math.abs(Math.IEEEremainder(a - b, 2 * Math.PI));
    }

    /** Rule: lattice angles just either side of 0° (e.g. 350° and 10°) blend to their circular mean near 0°, not 180°. */
    @Test
    void blendingAcrossZeroStaysNearZero() {
        int found = 0;
        for (int i = -300; i < 300; i++) {
            double a0 = FlowField.driftAngle(SEED, i * 16, 0, 16), a1 = FlowField.driftAngle(SEED, i * 16 + 16, 0, 16);
            // Keeps only cells whose two lattice angles are both within π/4 of zero and of
            // opposite sign. There the arithmetic mean equals the circular mean, so (a0 + a1) / 2
            // is the expected midpoint.
            if (Math.abs(a0) > Math.PI / 4 || Math.abs(a1) > Math.PI / 4 || a0 * a1 >= 0) continue;
            found++;
            // Offset 8 in a cell of size 16 is exactly halfway between the lattice points i*16 and
            // i*16+16 on the z = 0 line.
            double mid = FlowField.driftAngle(SEED, i * 16 + 8, 0, 16);
            assertEquals((a0 + a1) / 2, mid, 1e-9, "cell " + i);
        }
        // Ensures the 600 scanned cells held at least one straddling pair, so the loop cannot pass
        // without checking anything.
        assertTrue(found > 0);
    }

    /** Rule: angles lie in (-π, π] and change smoothly across lattice lines, on both sides of 0 (floor, not cast). */
    @Test
    void anglesStayInRangeAndContinuousAcrossCellsAndNegativeCoordinates() {
        int s = 4096;
        for (int k = -3; k <= 3; k++)
            for (int z : new int[]{-2 * s - 1, -s, -1, 0, s + 7}) {
                // Samples on the lattice line x = k*s; neighbours one block either side must lie
                // within 0.01 rad. The z values -1, -s and -2s-1 test floor division: a cast would
                // put -1 in the same cell as 0.
                double at = FlowField.driftAngle(SEED, k * s, z, s);
                for (int d : new int[]{-1, 1}) {
                    double nx = FlowField.driftAngle(SEED, k * s + d, z, s);
                    // The same check with the arguments swapped, so the lattice line is crossed
                    // along z instead of x.
                    double nz = FlowField.driftAngle(SEED, z, k * s + d, s);
                    assertTrue(gap(at, nx) < 1e-2, "x " + (k * s + d) + " z " + z);
                    assertTrue(gap(FlowField.driftAngle(SEED, z, k * s, s), nz) < 1e-2, "z " + (k * s + d) + " x " + z);
                    for (double a : new double[]{at, nx, nz}) assertTrue(a > -Math.PI && a <= Math.PI, "angle " + a);
                }
            }
    }
}
