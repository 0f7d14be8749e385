// Stand-in for the game's block list: the blocks this mod's code and default config name, plus the few members of the tags that config names and lava (which the tests place), each with its hardness (negative = unbreakable), whether it is solid
// and whether it has a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(0.0f, false, false));
    public static final LiquidBlock WATER = register("water", new LiquidBlock(() -> Fluids.WATER));
    public static final LiquidBlock LAVA = register("lava", new LiquidBlock(() -> Fluids.LAVA));
    public static final Block BEDROCK = register("bedrock", new Block(-1.0f, true, false));
    public static final Block BARRIER = register("barrier", new Block(-1.0f, true, false));
    public static final Block STONE = register("stone", new Block(1.5f, true, false));
    public static final Block GRANITE = register("granite", new Block(1.5f, true, false));
    public static final Block DIORITE = register("diorite", new Block(1.5f, true, false));
    public static final Block ANDESITE = register("andesite", new Block(1.5f, true, false));
    public static final Block TUFF = register("tuff", new Block(1.5f, true, false));
    public static final Block DEEPSLATE = register("deepslate", new Block(3.0f, true, false));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(3.5f, true, false));
    public static final Block COBBLESTONE = register("cobblestone", new Block(2.0f, true, false));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(2.0f, true, false));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(1.5f, true, false));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(1.5f, true, false));
    public static final Block NETHERRACK = register("netherrack", new Block(0.4f, true, false));
    public static final Block BASALT = register("basalt", new Block(1.25f, true, false));
    public static final Block BLACKSTONE = register("blackstone", new Block(1.5f, true, false));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", new Block(1.25f, true, false));
    public static final Block CALCITE = register("calcite", new Block(0.75f, true, false));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", new Block(1.5f, true, false));
    public static final Block END_STONE = register("end_stone", new Block(3.0f, true, false));
    public static final Block DIRT = register("dirt", new Block(0.5f, true, false));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(0.5f, true, false));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(0.5f, true, false));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(0.6f, true, false));
    public static final Block PODZOL = register("podzol", new Block(0.5f, true, false));
    /**
     * Marked solid, so it is a full cube here, while the game's mud collides as a box fourteen
     * sixteenths high.
     */
    public static final Block MUD = register("mud", new Block(0.5f, true, false));
    /**
     * Marked solid, so it is a full cube here, while the game's farmland collides as a box fifteen
     * sixteenths high.
     */
    public static final Block FARMLAND = register("farmland", new Block(0.6f, true, false));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(0.1f, true, false));
    public static final Block SAND = register("sand", new Block(0.5f, true, false));
    public static final Block RED_SAND = register("red_sand", new Block(0.5f, true, false));
    public static final Block SANDSTONE = register("sandstone", new Block(0.8f, true, false));
    public static final Block RED_SANDSTONE = register("red_sandstone", new Block(0.8f, true, false));
    public static final Block GRAVEL = register("gravel", new Block(0.6f, true, false));
    public static final Block CLAY = register("clay", new Block(0.6f, true, false));
    public static final Block COAL_ORE = register("coal_ore", new Block(3.0f, true, false));
    public static final Block IRON_ORE = register("iron_ore", new Block(3.0f, true, false));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(0.2f, true, false));
    public static final Block WHITE_WOOL = register("white_wool", new Block(0.8f, true, false));
    public static final Block GLASS = register("glass", new Block(0.3f, true, false));
    /**
     * Not solid, so it has no collision here, while the game's pane collides as a post with arms.
     */
    public static final Block GLASS_PANE = register("glass_pane", new Block(0.3f, false, false));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(0.2f, true, false));
    public static final Block OBSIDIAN = register("obsidian", new Block(50.0f, true, false));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(50.0f, true, false));
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", new Block(50.0f, true, false));
    public static final Block SPAWNER = register("spawner", new Block(5.0f, true, true));
    public static final Block TRIAL_SPAWNER = register("trial_spawner", new Block(50.0f, true, true));
    public static final Block VAULT = register("vault", new Block(50.0f, true, true));
    public static final Block BUDDING_AMETHYST = register("budding_amethyst", new Block(1.5f, true, false));
    public static final Block CHEST = register("chest", new Block(2.5f, true, true));

    private Blocks() {}

    private static <B extends Block> B register(String name, B block) {
        return BuiltInRegistries.BLOCK.register(Identifier.parse(name), block);
    }

    /** Loads the class, so every block above is registered. */
    public static void bootstrap() {}
}
