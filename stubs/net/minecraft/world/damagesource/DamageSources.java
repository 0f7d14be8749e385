// Stand-in for the game's damage sources: looks a key up among the loaded damage types; an unknown key throws.
package net.minecraft.world.damagesource;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DamageSources {
    private final Map<Identifier, DamageType> types;

    public DamageSources(Map<Identifier, DamageType> types) {
        this.types = types;
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        DamageType type = types.get(key.identifier());
        if (type == null) throw new IllegalStateException("Missing damage type: " + key);
        return new DamageSource(key, type);
    }
}
