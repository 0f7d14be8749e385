// Stand-in for the game's Biome: biomes are only told apart by their registry id and tags here.
package net.minecraft.world.level.biome;

/**
 * Empty, unlike the game's Biome, which holds climate and generation settings.
 */
public final class Biome {
}
