// Stand-in for the game's 16x16x16 chunk section: the states, plus the set of states ever placed in it (the
// game's palette, which may still name a state no longer present).
package net.minecraft.world.level.chunk;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public final class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private final Set<BlockState> palette = ConcurrentHashMap.newKeySet();
    private int nonAir;

    public LevelChunkSection() {
        java.util.Arrays.fill(states, Blocks.AIR.defaultBlockState());
        palette.add(Blocks.AIR.defaultBlockState());
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[(y << 8) | (z << 4) | x];
    }

    public FluidState getFluidState(int x, int y, int z) {
        return getBlockState(x, y, z).getFluidState();
    }

    /** Sets a state and returns the one it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        // No lock is taken here, while the game's container fails when two threads write to it at
        // once.
        int i = (y << 8) | (z << 4) | x;
        BlockState old = states[i];
        states[i] = state;
        if (old.isAir() != state.isAir()) nonAir += state.isAir() ? -1 : 1;
        palette.add(state);
        return old;
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    public boolean maybeHas(Predicate<BlockState> predicate) {
        return palette.stream().anyMatch(predicate);
    }
}
