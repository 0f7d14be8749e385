/*
 * Checks the first-start import of old-format config files. Before booting it writes a misspelled
 * and a correctly spelled main file, per-dimension files and a stray text file into a temporary
 * game folder; `Game.boot` then runs the import. The first test reads the new TOML back from disk
 * and checks the clamped and mapped values, plus the live `SWConfig` value. The second checks that
 * `Rules` was compiled from that import, including the clamped Nether override.
 */
package com.ralrorix.subterraneanwaters.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.ralrorix.subterraneanwaters.Game;
import com.ralrorix.subterraneanwaters.SubterraneanWaters;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Legacy import: old files in the config folder, no new TOML, at first start. */
class LegacyImportTest {

    @BeforeAll
    static void boot() throws Exception {
        // The temporary directory serves as the game folder, and every legacy file goes under its
        // `config` subfolder.
        Path dir = Files.createTempDirectory("sw-legacy");
        Path cfg = Files.createDirectories(dir.resolve("config"));
        // The chance of 150 is above the 100 cap, and the biome and dimension entries use old
        // names and numeric ids that the import has to map.
        Files.writeString(cfg.resolve("subterranaenwaters.cfg"), """
                general {
                    I:chanceGenerate=150
                    S:Biomes <
                        Swampland
                        mutated_swampland
                        hell
                        plains
                     >
                    I:"Dimension IDs" <
                        0
                        -1
                        7
                     >
                }
                """);
        // These values differ from the misspelled file. The expected chance of 100 (not 10) and
        // the absence of desert show that this file is not the one read.
        Files.writeString(cfg.resolve("subterraneanwaters.cfg"), "I:chanceGenerate=10\nS:Biomes <\n desert\n >\n");
        Path dims = Files.createDirectories(cfg.resolve("SubterraneanWaters"));
        // The overworld file feeds the base generation values: 50 is expected as 33, -300 as -100,
        // and 20 is kept.
        Files.writeString(dims.resolve("overworld.cfg"), "I:LowLimit=50\nI:NoiseSummand=-300\nI:LiquidLevel=20\n");
        // The Nether file becomes a per-dimension override entry rather than changing the base
        // values.
        Files.writeString(dims.resolve("the_nether.cfg"), "I:LiquidLevel=5000\nI:HighOverheadLimit=0\n");
        // Only `.cfg` files count here: this `LiquidLevel=1` never reaches the result, so the base
        // stays at 20.
        Files.writeString(dims.resolve("notes.txt"), "I:LiquidLevel=1\n");
        // The boot must come after all files are written, because the import runs during the first
        // start.
        Game.boot(dir);
    }

    /** The misspelled file wins, values are clamped and mapped, and the new TOML holds them. */
    @Test
    void importedValuesAreSavedToTheNewFile() throws Exception {
        CommentedConfig file = TomlFormat.instance().createParser().parse(Files.readString(
                Game.dir.resolve("config").resolve(SubterraneanWaters.CONFIG_FILE)));
        assertEquals(100, file.<Integer>get("General.chanceGenerate"));
        // `Swampland` maps to swamp and `hell` to `nether_wastes`; `mutated_swampland` adds no
        // entry of its own.
        assertEquals(List.of("minecraft:swamp", "minecraft:nether_wastes", "minecraft:plains"),
                file.get("Biomes.excludeBiomes"));
        // Ids 0 and -1 map to the overworld and the Nether; 7 maps to nothing and is dropped.
        assertEquals(List.of("minecraft:overworld", "minecraft:the_nether"), file.get("Generation.dimensions"));
        assertEquals(33, file.<Integer>get("GenerationVariables.LowLimit"));
        assertEquals(-100, file.<Integer>get("GenerationVariables.NoiseSummand"));
        assertEquals(20, file.<Integer>get("GenerationVariables.LiquidLevel"));
        // No legacy file sets `LowOverheadLimit`, yet it still appears in the new file with 3.
        assertEquals(3, file.<Integer>get("GenerationVariables.LowOverheadLimit"));
        List<String> overrides = file.get("Generation.dimensionOverrides");
        assertEquals(1, overrides.size());
        // Only the dimension prefix is checked, so the layout of the values after the bar is free
        // to change.
        assertTrue(overrides.getFirst().startsWith("minecraft:the_nether|"), overrides.getFirst());
        // The in-memory config holds the imported value as well, not only the file on disk.
        assertEquals(100, SWConfig.CHANCE_GENERATE.get());
    }

    /** The rules are built from the imported values; the Nether override is clamped over the imported base. */
    @Test
    void rulesFollowTheImport() {
        ServerLevel nether = new ServerLevel(Game.server, new Level.Store(
                ResourceKey.create(Registries.DIMENSION, Identifier.parse("the_nether")), Game.SEED, 0, 256));
        // The Nether's 5000 and 0 come out as 2047 and 1. The other slots carry the imported base
        // values, such as 33 and -100.
        assertEquals(new Rules.GenVars(33, 3, 4, 1, -100, 2047, 0), Rules.genVars(nether));
        assertTrue(Rules.genDim(nether));
        assertTrue(Rules.exclude().keys().contains(ResourceKey.create(Registries.BIOME, Identifier.parse("swamp"))));
        // Three keys remain: swamp, `nether_wastes` and plains.
        assertEquals(3, Rules.exclude().keys().size());
    }
}
