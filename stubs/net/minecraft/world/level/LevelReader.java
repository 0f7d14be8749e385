// Stand-in for the game's LevelReader: the reads the mod's features and probes make.
package net.minecraft.world.level;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);

    int getMinY();

    int getMaxY();

    int getHeight(Heightmap.Types type, int x, int z);
}
