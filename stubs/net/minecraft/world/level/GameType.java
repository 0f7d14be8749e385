// Stand-in for the game's game modes.
package net.minecraft.world.level;

/**
 * The game also has ADVENTURE, which this stub lacks.
 */
public enum GameType { SURVIVAL, CREATIVE, SPECTATOR }
