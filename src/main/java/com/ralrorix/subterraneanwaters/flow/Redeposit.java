package com.ralrorix.subterraneanwaters.flow;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Erosion without destruction: erode, then redeposit.
 *
 * When a block is broken by the water, a block may be chosen to settle in its
 * place downstream. After a delay it is carried along the flow field for a
 * random distance, sinks through the water and is placed on a sturdy floor.
 */
public final class Redeposit {

    /**
     * @param origin  the water block the sediment leaves from; the carry starts there.
     */
    private record Pending(long origin, double dx, double dz, BlockState state, long due) {}

    /**
     * Sediment waiting to settle, per dimension, ordered by due tick; dropped when the level
     * unloads.
     */
    private static final Map<ResourceKey<Level>, PriorityQueue<Pending>> QUEUES = new HashMap<>();

    private Redeposit() {}

    public static void onLevelUnload(LevelEvent.Unload e) {
        if (e.getLevel() instanceof ServerLevel level) QUEUES.remove(level.dimension());
    }

    /**
     * Called at the moment a block is about to break. Returns the state to put
     * down instead, or null when nothing is redeposited.
     */
    public static BlockState plan(ServerLevel level, BlockState dislodged, boolean fromRapids) {
        // Config values are read only once the spec is loaded. Any failed test means the block
        // breaks with nothing redeposited.
        if (!SWConfig.SPEC.isLoaded() || !SWConfig.REDEPOSIT_ENABLED.get()) return null;
        if (fromRapids ? !SWConfig.REDEPOSIT_RAPIDS.get() : !SWConfig.REDEPOSIT_EROSION.get()) return null;
        if (!Rules.redepositDim(level)) return null;
        if (!Rules.redepositSources().test(dislodged)) return null;

        PriorityQueue<Pending> q = QUEUES.get(level.dimension());
        // A full queue skips the redeposit rather than growing past the cap.
        if (q != null && q.size() >= SWConfig.REDEPOSIT_MAX_QUEUE.get()) return null;

        if (level.getRandom().nextDouble() >= SWConfig.REDEPOSIT_CHANCE.get()) return null;

        // Kept blocks settle as their block's default state, so properties of the broken state are
        // not carried.
        if (Rules.redepositKeep().test(dislodged)) return dislodged.getBlock().defaultBlockState();
        return Rules.redepositFallback();
    }

    public static void schedule(ServerLevel level, BlockPos waterPos, double dx, double dz, BlockState settles) {
        double len = Math.sqrt(dx * dx + dz * dz);
        // A zero heading becomes a random unit vector; any other heading is scaled to length 1.
        if (len < 1e-4) {
            // No current to carry it, so pick a random heading.
            double angle = level.getRandom().nextDouble() * Math.PI * 2;
            dx = Math.cos(angle);
            dz = Math.sin(angle);
        } else {
            dx /= len;
            dz /= len;
        }

        int min = SWConfig.REDEPOSIT_MIN_DELAY.get();
        int max = Math.max(min, SWConfig.REDEPOSIT_MAX_DELAY.get());
        // The delay is drawn from min to max inclusive: min 20, max 60 gives 20 to 60 ticks. A max
        // below min is raised to min.
        long due = level.getGameTime() + min + (max > min ? level.getRandom().nextInt(max - min + 1) : 0);

        QUEUES.computeIfAbsent(level.dimension(),
                        k -> new PriorityQueue<>((a, b) -> Long.compare(a.due, b.due)))
                .add(new Pending(waterPos.asLong(), dx, dz, settles, due));
    }

    public static int queued(ServerLevel level) {
        PriorityQueue<Pending> q = QUEUES.get(level.dimension());
        return q == null ? 0 : q.size();
    }

    public static void onLevelTick(LevelTickEvent.Post e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;

        PriorityQueue<Pending> q = QUEUES.get(level.dimension());
        if (q == null || q.isEmpty()) return;

        long now = level.getGameTime();
        int budget = SWConfig.REDEPOSIT_PER_TICK.get();

        // A budget of 0 or less places nothing.
        while (budget > 0 && !q.isEmpty() && q.peek().due <= now) {
            place(level, q.poll());
            budget--;
        }
        // Anything still due stays queued for the next tick.
    }

    private static void place(ServerLevel level, Pending p) {
        BlockPos origin = BlockPos.of(p.origin);
        // If the origin is no longer loaded, the sediment is discarded.
        if (!level.isLoaded(origin)) return;

        int min = SWConfig.REDEPOSIT_MIN_DIST.get();
        int max = Math.max(min, SWConfig.REDEPOSIT_MAX_DIST.get());
        // The same inclusive draw as the delay: min 3, max 8 gives 3 to 8 steps.
        int dist = min + (max > min ? level.getRandom().nextInt(max - min + 1) : 0);

        // Carry it step by step, so the path follows the flow field as it turns.
        // The position is kept fractional, starting at the block centre.
        double dx = p.dx;
        double dz = p.dz;
        double fx = origin.getX() + 0.5;
        double fz = origin.getZ() + 0.5;
        BlockPos.MutableBlockPos cur = origin.mutable();
        // Starting outside water, the sediment settles only if some step reaches water.
        boolean wet = FlowField.isWater(level.getFluidState(cur));

        for (int i = 0; i < dist; i++) {
            FlowField.Current current = FlowField.at(level, cur.immutable(), true);
            if (current != null) {
                // Where the flow direction is zero, follow the drift instead.
                double lx = (current.dirX() == 0 && current.dirZ() == 0) ? current.driftX() : current.dirX();
                double lz = (current.dirX() == 0 && current.dirZ() == 0) ? current.driftZ() : current.dirZ();
                double len = Math.sqrt(lx * lx + lz * lz);
                // Without a usable flow the previous heading is kept.
                if (len > 1e-4) {
                    dx = lx / len;
                    dz = lz / len;
                }
            }

            fx += dx;
            fz += dz;
            // The fractional position is floored to a block at cur's height; y changes only when
            // the water steps down.
            BlockPos next = BlockPos.containing(fx, cur.getY(), fz);
            if (!level.isLoaded(next)) break;

            if (FlowField.isWater(level.getFluidState(next))) {
                cur.set(next);
                wet = true;
            } else if (FlowField.isWater(level.getFluidState(next.below()))) {
                // The water continues a block lower, follow it down.
                cur.set(next.below());
                wet = true;
            } else {
                break; // reached the bank
            }
        }

        if (!wet) return; // never in water

        // Sink through the water, up to 48 blocks, and settle only on a sturdy floor.
        int drop = 0;
        // Stops on the water's floor, after 48 blocks, or one block above the minimum build
        // height.
        while (drop++ < 48 && FlowField.isWater(level.getFluidState(cur.below()))
                && cur.getY() > level.getMinY() + 1) {
            cur.move(Direction.DOWN);
        }

        BlockPos below = cur.below();
        // Settles only into water resting on an upward sturdy face; otherwise the sediment is
        // lost.
        if (!FlowField.isWater(level.getFluidState(cur))) return;
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) return;

        // UPDATE_ALL notifies neighbours and sends the change to clients; the water here is replaced.
        level.setBlock(cur, p.state, Block.UPDATE_ALL);

        if (SWConfig.DEBUG.get())
            SubterraneanWaters.LOG.info("Redeposit settled {} at {} (from {})",
                    p.state.getBlock(), cur, origin);
    }

}
