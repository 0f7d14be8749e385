/*
 * Declares the mod's one particle type and the call that binds its deferred register to the mod
 * event bus. CURRENT resolves only after that register has been attached and the registry event
 * has run.
 */
package com.ralrorix.subterraneanwaters.world;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's particle type: the current bubble drawn by modded clients.
 */
public final class ModParticles {

    /**
     * Holds only static members and is never instantiated.
     */
    private ModParticles() {}

    /**
     * Entries are registered under the mod's namespace, so "current" becomes MOD_ID:current.
     */
    private static final DeferredRegister<ParticleType<?>> TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, SubterraneanWaters.MOD_ID);

    /** Bubble that travels with the current on water surfaces; bound when the registry event fires. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CURRENT =
            TYPES.register("current", () -> new SimpleParticleType(false));

    /** Attach the particle-type register to the given event bus. */
    public static void register(IEventBus bus) {
        // Call this while the mod is being constructed, so the entry exists when the registry
        // event fires.
        TYPES.register(bus);
    }
}
