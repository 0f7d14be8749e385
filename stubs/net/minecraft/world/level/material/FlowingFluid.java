// Stand-in for the game's flowing fluid (water; lava as a source only): source state, flowing states with an amount, and the falling property.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BooleanProperty.create("falling");

    private final boolean source;

    FlowingFluid(boolean source) {
        this.source = source;
    }

    @Override
    public FluidState defaultFluidState() {
        return source ? new FluidState(this, 8, false) : getFlowing(7, false);
    }

    /** Flowing water with amount 1..8 (8 is a full column), falling or not. */
    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(Fluids.FLOWING_WATER, amount, falling);
    }

    public boolean isSource() {
        return source;
    }
}
