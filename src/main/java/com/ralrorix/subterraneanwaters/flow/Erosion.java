package com.ralrorix.subterraneanwaters.flow;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Background erosion.
 *
 * Every {@code erosionInterval} ticks a bounded number of random samples is taken in loaded
 * chunks around a rotating subset of the online players. A sample that lands on water may
 * queue rapids, spray ambient particles under a fall, and erode the block below or beside it,
 * optionally re-depositing the removed material along the current.
 */
public final class Erosion {

    /**
     * One cursor per level holds where its next player rotation starts. It is stored unreduced
     * and brought back into range with floorMod on the next use.
     */
    private static final Map<ResourceKey<Level>, Integer> playerCursor = new HashMap<>();

    private Erosion() {}

    public static void onLevelTick(LevelTickEvent.Post e) {
        if (!(e.getLevel() instanceof ServerLevel level) || !SWConfig.SPEC.isLoaded()) return;
        // Runs only on ticks that are a multiple of the interval. For example, an interval of 20
        // runs once every 20 ticks.
        if (level.getGameTime() % SWConfig.EROSION_INTERVAL.get() != 0) return;

        boolean erosion = FlowCompat.erosionActive() && Rules.erosionDim(level) && !Rules.erosion().isEmpty();
        boolean rapids = FlowCompat.rapidsActive() && Rules.rapidsDim(level);
        // Flow particles share the same sample budget.
        boolean particles = FlowCompat.flowActive() && Rules.flowDim(level) && SWConfig.FLOW_PARTICLES.get();
        if (!erosion && !rapids && !particles) return;

        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) return;

        int maxPlayers = Math.min(players.size(), SWConfig.EROSION_MAX_PLAYERS.get());
        int samples = SWConfig.EROSION_SAMPLES.get();
        int radius = SWConfig.EROSION_RADIUS.get();
        // A one-element array, so that sample() can count down one cap shared by all players and
        // samples in this run.
        int[] changes = { SWConfig.EROSION_MAX_CHANGES.get() };

        RandomSource random = level.getRandom();
        // Rotate which players get sampled so a crowd shares the budget.
        int start = Math.floorMod(playerCursor.getOrDefault(level.dimension(), 0), players.size());
        // Example: with 5 players and a max of 2, start 4 samples players 4 and 0 and stores 6.
        // The next run starts at floorMod(6, 5) = 1. This still works after players leave.
        playerCursor.put(level.dimension(), start + maxPlayers);

        for (int i = 0; i < maxPlayers; i++) {
            ServerPlayer player = players.get((start + i) % players.size());
            int pcx = player.blockPosition().getX() >> 4;
            int pcz = player.blockPosition().getZ() >> 4;

            for (int s = 0; s < samples; s++) {
                // Only sample chunks that are already loaded.
                int cx = pcx + random.nextInt(radius * 2 + 1) - radius;
                int cz = pcz + random.nextInt(radius * 2 + 1) - radius;
                // getChunkNow returns null for a chunk that isn't loaded and never loads or
                // generates one.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;

                LevelChunkSection[] sections = chunk.getSections();
                int si = random.nextInt(sections.length);
                LevelChunkSection section = sections[si];
                // Cheap palette checks drop sections that can't hold water before a cell is
                // picked.
                if (section.hasOnlyAir() || !section.maybeHas(state -> state.getFluidState().is(FluidTags.WATER))) continue;

                int lx = random.nextInt(16);
                int ly = random.nextInt(16);
                int lz = random.nextInt(16);
                FluidState fs = section.getFluidState(lx, ly, lz);
                if (!FlowField.isWater(fs)) continue;

                // The section index becomes a section Y through the level, which allows for a
                // build height that starts below zero.
                BlockPos pos = new BlockPos((cx << 4) + lx, level.getSectionYFromSectionIndex(si) * 16 + ly, (cz << 4) + lz);
                sample(level, pos, fs, erosion, rapids, particles, changes, random);
            }
        }
    }

    private static void sample(ServerLevel level, BlockPos pos, FluidState fs,
                               boolean erosion, boolean rapids, boolean particles, int[] changes, RandomSource random) {
        // Any non-source water counts as moving, including falling water.
        boolean moving = !fs.isSource();

        // Only moving water can start rapids.
        if (moving && rapids) Rapids.enqueue(level, pos);

        // Past this point only erosion and moving-water particles remain. Skipping here avoids the
        // FlowField read.
        if (!erosion && !(particles && moving)) return;

        // Drift is only read when redeposit may need a direction for still water.
        FlowField.Current c = FlowField.at(level, pos, SWConfig.REDEPOSIT_ENABLED.get());
        if (c == null) return;

        // Ambient spray where a tall enough fall lands on something that isn't water.
        if (particles && c.fall() >= SWConfig.MIN_FALL.get()
                && !FlowField.isWater(level.getFluidState(pos.below()))) {
            Rapids.ambient(level, pos.below());
        }

        // Erosion proper needs its own switch and its own cap.
        if (!erosion || changes[0] <= 0) return;
        if (c.underground() ? !SWConfig.ERODE_UNDERGROUND.get() : !SWConfig.ERODE_SURFACE.get()) return;

        double speed = c.effectiveSpeed();
        // Example: flowing factor 1.0, speed factor 2 and speed 0.5 give 1 * (1 + 1) = 2, so a
        // rule chance of 0.1 becomes 0.2 per sample.
        double factor = (moving ? SWConfig.FLOWING_FACTOR.get() : SWConfig.STILL_FACTOR.get())
                * (1.0 + SWConfig.SPEED_FACTOR.get() * speed);
        if (factor <= 0) return;

        // Pick the floor or, if enabled, one of the four walls beside the cell.
        BlockPos target;
        if (SWConfig.ERODE_SIDES.get()) {
            int pick = random.nextInt(5);
            // pick 1..4 map through from2DDataValue(0..3) to the four horizontal directions, so
            // the floor is chosen 1 time in 5.
            target = pick == 0 ? pos.below() : pos.relative(Direction.from2DDataValue(pick - 1));
        } else {
            target = pos.below();
        }
        // A side target can sit in a neighbouring chunk. The check keeps the read from reaching an
        // unloaded one.
        if (!level.isLoaded(target)) return;
        BlockState state = level.getBlockState(target);
        // Air, fluid-bearing blocks such as waterlogged ones, and blocks with block entities are
        // never eroded.
        if (state.isAir() || !state.getFluidState().isEmpty() || state.hasBlockEntity()) return;
        if (Rules.neverBreak().test(state)) return;

        for (Rules.ErosionRule rule : Rules.erosion()) {
            // First matching rule decides. If its speed gate rejects, stop: a more generic
            // rule further down must not act where this rule said "no".
            if (!rule.source().test(state)) continue;
            if (speed < rule.minSpeed()) return;
            if (random.nextDouble() < rule.chance() * factor) {
                // Plan the re-deposit from the original state before it is replaced.
                BlockState settles = rule.result().isAir() ? Redeposit.plan(level, state, false) : null;
                level.setBlock(target, rule.result(), Block.UPDATE_ALL);
                if (settles != null) {
                    // Still water has no flow direction; fall back to its drift.
                    double dx = c.dirX(), dz = c.dirZ();
                    if (dx == 0 && dz == 0) { dx = c.driftX(); dz = c.driftZ(); }
                    // The deposit starts from the water cell, not from the eroded block.
                    Redeposit.schedule(level, pos, dx, dz, settles);
                }
                changes[0]--;
                if (SWConfig.DEBUG.get())
                    SubterraneanWaters.LOG.info("Erosion turned {} into {} at {}",
                            state.getBlock(), rule.result().getBlock(), target);
            }
            // Whether or not the roll succeeds, the first matching rule ends the sample, so a
            // sample changes at most one block.
            return;
        }
    }
}
