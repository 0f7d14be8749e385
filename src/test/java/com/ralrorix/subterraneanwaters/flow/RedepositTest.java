/*
 * Checks that blocks dislodged by rapids or by erosion are carried downstream and settle on a
 * sturdy floor after a delay. reset sets every chance to 1 and pins the minimum and maximum delay
 * and distance to the same values, so where and when a block settles is exact. The channel helper
 * builds a short east-running stream whose first cell breaks its bed, with a chosen floor three
 * cells downstream. The erosion test instead builds a pool whose clay floor washes out and checks
 * where it resettles.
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

/** Redeposit: what rapids or erosion dislodge is carried downstream and settles on a sturdy floor. */
class RedepositTest {
    private static ServerLevel level;
    /**
     * Shared row counter, so each channel gets its own z, three blocks apart.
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
        SWConfig.REDEPOSIT_CHANCE.set(1.0);
        // Equal minimum and maximum values fix the settle delay at 2 ticks and the distance at 3
        // cells.
        SWConfig.REDEPOSIT_MIN_DELAY.set(2);
        SWConfig.REDEPOSIT_MAX_DELAY.set(2);
        SWConfig.REDEPOSIT_MIN_DIST.set(3);
        SWConfig.REDEPOSIT_MAX_DIST.set(3);
    }

    /**
     * Water running east at y 151 from a source at x 0 through flowing cells of amount 6..1 at x 1..6, over
     * bedrock; the cell at x 1 rushes and breaks its bed, three steps downstream lies x 4 over its floor.
     */
    private static int channel(Block bed, BlockState floorAt4) {
        int z = 3 * row++;
        Game.fill(0, 150, z, 6, 150, z, Blocks.BEDROCK.defaultBlockState());
        level.setBlock(new BlockPos(1, 150, z), bed.defaultBlockState(), 2);
        level.setBlock(new BlockPos(4, 150, z), floorAt4, 2);
        level.setBlock(new BlockPos(0, 151, z), Blocks.WATER.defaultBlockState(), 2);
        for (int x = 6; x >= 1; x--)
            level.setBlock(new BlockPos(x, 151, z), Fluids.FLOWING_WATER.getFlowing(7 - x, false).createLegacyBlock(), x == 1 ? 3 : 2);
        return z;
    }

    private static BlockState at(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    /** Dirt a rush breaks out of its bed drops no item and settles, after the delay, three cells downstream. */
    @Test
    void rapidsDislodgedDirtSettlesDownstream() {
        // Baseline count of dirt items before the scene is built.
        long items = level.getEntities().stream().filter(e -> e instanceof ItemEntity i && i.getItem() == Blocks.DIRT).count();
        int z = channel(Blocks.DIRT, Blocks.BEDROCK.defaultBlockState());
        Game.tick(1);
        assertTrue(at(1, 150, z).isAir());
        // After the break tick, the bed at x 1 is gone and x 4 still holds water, since nothing
        // has settled yet.
        assertFalse(at(4, 151, z).getFluidState().isEmpty());
        // Two more ticks match the 2-tick settle delay.
        Game.tick(2);
        assertTrue(at(4, 151, z).is(Blocks.DIRT));
        // The dirt item count is unchanged, so the dislodged dirt left no drop.
        assertEquals(items, level.getEntities().stream().filter(e -> e instanceof ItemEntity i && i.getItem() == Blocks.DIRT).count());
    }

    /** Blocks off the keep list settle as the fallback; sediment sinks to the floor, and is lost on a floor not sturdy. */
    @Test
    void fallbackSinkingAndSturdyFloor() {
        // Sand is the fallback; calcite is expected to settle as sand rather than as itself.
        SWConfig.REDEPOSIT_FALLBACK.set(List.of("minecraft:sand"));
        Rules.rebuild();
        int calcite = channel(Blocks.CALCITE, Blocks.BEDROCK.defaultBlockState());
        // Here the floor at x 4 is water over bedrock at y 149, so the sediment sinks one block
        // and settles at y 150.
        int deep = channel(Blocks.DIRT, Blocks.WATER.defaultBlockState());
        level.setBlock(new BlockPos(4, 149, deep), Blocks.BEDROCK.defaultBlockState(), 2);
        // A glass pane is not a sturdy floor, so the dirt is lost; the loop below checks that no
        // dirt landed anywhere along the channel.
        int pane = channel(Blocks.DIRT, Blocks.GLASS_PANE.defaultBlockState());
        // Three ticks cover the break tick plus the 2-tick delay.
        Game.tick(3);
        assertTrue(at(4, 151, calcite).is(Blocks.SAND));
        assertTrue(at(4, 150, deep).is(Blocks.DIRT));
        assertTrue(at(1, 150, pane).isAir());
        for (int x = 0; x <= 6; x++) assertFalse(at(x, 151, pane).is(Blocks.DIRT));
    }

    /** A block an erosion rule washes out (result air) settles again as itself on the pool floor. */
    @Test
    void erosionWashoutSettlesAgain() {
        int x0 = 640, z0 = 640;
        // Joins a player at x0 + 8, z0 + 8, the middle of the 16 × 16 area built below.
        Game.join(x0 + 8, z0 + 8, false);
        SWConfig.EROSION_INTERVAL.set(1);
        SWConfig.EROSION_SAMPLES.set(4096);
        SWConfig.EROSION_RADIUS.set(0);
        SWConfig.STILL_FACTOR.set(1.0);
        SWConfig.ERODE_SIDES.set(false);
        // An erosion rule turning clay into air at chance 1.0, so every sampled clay floor block
        // washes out.
        SWConfig.EROSION_RULES.set(List.of("minecraft:clay->minecraft:air|1.0"));
        Rules.rebuild();
        // Clay floor at y 160, with a bedrock rim at y 161 holding a 14 × 14 pool of water over
        // that floor.
        Game.fill(x0, 160, z0, x0 + 15, 160, z0 + 15, Blocks.CLAY.defaultBlockState());
        Game.fill(x0, 161, z0, x0 + 15, 161, z0 + 15, Blocks.BEDROCK.defaultBlockState());
        Game.fill(x0 + 1, 161, z0 + 1, x0 + 14, 161, z0 + 14, Blocks.WATER.defaultBlockState());
        Game.tick(30);
        int holes = 0, settled = 0;
        for (int x = x0 + 1; x < x0 + 15; x++)
            for (int z = z0 + 1; z < z0 + 15; z++) {
                // A hole is air where clay washed out; settled clay sits at y 161 on the pool
                // floor. There can be no more settled blocks than holes, since each settled block
                // came from a hole.
                if (at(x, 160, z).isAir()) holes++;
                if (at(x, 161, z).is(Blocks.CLAY)) settled++;
            }
        assertTrue(holes > 10);
        assertTrue(settled > 0 && settled <= holes);
    }
}
