// Stand-in for the game's particle type.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
}
