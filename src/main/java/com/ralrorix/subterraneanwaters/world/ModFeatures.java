package com.ralrorix.subterraneanwaters.world;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's two feature types: caverns and cascades.
 */
public final class ModFeatures {

    private ModFeatures() {}

    private static final DeferredRegister<MapCodec<? extends Feature>> TYPES =
            DeferredRegister.create(Registries.FEATURE_TYPE, SubterraneanWaters.MOD_ID);

    static {
        // These run when the class loads, before register(bus) attaches the register.
        TYPES.register("caverns", () -> CavernFeature.CODEC);
        TYPES.register("cascades", () -> CascadeFeature.CODEC);
    }

    /** Attach the feature-type register to the given event bus. */
    public static void register(IEventBus bus) {
        // Call this while the mod is being constructed, so the entries exist when the registry
        // event fires.
        TYPES.register(bus);
    }
}
