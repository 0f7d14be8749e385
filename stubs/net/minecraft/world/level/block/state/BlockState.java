// Stand-in for the game's BlockState: a block plus, for water, its fluid state. Only the members this mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final FluidState fluid;

    public BlockState(Block block, FluidState fluid) {
        this.block = block;
        this.fluid = fluid;
    }

    public Block getBlock() {
        return block;
    }

    public FluidState getFluidState() {
        return fluid == null ? Fluids.EMPTY.defaultFluidState() : fluid;
    }

    public boolean isAir() {
        // Only the AIR block counts here, while the game also treats cave air and void air as air.
        return block == Blocks.AIR;
    }

    public boolean hasBlockEntity() {
        return block.hasBlockEntity();
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isInTag(tag, block);
    }

    public boolean is(Block other) {
        return block == other;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.destroySpeed();
    }

    /** Solid blocks are full cubes here, so every face is sturdy. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return block.solid();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        // Full cube or empty only, while the game's shape follows each block, such as a glass
        // pane's post.
        return block.solid() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    @Override
    public String toString() {
        return fluid == null || fluid.isEmpty() ? block.toString() : block + fluid.toString();
    }
}
