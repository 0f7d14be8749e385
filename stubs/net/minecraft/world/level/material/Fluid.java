// Stand-in for the game's Fluid: empty, water (source or flowing) or lava (source).
package net.minecraft.world.level.material;

public class Fluid {
    public FluidState defaultFluidState() {
        return new FluidState(this, 0, false);
    }
}
