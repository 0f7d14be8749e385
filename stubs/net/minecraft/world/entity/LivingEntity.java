// Stand-in for the game's LivingEntity: health that damage takes away; at zero it dies.
package net.minecraft.world.entity;

import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private static final org.slf4j.Logger LOG = LogUtils.getLogger();
    private float health = 20.0f;

    public LivingEntity(Level level, double x, double y, double z) {
        super(level, x, y, z);
        eyeHeight = 1.62f;
    }

    public float getHealth() { return health; }

    public String getName() { return "Mob"; }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (health <= 0 || amount <= 0) return false;
        // No armour, effect or hurt cooldown reduces the amount, as they would in the game.
        health = Math.max(0, health - amount);
        if (health == 0) {
            LOG.info(Component.translatable("death.attack." + source.type().msgId(), getName()).getString());
            // A dead player stays in the level until it respawns; other entities are removed.
            if (!(this instanceof net.minecraft.world.entity.player.Player)) level.removeEntity(this);
        }
        return true;
    }
}
