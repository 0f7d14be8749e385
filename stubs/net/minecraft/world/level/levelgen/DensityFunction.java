// Stand-in for the game's density function: a value at a block position.
package net.minecraft.world.level.levelgen;

/**
 * The game's DensityFunction computes from a context that holds block x, y and z.
 */
@FunctionalInterface
public interface DensityFunction {
    double sampleValue(int x, int y, int z);
}
