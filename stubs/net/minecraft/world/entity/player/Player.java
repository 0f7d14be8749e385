// Stand-in for the game's Player: game mode and abilities.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final String name;
    public GameType gameMode = GameType.SURVIVAL;

    public Player(Level level, String name, double x, double y, double z) {
        super(level, x, y, z);
        this.name = name;
    }

    /**
     * The game's getName returns a text component; this stub returns the plain name string given
     * to the constructor.
     */
    @Override
    public String getName() { return name; }

    public Abilities getAbilities() { return abilities; }

    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
}
