// Stand-in for the game's damage type, as read from data/<ns>/damage_type/<name>.json.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {}
