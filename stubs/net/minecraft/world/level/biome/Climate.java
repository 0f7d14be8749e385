// Stand-in for the game's climate noise: a sampler with the two parameters this mod reads.
package net.minecraft.world.level.biome;

import net.minecraft.world.level.levelgen.DensityFunction;

public final class Climate {
    private Climate() {}

    /**
     * The game's Sampler also holds temperature, humidity, erosion and depth.
     */
    public record Sampler(DensityFunction weirdness, DensityFunction continentalness) {}
}
