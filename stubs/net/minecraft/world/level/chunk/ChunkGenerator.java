// Stand-in for the game's chunk generator: a plain terrain (bedrock, stone up to a rolling surface, water up
// to the sea level where lower), then the features that the data's biome modifiers add, reached the way the
// game reaches them (modifier -> placed feature -> configured feature -> registered feature type).
package net.minecraft.world.level.chunk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;

public class ChunkGenerator {
    /** The game's decoration steps, in the order they run. */
    private static final List<String> STEPS = List.of("raw_generation", "lakes", "local_modifications",
            "underground_structures", "surface_structures", "strongholds", "underground_ores",
            "underground_decoration", "fluid_springs", "vegetal_decoration", "top_layer_modification");

    private record Decoration(int step, Identifier id, Feature feature) {}

    private final int seaLevel;
    private final List<Decoration> decorations = new ArrayList<>();

    public ChunkGenerator(int seaLevel) {
        this.seaLevel = seaLevel;
        Map<Identifier, JsonElement> placed = ResourceManager.listJson("data", "worldgen/placed_feature");
        Map<Identifier, JsonElement> configured = ResourceManager.listJson("data", "worldgen/configured_feature");
        for (JsonElement m : ResourceManager.listJson("data", "neoforge/biome_modifier").values()) {
            JsonObject mod = m.getAsJsonObject();
            // Other modifier types, such as neoforge:remove_features, are skipped here, while
            // NeoForge applies them.
            if (!mod.get("type").getAsString().equals("neoforge:add_features")) continue;
            int step = STEPS.indexOf(mod.get("step").getAsString());
            if (step < 0) throw new IllegalStateException("Unknown decoration step in " + mod);
            // NeoForge takes any biome holder set here; only neoforge:any passes in this code.
            if (!mod.getAsJsonObject("biomes").get("type").getAsString().equals("neoforge:any"))
                throw new IllegalStateException("Only the any-biome holder set is read: " + mod);
            for (String name : ResourceManager.strings(mod.get("features"))) {
                Identifier id = Identifier.parse(name);
                JsonElement p = placed.get(id);
                if (p == null) throw new IllegalStateException("Unknown placed feature " + id);
                Identifier cid = Identifier.parse(p.getAsJsonObject().get("feature").getAsString());
                JsonElement c = configured.get(cid);
                if (c == null) throw new IllegalStateException("Unknown configured feature " + cid);
                Identifier type = Identifier.parse(c.getAsJsonObject().get("type").getAsString());
                MapCodec<? extends Feature> codec = BuiltInRegistries.FEATURE_TYPE.getOptional(type)
                        .orElseThrow(() -> new IllegalStateException("Unknown feature type " + type));
                // Only the placed feature's target is kept; its placement modifiers, which in the
                // game pick positions and counts, are dropped.
                decorations.add(new Decoration(step, id, codec.decode(c.getAsJsonObject().getAsJsonObject("config"))));
            }
        }
        decorations.sort(Comparator.comparingInt(Decoration::step));
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    /** Height of the first air block above the terrain. */
    public int surface(int x, int z) {
        return seaLevel + 1 + (int) Math.round(6 * Math.sin(x / 41.0) + 6 * Math.cos(z / 57.0));
    }

    public void fillTerrain(ServerLevel level, LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        BlockState water = Blocks.WATER.defaultBlockState();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int bx = (pos.x() << 4) + x;
                int bz = (pos.z() << 4) + z;
                int top = surface(bx, bz);
                chunk.setBlockState(bx, level.getMinY(), bz, Blocks.BEDROCK.defaultBlockState());
                for (int y = level.getMinY() + 1; y < top; y++) chunk.setBlockState(bx, y, bz, Blocks.STONE.defaultBlockState());
                for (int y = top; y < seaLevel; y++) chunk.setBlockState(bx, y, bz, water);
            }
        }
    }

    /** Places each added feature (all take every biome), step by step. */
    public void applyBiomeDecoration(ServerLevel level, LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        BlockPos origin = new BlockPos(pos.x() << 4, level.getMinY(), pos.z() << 4);
        for (int i = 0; i < decorations.size(); i++) {
            // The game seeds each feature from the decoration seed, the feature index and the
            // step; this mix of seed, packed chunk and list index differs, and each feature runs
            // once at the chunk's lowest corner.
            RandomSource random = RandomSource.create(level.getSeed() ^ ChunkPos.pack(pos.x(), pos.z()) * 31 + i);
            decorations.get(i).feature().place(level, this, random, origin);
        }
    }
}
