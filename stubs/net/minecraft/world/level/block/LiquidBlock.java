// Stand-in for the game's liquid blocks (water, lava): one block state per fluid state (source, flowing amount, falling).
package net.minecraft.world.level.block;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final Map<FluidState, BlockState> states = new ConcurrentHashMap<>();
    /** Looked up on use, as the fluids may register after the blocks. */
    private final Supplier<FlowingFluid> fluid;

    public LiquidBlock(Supplier<FlowingFluid> fluid) {
        super(100.0f, false, false);
        this.fluid = fluid;
    }

    @Override
    public BlockState defaultBlockState() {
        return stateFor(fluid.get().defaultFluidState());
    }

    /**
     * The game keys a liquid block's states by a level property from 0 to 15, not by fluid state.
     */
    public BlockState stateFor(FluidState fluid) {
        return states.computeIfAbsent(fluid, f -> new BlockState(this, f));
    }
}
