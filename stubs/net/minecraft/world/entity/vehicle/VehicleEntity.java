// Stand-in for the game's vehicle base class.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class VehicleEntity extends Entity {
    public VehicleEntity(Level level, double x, double y, double z) {
        super(level, x, y, z);
        width = 1.375f;
    }
}
