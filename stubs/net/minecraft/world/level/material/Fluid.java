// Stand-in for the game's Fluid: empty, or water (source or flowing).
package net.minecraft.world.level.material;

public class Fluid {
    public FluidState defaultFluidState() {
        return new FluidState(this, 0, false);
    }
}
