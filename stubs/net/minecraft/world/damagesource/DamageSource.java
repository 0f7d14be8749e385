// Stand-in for the game's damage source: the damage type it deals.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

public record DamageSource(ResourceKey<DamageType> key, DamageType type) {}
