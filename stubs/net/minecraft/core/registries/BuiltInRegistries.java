// Stand-in for the game's built-in registries: the ones this mod and the host stand-in look up.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID);
    /** The game keeps biomes in a data registry; the stand-in keeps a fixed set here. */
    public static final Registry<Biome> BIOME = new Registry<>(Registries.BIOME);
    public static final Registry<MapCodec<? extends Feature>> FEATURE_TYPE = new Registry<>(Registries.FEATURE_TYPE);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new Registry<>(Registries.PARTICLE_TYPE);

    static {
        // Fill the fixed content; each class registers itself as it loads.
        Blocks.bootstrap();
        Fluids.bootstrap();
        Biomes.bootstrap();
    }

    private BuiltInRegistries() {}
}
