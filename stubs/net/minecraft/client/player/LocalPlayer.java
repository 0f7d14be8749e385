// Stand-in for the game's local player: the client's own player entity.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name, double x, double y, double z) {
        super(level, name, x, y, z);
    }
}
