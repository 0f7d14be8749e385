package com.ralrorix.subterraneanwaters.flow;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;

import it.unimi.dsi.fastutil.longs.Long2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Rapids: flowing water that falls far enough, or rushes fast enough, breaks
 * the block it lands on or pushes against.
 *
 * Flowing water blocks are queued per dimension when their neighbours change,
 * and the queue is worked off a limited number of breaks per tick.
 */
public final class Rapids {

    /**
     * pos is a BlockPos packed with asLong; due is the game tick at or after which the water at
     * pos is checked.
     */
    private record Pending(long pos, long due) {}

    private static final class Queue {
        /** Min-heap by due tick. */
        final PriorityQueue<Pending> queue = new PriorityQueue<>((a, b) -> Long.compare(a.due, b.due));
        /**
         * Holds the positions currently in queue, so a position is queued at most once. Entries
         * leave this set when they are polled.
         */
        final LongOpenHashSet queued = new LongOpenHashSet();
        /** Breaks per column, for the plunge limit. Bounded LRU so it does not
         *  grow without limit. */
        final Long2IntLinkedOpenHashMap dug = new Long2IntLinkedOpenHashMap();
    }

    /**
     * One queue per dimension, dropped when that level unloads.
     */
    private static final Map<ResourceKey<Level>, Queue> QUEUES = new HashMap<>();
    private static final int MAX_COLUMNS = 65536;

    private Rapids() {}

    public static void onLevelUnload(LevelEvent.Unload e) {
        if (e.getLevel() instanceof ServerLevel level)
            QUEUES.remove(level.dimension());
    }

    /** A block changed next to its neighbours. Only flowing water qualifies, so
     *  most calls exit here. */
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;

        FluidState fs = e.getState().getFluidState();
        if (fs.isEmpty() || fs.isSource() || !FlowField.isWater(fs)) return;

        if (!FlowCompat.rapidsActive()) return;
        if (!Rules.rapidsDim(level)) return;

        enqueue(level, e.getPos());
    }

    public static void enqueue(ServerLevel level, BlockPos pos) {
        Queue q = QUEUES.computeIfAbsent(level.dimension(), k -> new Queue());
        long key = pos.asLong();

        int cap = SWConfig.MAX_QUEUE.get();
        // The cap is tested before the duplicate test, so once full, new positions are dropped
        // until the queue drains.
        if (q.queued.size() >= cap) return;
        if (!q.queued.add(key)) return;

        int delay = SWConfig.BREAK_DELAY.get();
        // Due falls between delay and 2*delay ticks ahead, spreading breaks out: delay 10 gives 10
        // to 20. A delay of 0 makes it due at once.
        long due = level.getGameTime() + delay + (delay > 0 ? level.getRandom().nextInt(delay + 1) : 0);
        q.queue.add(new Pending(key, due));
    }

    public static int queued(ServerLevel level) {
        Queue q = QUEUES.get(level.dimension());
        return q == null ? 0 : q.queued.size();
    }

    /** Per tick, per dimension. Levels with nothing queued cost one lookup. */
    public static void onLevelTick(LevelTickEvent.Post e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;

        Queue q = QUEUES.get(level.dimension());
        if (q == null || q.queue.isEmpty()) return;

        // When rapids are off here, pending work is discarded rather than kept for later.
        if (!FlowCompat.rapidsActive() || !Rules.rapidsDim(level)) {
            q.queue.clear();
            q.queued.clear();
            return;
        }

        long now = level.getGameTime();
        int budget = SWConfig.BREAKS_PER_TICK.get();
        // Bounds polls per tick, since failed rolls re-enqueue without spending budget: budget 4
        // allows at most 32 polls.
        int checks = Math.max(16, budget * 8);

        while (budget > 0 && checks-- > 0 && !q.queue.isEmpty() && q.queue.peek().due <= now) {
            Pending p = q.queue.poll();
            // Removed before checking so a failed roll can enqueue the same position again.
            q.queued.remove(p.pos);

            int r = check(level, q, BlockPos.of(p.pos));
            if (r > 0) {
                // A rush can break two blocks, so budget may go below zero; the loop then ends.
                budget -= r;
            } else if (r < 0) {
                // The retry gets a fresh due tick, at least delay ticks later when delay is
                // positive.
                enqueue(level, BlockPos.of(p.pos)); // unlucky, try again
            }
        }
    }

    /** Applies the fall or the rush of this water block to the blocks it works on.
     *  Returns the count broken when something broke, -1 for a failed roll worth retrying, 0 otherwise. */
    private static int check(ServerLevel level, Queue q, BlockPos pos) {
        if (!level.isLoaded(pos)) return 0;
        FlowField.Current current = FlowField.at(level, pos, false);
        if (current == null) return 0;

        int broke = 0;
        boolean unlucky = false;

        // Pounding a fall
        if (current.falling()) {
            BlockPos below = pos.below();
            // Falls shorter than MIN_FALL, or landing on water, do nothing. Power grows with the
            // fall: fall 6 at 0.5 per block gives 3, enough for hardness up to 3.
            if (current.fall() >= SWConfig.MIN_FALL.get() && !FlowField.isWater(level.getFluidState(below))) {
                int r = tryBreak(level, q, below, current.fall() * SWConfig.POUND_PER_BLOCK.get(), pos, 0, 0);
                if (r > 0) {
                    broke += r;
                    splash(level, below);
                } else if (r < 0) unlucky = true;
            }
        }

        // A rush at whatever lies ahead, and at the bed
        else if (current.speed() > 0 && current.speed() >= SWConfig.MIN_RUSH_SPEED.get()) {
            double power = current.speed() * SWConfig.RUSH_STRENGTH.get();

            Direction d = Direction.getApproximateNearest(current.dirX(), 0, current.dirZ());
            int r = tryBreak(level, q, pos.relative(d), power, pos, current.dirX(), current.dirZ());
            if (r > 0) broke += r;
            else if (r < 0) unlucky = true;

            if (SWConfig.RUSH_BED.get()) {
                // The bed is hit at half the power of the wall ahead.
                r = tryBreak(level, q, pos.below(), power * 0.5, pos, current.dirX(), current.dirZ());
                if (r > 0) broke += r;
                else if (r < 0) unlucky = true;
            }

            if (broke > 0) splash(level, pos);
        }

        // A break outranks a failed roll, so a position that broke something is not retried.
        return broke > 0 ? broke : (unlucky ? -1 : 0);
    }

    private static int tryBreak(ServerLevel level, Queue q, BlockPos target, double power, BlockPos waterPos, double flowX, double flowZ) {
        if (!level.isLoaded(target)) return 0;

        BlockState state = level.getBlockState(target);
        if (state.isAir() || !state.getFluidState().isEmpty()) return 0;
        if (Rules.neverBreak().test(state)) return 0;
        if (state.hasBlockEntity() && !SWConfig.BREAK_BLOCK_ENTITIES.get()) return 0;

        // Unbreakable blocks and blocks harder than the configured maximum never break
        float hardness = state.getDestroySpeed(level, target);
        // Negative hardness marks unbreakable blocks.
        if (hardness < 0) return 0;
        if (hardness > SWConfig.MAX_HARDNESS.get()) return 0;

        // Fragile blocks are exempt from the strength comparison
        if (!Rules.fragile().test(state) && hardness > power) return 0;

        // How deep a single column is allowed to go
        long column = BlockPos.asLong(target.getX(), 0, target.getZ());
        // The column key drops y, so breaks at every height in one x,z count toward a single
        // MAX_PLUNGE limit.
        int dug = q.dug.getOrDefault(column, 0);
        int maxPlunge = SWConfig.MAX_PLUNGE.get();
        if (dug >= maxPlunge) return 0;

        // The roll comes after every other test, so -1 means this block could still break on a
        // later try.
        if (level.getRandom().nextDouble() >= SWConfig.BREAK_CHANCE.get()) return -1;

        // Plan the redeposit before the block is gone, since the plan may want the
        // block's own state. Without a plan the block simply breaks.
        BlockState settles = Redeposit.plan(level, state, true);

        // Items drop only when nothing is redeposited and the drop mode asks for it.
        boolean drop = settles == null && SWConfig.DROP_MODE.get() == SWConfig.DropMode.drop;
        // If the block does not go, nothing is scheduled or counted.
        if (!level.destroyBlock(target, drop)) return 0;

        if (settles != null) Redeposit.schedule(level, waterPos, flowX, flowZ, settles);

        // Moving the column to the end keeps recently dug columns; past MAX_COLUMNS the least
        // recently dug one is forgotten, and its count starts again at 0.
        q.dug.putAndMoveToLast(column, dug + 1);
        while (q.dug.size() > MAX_COLUMNS) q.dug.removeFirstInt();

        if (SWConfig.DEBUG.get())
            SubterraneanWaters.LOG.info("Rapids broke {} at {} (power {})",
                    state.getBlock(), target, String.format("%.2f", power));
        return 1;
    }

    private static void splash(ServerLevel level, BlockPos pos) {
        if (!FlowCompat.flowActive() || !SWConfig.FLOW_PARTICLES.get()) return;
        // Particles are centred on the block, one block above its base.
        level.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                12, 0.4, 0.2, 0.4, 0.2);
        level.sendParticles(ParticleTypes.BUBBLE, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                6, 0.3, 0.2, 0.3, 0.05);
    }

    /** Splash particles only, without breaking anything. */
    static void ambient(ServerLevel level, BlockPos pos) {
        splash(level, pos);
    }
}
