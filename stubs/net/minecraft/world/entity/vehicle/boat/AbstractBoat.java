// Stand-in for the game's boat base class.
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.level.Level;

public class AbstractBoat extends VehicleEntity {
    public AbstractBoat(Level level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
