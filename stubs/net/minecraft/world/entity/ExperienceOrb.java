// Stand-in for the game's experience orb: an entity currents may carry.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(Level level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
