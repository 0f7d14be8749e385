/*
 * Drives Rapids breaking through water placed in the level. Each scene builder puts its scene on a
 * fresh row at z = 3 × row, so scenes never touch. A setBlock with flag 3 fires the neighbour
 * event that queues a check, and Game.tick runs the level tick that drains the queue. reset sets
 * break chance 1 and delay 0 so results are deterministic, and turns redeposit off so broken
 * blocks do not settle back downstream.
 */
package com.ralrorix.subterraneanwaters.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorix.subterraneanwaters.Game;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rapids breaking: the queue, waterfalls pounding, rushes, the block lists, the plunge limit, drops. */
class RapidsTest {
    /**
     * Falling flowing water at amount 8, used for every waterfall cell.
     */
    private static final BlockState FALL = Fluids.FLOWING_WATER.getFlowing(8, true).createLegacyBlock();
    private static ServerLevel level;
    /**
     * Shared across tests and never reset, so each scene gets unused space and leftovers from
     * earlier scenes stay apart.
     */
    private static int row;

    @BeforeAll
    static void boot() {
        Game.boot();
        level = Game.level;
    }

    @BeforeEach
    void reset() {
        Game.defaults();
        SWConfig.BREAK_CHANCE.set(1.0);
        SWConfig.BREAK_DELAY.set(0);
        SWConfig.REDEPOSIT_ENABLED.set(false);
    }

    /** A falling column h high onto a floor block at y 150; only its bottom cell notifies neighbours. */
    private static BlockPos fall(int h, Block floor) {
        // Three blocks per row leaves two empty rows between scenes.
        BlockPos base = new BlockPos(0, 150, 3 * row++);
        level.setBlock(base, floor.defaultBlockState(), 2);
        // Built top-down so the whole column already exists when the bottom cell, the only one
        // placed with flag 3, fires its neighbour event.
        for (int i = h; i >= 1; i--) level.setBlock(new BlockPos(0, 150 + i, base.getZ()), FALL, i == 1 ? 3 : 2);
        return base;
    }

    /** A source, then flowing water rushing east (speed 2 in this one-wide channel) into a target block. */
    private static BlockPos rush(Block target) {
        int z = 3 * row++;
        // Bedrock under the channel keeps the channel bed itself from breaking.
        Game.fill(0, 150, z, 2, 150, z, Blocks.BEDROCK.defaultBlockState());
        level.setBlock(new BlockPos(0, 151, z), Blocks.WATER.defaultBlockState(), 2);
        BlockPos t = new BlockPos(2, 151, z);
        level.setBlock(t, target.defaultBlockState(), 2);
        // The flowing cell goes in last with flag 3, so its event sees both the source and the
        // target already placed.
        level.setBlock(new BlockPos(1, 151, z), Fluids.FLOWING_WATER.getFlowing(4, false).createLegacyBlock(), 3);
        return t;
    }

    private static boolean gone(BlockPos p) {
        return level.getBlockState(p).isAir();
    }

    private static long items(Block b) {
        // Counts item entities in the level whose item is b.
        return level.getEntities().stream().filter(e -> e instanceof ItemEntity i && i.getItem() == b).count();
    }

    /** Flowing water placed beside blocks is queued by the neighbour event and breaks them on the level tick. */
    @Test
    void waterfallsAndRushesBreakTheBlocksTheyHit() {
        BlockPos floor = fall(6, Blocks.STONE);
        BlockPos wall = rush(Blocks.STONE);
        // Nothing breaks from the event alone; the break waits for the level tick.
        assertFalse(gone(floor));
        Game.tick(1);
        assertTrue(gone(floor));
        assertTrue(gone(wall));
    }

    /** breaksPerTick drains the queue, maxQueuedChecks drops checks past the cap, breakDelayTicks postpones them. */
    @Test
    void queueFillsAndDrainsPerTick() {
        SWConfig.BREAKS_PER_TICK.set(1);
        BlockPos a = fall(6, Blocks.STONE), b = fall(6, Blocks.STONE);
        Game.tick(1);
        // With one break per tick exactly one column breaks now and the other on the next tick;
        // which goes first is not asserted.
        assertEquals(1, (gone(a) ? 1 : 0) + (gone(b) ? 1 : 0));
        Game.tick(1);
        assertTrue(gone(a) && gone(b));

        SWConfig.BREAKS_PER_TICK.set(4);
        SWConfig.MAX_QUEUE.set(16);
        // Sixteen flowing cells placed in the air, each with a neighbour event, fill the 16-entry
        // queue before c's column is placed, so c's check is dropped.
        for (int i = 0; i < 16; i++)
            level.setBlock(new BlockPos(10 + i, 200, 0), Fluids.FLOWING_WATER.getFlowing(8, false).createLegacyBlock(), 3);
        BlockPos c = fall(6, Blocks.STONE);
        Game.tick(1);
        assertFalse(gone(c));

        SWConfig.BREAK_DELAY.set(3);
        // Setting the cell to air first makes the following FALL placement a real state change, so
        // its neighbour event fires again. That event now carries a 3-tick delay.
        level.setBlock(c.above(), Blocks.AIR.defaultBlockState(), 2);
        level.setBlock(c.above(), FALL, 3);
        // Still standing after 2 ticks and gone within 4 more, so the delay held the check back.
        Game.tick(2);
        assertFalse(gone(c));
        Game.tick(4);
        assertTrue(gone(c));
    }

    /** minFallHeight gates a waterfall; its power is the fall times poundStrengthPerBlock. */
    @Test
    void waterfallsPoundByHeight() {
        SWConfig.POUND_PER_BLOCK.set(1.0);
        // Power is height × 1.0 here, so a 3-high fall stays and a 4-high one breaks: the
        // minFallHeight cutoff lies between 3 and 4.
        BlockPos low = fall(3, Blocks.STONE), high = fall(4, Blocks.STONE);
        Game.tick(1);
        assertFalse(gone(low));
        assertTrue(gone(high));

        SWConfig.POUND_PER_BLOCK.set(0.3);
        // At 0.3 per block a 4-high fall gives 1.2 power and leaves stone (hardness 1.5) standing,
        // while a 6-high fall gives 1.8 and breaks it.
        BlockPos weak = fall(4, Blocks.STONE), tall = fall(6, Blocks.STONE);
        Game.tick(1);
        assertFalse(gone(weak));
        assertTrue(gone(tall));
    }

    /** A rush breaks what its speed times rushStrengthPerSpeed beats, never past maxBreakHardness. */
    @Test
    void rushesBreakByHardnessAndPower() {
        // A rush at the default strength breaks stone (1.5) but not deepslate (3.0).
        BlockPos stone = rush(Blocks.STONE), deepslate = rush(Blocks.DEEPSLATE);
        Game.tick(1);
        assertTrue(gone(stone));
        assertFalse(gone(deepslate));

        // Strength 2.0 × speed 2 gives 4.0 power, enough for both deepslate (3.0) and cobbled
        // deepslate (3.5). Cobbled deepslate still standing shows the default maxBreakHardness
        // lies between 3.0 and 3.5.
        SWConfig.RUSH_STRENGTH.set(2.0);
        BlockPos deepslate2 = rush(Blocks.DEEPSLATE), cobbled = rush(Blocks.COBBLED_DEEPSLATE);
        Game.tick(1);
        assertTrue(gone(deepslate2));
        assertFalse(gone(cobbled));

        SWConfig.MAX_HARDNESS.set(4.0);
        BlockPos cobbled2 = rush(Blocks.COBBLED_DEEPSLATE);
        Game.tick(1);
        assertTrue(gone(cobbled2));
    }

    /** Fragile blocks ignore strength, never-break and unbreakable blocks stay, block entities need breakBlockEntities. */
    @Test
    void fragileNeverBreakAndBlockEntities() {
        // Power is 0.1 × 2 = 0.2, below gravel's 0.6, yet gravel breaks because it is fragile;
        // sandstone (0.8) stays.
        SWConfig.RUSH_STRENGTH.set(0.1);
        BlockPos gravel = rush(Blocks.GRAVEL), sandstone = rush(Blocks.SANDSTONE);
        Game.tick(1);
        assertTrue(gone(gravel));
        assertFalse(gone(sandstone));

        SWConfig.NEVER_BREAK.set(List.of("minecraft:gravel"));
        // Rules.rebuild is called after each list change so the new list applies to the next rush.
        Rules.rebuild();
        BlockPos kept = rush(Blocks.GRAVEL);
        Game.tick(1);
        assertFalse(gone(kept));

        SWConfig.NEVER_BREAK.set(List.of());
        Rules.rebuild();
        SWConfig.RUSH_STRENGTH.set(100.0);
        SWConfig.MAX_HARDNESS.set(100.0);
        // With power and cap at 100, obsidian (50) breaks, bedrock (unbreakable) stays, and the
        // chest stays while block entities are excluded.
        BlockPos bedrock = rush(Blocks.BEDROCK), obsidian = rush(Blocks.OBSIDIAN), chest = rush(Blocks.CHEST);
        Game.tick(1);
        assertFalse(gone(bedrock));
        assertTrue(gone(obsidian));
        assertFalse(gone(chest));

        SWConfig.BREAK_BLOCK_ENTITIES.set(true);
        BlockPos chest2 = rush(Blocks.CHEST);
        Game.tick(1);
        assertTrue(gone(chest2));
    }

    /** maxPlungeDepth caps breaks per column; dropMode drop leaves an item, destroy none. */
    @Test
    void plungeLimitAndDropMode() {
        // A plunge limit of 1 lets only the floor block of this column break. The default drop
        // mode leaves exactly one stone item.
        SWConfig.MAX_PLUNGE.set(1);
        BlockPos floor = fall(6, Blocks.STONE);
        level.setBlock(floor.below(), Blocks.STONE.defaultBlockState(), 2);
        long before = items(Blocks.STONE);
        Game.tick(1);
        assertTrue(gone(floor));
        assertEquals(before + 1, items(Blocks.STONE));

        // Re-placing the waterfall cell retriggers the check, but the column has used its one
        // break, so the block below stays.
        level.setBlock(floor, FALL, 3);
        Game.tick(1);
        assertFalse(gone(floor.below()));

        // With a limit of 2 the block below breaks, and destroy mode leaves the item count where
        // it was.
        SWConfig.MAX_PLUNGE.set(2);
        SWConfig.DROP_MODE.set(SWConfig.DropMode.destroy);
        // Clearing the cell first, since setting it again to the same FALL state would not change
        // the block and so would fire no event.
        level.setBlock(floor, Blocks.AIR.defaultBlockState(), 2);
        level.setBlock(floor, FALL, 3);
        Game.tick(1);
        assertTrue(gone(floor.below()));
        assertEquals(before + 1, items(Blocks.STONE));
    }
}
