// Stand-in for the game's QuartPos: biome cells are 4 blocks wide.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {}

    public static int fromBlock(int block) { return block >> 2; }

    public static int toBlock(int quart) { return quart << 2; }

    public static int fromSection(int section) { return section << 2; }
}
