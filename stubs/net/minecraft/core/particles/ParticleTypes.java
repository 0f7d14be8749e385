// Stand-in for the game's particle list: the particles this mod sends.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType SPLASH = register("splash");
    public static final SimpleParticleType BUBBLE = register("bubble");
    public static final SimpleParticleType FISHING = register("fishing");

    private ParticleTypes() {}

    private static SimpleParticleType register(String name) {
        return BuiltInRegistries.PARTICLE_TYPE.register(Identifier.parse(name), new SimpleParticleType(false));
    }
}
