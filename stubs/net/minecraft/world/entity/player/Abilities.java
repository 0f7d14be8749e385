// Stand-in for the game's player abilities: only flying.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
