// Stand-in for the game's tag loading: a fixed table of the tags the default config names (block, biome and
// fluid tags), a few members each as the game's data gives them, bound to their registries.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

import static net.minecraft.world.level.block.Blocks.*;

public final class TagLoader {
    private TagLoader() {}

    public static void load() {
        Map<TagKey<Block>, Set<Block>> blocks = new HashMap<>();
        // Each set holds only some of the game's members, so a block, biome or fluid missing here
        // tests false even though the game's tag holds it.
        blocks.put(tag(BuiltInRegistries.BLOCK, "minecraft:base_stone_overworld"), Set.of(STONE, GRANITE, DIORITE, ANDESITE, TUFF, DEEPSLATE));
        blocks.put(tag(BuiltInRegistries.BLOCK, "minecraft:base_stone_nether"), Set.of(NETHERRACK, BASALT, BLACKSTONE));
        blocks.put(tag(BuiltInRegistries.BLOCK, "minecraft:dirt"), Set.of(DIRT, GRASS_BLOCK, PODZOL, COARSE_DIRT, ROOTED_DIRT, MOSS_BLOCK, MUD));
        blocks.put(tag(BuiltInRegistries.BLOCK, "minecraft:sand"), Set.of(SAND, RED_SAND));
        blocks.put(tag(BuiltInRegistries.BLOCK, "c:ores"), Set.of(COAL_ORE, IRON_ORE));
        blocks.put(tag(BuiltInRegistries.BLOCK, "minecraft:leaves"), Set.of(OAK_LEAVES));
        blocks.put(tag(BuiltInRegistries.BLOCK, "minecraft:wool"), Set.of(WHITE_WOOL));
        blocks.put(tag(BuiltInRegistries.BLOCK, "minecraft:wither_immune"), Set.of(BEDROCK, BARRIER));
        blocks.put(tag(BuiltInRegistries.BLOCK, "minecraft:dragon_immune"), Set.of(BEDROCK, BARRIER, OBSIDIAN, CRYING_OBSIDIAN, RESPAWN_ANCHOR, END_STONE));
        BuiltInRegistries.BLOCK.bindTags(blocks);

        Map<TagKey<Biome>, Set<Biome>> biomes = new HashMap<>();
        biomes.put(tag(BuiltInRegistries.BIOME, "minecraft:is_ocean"), biomes("ocean", "deep_ocean"));
        biomes.put(tag(BuiltInRegistries.BIOME, "minecraft:is_river"), biomes("river", "frozen_river"));
        BuiltInRegistries.BIOME.bindTags(biomes);

        Map<TagKey<Fluid>, Set<Fluid>> fluids = new HashMap<>();
        fluids.put(FluidTags.WATER, Set.of(net.minecraft.world.level.material.Fluids.WATER,
                net.minecraft.world.level.material.Fluids.FLOWING_WATER));
        BuiltInRegistries.FLUID.bindTags(fluids);
    }

    private static <T> TagKey<T> tag(Registry<T> registry, String id) {
        return TagKey.create(registry.key(), Identifier.parse(id));
    }

    private static Set<Biome> biomes(String... names) {
        Set<Biome> out = new java.util.HashSet<>();
        for (String n : names) out.add(BuiltInRegistries.BIOME.getOptional(Identifier.parse(n)).orElseThrow());
        return out;
    }
}
