// Stand-in for the game's heightmaps: both kinds are worked out by scanning the column (water counts).
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    /**
     * The game has more types, such as OCEAN_FLOOR and MOTION_BLOCKING.
     */
    public enum Types { WORLD_SURFACE_WG, WORLD_SURFACE }
}
