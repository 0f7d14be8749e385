/*
 * Tests the erosion pass that the level tick runs around a player. Each test builds a walled pool
 * in its own 16-high section of chunk (20, 20), compiles erosion rules, ticks, and counts
 * converted blocks per layer. `reset` removes the randomness that matters: erosion runs every tick
 * with large sample and change limits, the radius covers only the player's chunk, and the still
 * factor is 1. Tests then vary one setting at a time.
 */
package com.ralrorix.subterraneanwaters.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorix.subterraneanwaters.Game;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Erosion around a player in chunk (20, 20). Each test builds a still pool (14 x 14 water over a
 * floor, walled) in its own section of that chunk; erosion picks a section at random, then a cell.
 */
class ErosionTest {
    /**
     * Block 320 is the first block of chunk 20 on both axes.
     */
    private static final int X = 320, Z = 320;

    @BeforeAll
    static void boot() {
        Game.boot();
        // The player stands at the chunk's centre, so a radius of 0 still covers every pool.
        Game.join(X + 8, Z + 8, false);
    }

    @BeforeEach
    void reset() {
        Game.defaults();
        SWConfig.EROSION_INTERVAL.set(1);
        SWConfig.EROSION_SAMPLES.set(4096);
        // A radius of 0 limits sampling to the player's own chunk.
        SWConfig.EROSION_RADIUS.set(0);
        SWConfig.EROSION_MAX_CHANGES.set(4096);
        SWConfig.STILL_FACTOR.set(1.0);
    }

    private static void rules(String... rules) {
        SWConfig.EROSION_RULES.set(List.of(rules));
        Rules.rebuild();
    }

    /** Floor at y, walls and water at y + 1. */
    private static void pool(int y, Block floor, Block wall) {
        // The floor spans the whole 16 × 16 chunk column, and the walls fill the layer above it.
        Game.fill(X, y, Z, X + 15, y, Z + 15, floor.defaultBlockState());
        Game.fill(X, y + 1, Z, X + 15, y + 1, Z + 15, wall.defaultBlockState());
        // The water replaces the wall's inner 14 × 14, leaving a one-block rim.
        Game.fill(X + 1, y + 1, Z + 1, X + 14, y + 1, Z + 14, Blocks.WATER.defaultBlockState());
    }

    private static int count(int y, Block b) {
        int n = 0;
        for (int x = X; x < X + 16; x++)
            for (int z = Z; z < Z + 16; z++) if (Game.level.getBlockState(new BlockPos(x, y, z)).is(b)) n++;
        return n;
    }

    /** The level tick samples water near the player and converts its bed and banks by the rules. */
    @Test
    void waterNearAPlayerErodesItsBedAndBanks() {
        rules("minecraft:stone->minecraft:cobblestone|1.0");
        pool(160, Blocks.STONE, Blocks.STONE);
        Game.tick(30);
        // Of the 256 floor blocks, at least 20 must turn after 30 passes; the exact number is
        // random.
        assertTrue(count(160, Blocks.COBBLESTONE) > 20);
        // The rim at y 161 is a bank beside the water, and some of it converts too.
        assertTrue(count(161, Blocks.COBBLESTONE) > 0);
    }

    /** The chance is multiplied by the still factor; the first rule matching a block decides, minSpeed included. */
    @Test
    void chanceTimesFactorsAndFirstMatchingRule() {
        // With sides off, only the floor is eroded, and the bedrock walls stay out of play anyway.
        SWConfig.ERODE_SIDES.set(false);
        rules("minecraft:dirt->minecraft:coarse_dirt|0.25");
        pool(176, Blocks.DIRT, Blocks.BEDROCK);
        SWConfig.STILL_FACTOR.set(0.0);
        // A still factor of 0 makes the effective chance 0, so nothing changes.
        Game.tick(20);
        assertEquals(0, count(176, Blocks.COARSE_DIRT));
        SWConfig.STILL_FACTOR.set(4.0);
        Game.tick(30);
        assertTrue(count(176, Blocks.COARSE_DIRT) > 100, "chance 0.25 x factor 4 converts every hit");

        SWConfig.STILL_FACTOR.set(1.0);
        // The sand rule needs speed 0.5, which still water does not reach. The tag rule comes
        // second.
        rules("minecraft:sand->minecraft:gravel|1.0|0.5", "#minecraft:sand->minecraft:clay|1.0");
        pool(192, Blocks.SAND, Blocks.BEDROCK);
        // Red sand covers x 320 to 327, half the floor (128 blocks); the other 128 stay plain
        // sand.
        Game.fill(X, 192, Z, X + 7, 192, Z + 15, Blocks.RED_SAND.defaultBlockState());
        Game.tick(30);
        // All 128 plain sand blocks survive: their first matching rule fails on minSpeed, and the
        // tag rule is never tried.
        assertEquals(128, count(192, Blocks.SAND));
        // Red sand matches only the tag rule, so it turns to clay.
        assertTrue(count(192, Blocks.CLAY) > 20);
    }

    /** erodeBanks off leaves the walls; erodeSurface and erodeUnderground switch the open and covered pools. */
    @Test
    void bedBanksAndSurfaceSwitches() {
        rules("minecraft:clay->minecraft:gravel|1.0");
        SWConfig.ERODE_SIDES.set(false);
        SWConfig.ERODE_SURFACE.set(false);
        pool(208, Blocks.CLAY, Blocks.CLAY);
        // The pool at 304 lies above the pool at 208 in the same columns, so 208 is covered and
        // 304 is open.
        pool(304, Blocks.CLAY, Blocks.CLAY);
        Game.tick(30);
        int covered = count(208, Blocks.GRAVEL);
        assertTrue(covered > 20);
        // Banks are off, so the clay walls of the covered pool stay.
        assertEquals(0, count(209, Blocks.GRAVEL));
        assertEquals(0, count(304, Blocks.GRAVEL));

        SWConfig.ERODE_SURFACE.set(true);
        SWConfig.ERODE_UNDERGROUND.set(false);
        Game.tick(30);
        // With underground erosion off, the covered pool's count does not change.
        assertEquals(covered, count(208, Blocks.GRAVEL));
        assertTrue(count(304, Blocks.GRAVEL) > 20);
    }

    /** maxChangesPerPass caps the conversions of one pass. */
    @Test
    void maxChangesPerPass() {
        rules("minecraft:stone_bricks->minecraft:cracked_stone_bricks|1.0");
        SWConfig.ERODE_SIDES.set(false);
        SWConfig.EROSION_MAX_CHANGES.set(0);
        pool(224, Blocks.STONE_BRICKS, Blocks.BEDROCK);
        Game.tick(10);
        // A cap of 0 allows no conversion, however many samples match.
        assertEquals(0, count(224, Blocks.CRACKED_STONE_BRICKS));
        SWConfig.EROSION_MAX_CHANGES.set(2);
        Game.tick(10);
        int n = count(224, Blocks.CRACKED_STONE_BRICKS);
        // Ten passes of at most 2 changes give at most 20; at least 15 allows for passes that
        // convert fewer.
        assertTrue(n >= 15 && n <= 20, "converted " + n);
    }
}
