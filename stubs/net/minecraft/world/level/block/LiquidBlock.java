// Stand-in for the game's water block: one block state per fluid state (source, flowing amount, falling).
package net.minecraft.world.level.block;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class LiquidBlock extends Block {
    private final Map<FluidState, BlockState> states = new ConcurrentHashMap<>();

    public LiquidBlock() {
        super(100.0f, false, false);
    }

    @Override
    public BlockState defaultBlockState() {
        return stateFor(Fluids.WATER.defaultFluidState());
    }

    public BlockState stateFor(FluidState fluid) {
        return states.computeIfAbsent(fluid, f -> new BlockState(this, f));
    }
}
