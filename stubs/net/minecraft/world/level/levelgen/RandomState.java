// Stand-in for the game's RandomState: builds the climate sampler from the level's climate functions.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

public final class RandomState {
    private final DensityFunction weirdness;
    private final DensityFunction continentalness;

    public RandomState(DensityFunction weirdness, DensityFunction continentalness) {
        this.weirdness = weirdness;
        this.continentalness = continentalness;
    }

    public Climate.Sampler createClimateSampler(SamplerContext context) {
        return new Climate.Sampler(weirdness, continentalness);
    }
}
