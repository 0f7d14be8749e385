// Stand-in for the game's fluid list: empty, water and lava (source only).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Fluids {
    public static final Fluid EMPTY = BuiltInRegistries.FLUID.register(Identifier.parse("empty"), new Fluid());
    public static final FlowingFluid WATER = BuiltInRegistries.FLUID.register(Identifier.parse("water"), new FlowingFluid(true));
    public static final FlowingFluid FLOWING_WATER =
            BuiltInRegistries.FLUID.register(Identifier.parse("flowing_water"), new FlowingFluid(false));
    /**
     * No FLOWING_LAVA follows, unlike the game, which registers flowing lava too.
     */
    public static final FlowingFluid LAVA = BuiltInRegistries.FLUID.register(Identifier.parse("lava"), new FlowingFluid(true));

    private Fluids() {}

    /** Loads the class, so the fluids above are registered. */
    public static void bootstrap() {}
}
