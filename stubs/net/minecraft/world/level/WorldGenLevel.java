// Stand-in for the game's WorldGenLevel: what a feature may do while a chunk is generated.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public interface WorldGenLevel extends LevelReader {
    ServerLevel getLevel();

    long getSeed();

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    void scheduleTick(BlockPos pos, Fluid fluid, int delay);
}
