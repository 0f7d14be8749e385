/*
 * Tests how `Rules` compiles each config list into matchers and records: block lists, biome lists,
 * dimension overrides, erosion rules and the redeposit fallback. Each test sets `SWConfig` values
 * and then calls `Rules.rebuild`, or goes through a console command that rebuilds on its own. The
 * tests then query the compiled results. `Game.defaults` runs before every test, so values set in
 * one test do not leak into the next. The helpers build a level for any dimension id and test
 * matchers against a biome holder or a block's default state.
 */
package com.ralrorix.subterraneanwaters.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorix.subterraneanwaters.Game;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Every list of the config compiled into Rules. */
class RulesTest {

    @BeforeAll
    static void boot() {
        Game.boot();
    }

    @BeforeEach
    void reset() {
        // Tests change shared config values, so every test starts again from the defaults.
        Game.defaults();
    }

    /**
     * Builds a level for the given dimension id with the shared seed, so `genVars` can be queried
     * per dimension.
     */
    private static ServerLevel level(String dim) {
        return new ServerLevel(Game.server, new Level.Store(
                ResourceKey.create(Registries.DIMENSION, Identifier.parse(dim)), Game.SEED, 0, 256));
    }

    private static boolean biome(Rules.BiomeMatcher m, String id) {
        // An unknown biome id throws here rather than producing a false negative.
        return m.test(BuiltInRegistries.BIOME.wrap(BuiltInRegistries.BIOME.getOptional(Identifier.parse(id)).orElseThrow()));
    }

    private static boolean block(Rules.BlockMatcher m, Block b) {
        return m.test(b.defaultBlockState());
    }

    /** A typed set recompiles the block list and the erosion rules at once. */
    @Test
    void typedSetRecompilesRules() {
        // A console source at the origin with permission level 4, so the command is allowed to
        // change config.
        CommandSourceStack console = new CommandSourceStack(Game.level, Vec3.ZERO, null, 4);
        // No explicit `rebuild` follows: the command alone must recompile. The `#minecraft:sand`
        // tag is what makes red sand match.
        Game.run(console, "/subterranean_waters replaceableBlocks set #minecraft:sand, minecraft:clay");
        assertTrue(block(Rules.replaceable(), Blocks.RED_SAND));
        assertTrue(block(Rules.replaceable(), Blocks.CLAY));
        assertFalse(block(Rules.replaceable(), Blocks.STONE));
        Game.run(console, "/subterranean_waters erosionRules set minecraft:dirt->minecraft:clay|0.5|0.25");
        // Read before the size check; the following line confirms this is the only rule.
        Rules.ErosionRule r = Rules.erosion().getFirst();
        assertEquals(1, Rules.erosion().size());
        assertEquals(Set.of(Blocks.DIRT), r.source().blocks());
        assertEquals(Blocks.CLAY, r.result().getBlock());
        assertEquals(0.5, r.chance());
        assertEquals(0.25, r.minSpeed());
    }

    /** Block lists: ids, #tags, air only when written out, unknown and malformed entries skipped. */
    @Test
    void blockListsTakeIdsTagsAndExplicitAir() {
        // Surrounding spaces are trimmed. `minecraft:air` is kept. Bare `air`, the unknown id, the
        // tag with a space, the empty entry and the upper-case id are all skipped.
        Rules.BlockMatcher m = Rules.blocks("test", List.of(" #minecraft:sand ", "minecraft:gravel", "minecraft:air",
                "air", "minecraft:nope", "#Bad Tag", "", "Minecraft:Stone"));
        assertEquals(Set.of(Blocks.GRAVEL, Blocks.AIR), m.blocks());
        assertEquals(List.of(TagKey.create(Registries.BLOCK, Identifier.parse("sand"))), m.tags());
        assertTrue(block(m, Blocks.RED_SAND));
        assertFalse(block(m, Blocks.STONE));
        // Air counts only in its full `minecraft:air` form; bare `air` never matches air.
        assertFalse(block(Rules.blocks("test", List.of("air")), Blocks.AIR));
    }

    /** Biome lists: old plain names mapped, case folded, unmappable and malformed names dropped. */
    @Test
    void biomeListsMapOldNames() {
        // The list mixes old names in odd case, a biome tag, a modern id and a malformed name.
        SWConfig.EXCLUDE_BIOMES.set(List.of("Swampland", "HELL", "#minecraft:is_river", "mutated_swampland",
                "desert", "Bad Biome!"));
        Rules.rebuild();
        Rules.BiomeMatcher m = Rules.exclude();
        // Three keys (swamp, nether_wastes, desert) and one tag. `mutated_swampland` adds no key,
        // and `Bad Biome!` is dropped.
        assertEquals(3, m.keys().size());
        assertEquals(1, m.tags().size());
        assertTrue(biome(m, "swamp"));
        assertTrue(biome(m, "nether_wastes"));
        assertTrue(biome(m, "desert"));
        // `frozen_river` matches only through the `#minecraft:is_river` tag.
        assertTrue(biome(m, "frozen_river"));
        assertFalse(biome(m, "plains"));
    }

    /** Overrides: values clamped to their key's range, unset keys from the base, bad entries rejected whole. */
    @Test
    void overridesAreClampedOrRejected() {
        // Only the Nether entry survives; its trailing bar is tolerated. The other entries fail on
        // an unknown key, a key without a value, a non-numeric value and a malformed dimension id.
        SWConfig.DIM_OVERRIDES.set(List.of(
                "minecraft:the_nether|LiquidLevel=9999|HighOverheadLimit=40|NoiseSummand=-5|",
                "minecraft:the_end|LowLimit=9|Bogus=3",
                "minecraft:overworld|LowLimit=9|HighLimit",
                "custom:deep|LowLimit=9|HighLimit=x",
                "Bad Dim|LowLimit=2"));
        // The Nether override does not set `LowLimit`, so this 5 reaches it through the base as
        // well.
        SWConfig.LOW_LIMIT.set(5);
        Rules.rebuild();
        // The defaults, with only `LowLimit` changed to 5.
        Rules.GenVars base = new Rules.GenVars(5, 3, 4, 18, -7, 13, 0);
        // 40 is clamped to 32, -5 is kept as written, and 9999 is clamped to 2047.
        assertEquals(new Rules.GenVars(5, 3, 4, 32, -5, 2047, 0), Rules.genVars(level("the_nether")));
        // One bad key rejects the whole End entry, so its valid `LowLimit=9` is lost too.
        assertEquals(base, Rules.genVars(level("the_end")));
        assertEquals(base, Rules.genVars(Game.level));
        assertEquals(base, Rules.genVars(level("custom:deep")));
    }

    /** Erosion rules: chance capped at 1, NaN and negatives refused, optional minSpeed, bad forms skipped. */
    @Test
    void erosionRuleForms() {
        // Thirteen forms are given, and only the first three are expected to survive.
        SWConfig.EROSION_RULES.set(List.of(
                "minecraft:stone->minecraft:gravel|2.5",
                "#minecraft:sand -> minecraft:air | 0.1 | 0.5",
                "minecraft:clay->minecraft:sand|Infinity",
                "minecraft:dirt->minecraft:gravel|NaN",
                "minecraft:dirt->minecraft:gravel|-0.1",
                "minecraft:dirt->minecraft:gravel|0.1|-1",
                "minecraft:dirt->minecraft:gravel|0.1|NaN",
                "minecraft:dirt->minecraft:gravel|abc",
                "minecraft:dirt->minecraft:nope|0.1",
                "minecraft:dirt->air|0.1",
                "minecraft:dirt minecraft:gravel|0.1",
                "minecraft:dirt->minecraft:gravel",
                "minecraft:nope->minecraft:gravel|0.1"));
        Rules.rebuild();
        List<Rules.ErosionRule> rules = Rules.erosion();
        // Every other form is refused: NaN or negative numbers, non-numeric chance, unknown block,
        // bare `air`, missing arrow or missing chance.
        assertEquals(3, rules.size());
        assertEquals(Set.of(Blocks.STONE), rules.get(0).source().blocks());
        assertEquals(Blocks.GRAVEL, rules.get(0).result().getBlock());
        // 2.5 is capped at 1.0, and a missing minSpeed gives 0.0.
        assertEquals(1.0, rules.get(0).chance());
        assertEquals(0.0, rules.get(0).minSpeed());
        assertTrue(block(rules.get(1).source(), Blocks.RED_SAND));
        assertEquals(Blocks.AIR, rules.get(1).result().getBlock());
        assertEquals(0.1, rules.get(1).chance());
        assertEquals(0.5, rules.get(1).minSpeed());
        // Infinity is capped at 1.0 rather than refused, unlike NaN.
        assertEquals(1.0, rules.get(2).chance());
    }

    /** Redeposit fallback: the first known non-air block wins; none known gives gravel again. */
    @Test
    void redepositFallbackOrder() {
        // Entries are tried in order: unknown, air and blank are passed over, so clay wins before
        // sand.
        SWConfig.REDEPOSIT_FALLBACK.set(List.of("minecraft:nope", "minecraft:air", " ", "minecraft:clay", "minecraft:sand"));
        Rules.rebuild();
        assertEquals(Blocks.CLAY, Rules.redepositFallback().getBlock());
        SWConfig.REDEPOSIT_FALLBACK.set(List.of("minecraft:nope"));
        Rules.rebuild();
        // With no usable entry the fallback is gravel.
        assertEquals(Blocks.GRAVEL, Rules.redepositFallback().getBlock());
    }

    /** A bad entry is warned about once, however often the rules are rebuilt. */
    @Test
    void badEntriesWarnOnce() {
        SWConfig.FRAGILE.set(List.of("minecraft:warn_once_block", "minecraft:glass"));
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stderr is captured so the warnings can be counted. The `finally` restores it even if
        // `rebuild` throws.
        System.setErr(new PrintStream(out, true));
        try {
            Rules.rebuild();
            Rules.rebuild();
        } finally {
            System.setErr(err);
        }
        String log = out.toString();
        String line = "fragileBlocks: unknown block 'minecraft:warn_once_block' ignored";
        // The equal positions also hold when the line is absent (both -1), which is why the next
        // assertion checks presence.
        assertEquals(log.indexOf(line), log.lastIndexOf(line));
        assertTrue(log.contains(line), log);
        // The bad entry is dropped, but the rest of the list is still compiled.
        assertEquals(Set.of(Blocks.GLASS), Rules.fragile().blocks());
    }
}
