// Stand-in for the game's dropped item: the block it came from stands for the item stack.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class ItemEntity extends Entity {
    private final Block item;

    public ItemEntity(Level level, double x, double y, double z, Block item) {
        super(level, x, y, z);
        this.item = item;
    }

    public Block getItem() { return item; }
}
