// Stand-in for the game's Block: an id, a hardness, whether it is solid and whether it has a block entity. Holds only what this mod and the host stand-in call.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    /** setBlock flags: neighbour updates (1), client updates (2). */
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    final float destroySpeed;
    final boolean solid;
    final boolean blockEntity;
    private final BlockState defaultState;

    /**
     * The game's Block takes a properties object; here hardness, solidity and block entity are
     * plain arguments, and each block has a single state.
     */
    public Block(float destroySpeed, boolean solid, boolean blockEntity) {
        this.destroySpeed = destroySpeed;
        this.solid = solid;
        this.blockEntity = blockEntity;
        this.defaultState = new BlockState(this, null);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** Negative means unbreakable. */
    public float destroySpeed() {
        return destroySpeed;
    }

    public boolean solid() {
        return solid;
    }

    public boolean hasBlockEntity() {
        return blockEntity;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
