package com.ralrorix.subterraneanwaters.flow;

import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;
import com.ralrorix.subterraneanwaters.net.PolicyPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Visual-only current particles. Every configured interval it samples water cells around
 * a few players and sends each of them particles moving along the local current.
 *
 * <p>Players whose client draws the particles itself ({@code clientDraws}) and spectators
 * are skipped.
 */
public final class CurrentVisuals {
    private CurrentVisuals() {}

    /**
     * One per level, advanced by the number of players visited per pass. It is stored as the
     * wrapped start plus that number, so it stays below twice the player count and never overflows.
     */
    private static final Map<ResourceKey<Level>, Integer> playerCursor = new HashMap<>();

    public static void onLevelTick(LevelTickEvent.Post e) {
        if (!(e.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!SWConfig.SPEC.isLoaded() || !SWConfig.CURRENT_PARTICLES.get()) {
            return;
        }
        // The interval must be at least 1, because a zero here would throw ArithmeticException.
        if (level.getGameTime() % SWConfig.CURRENT_INTERVAL.get() != 0) {
            return;
        }
        // Flow must be on, allowed next to other flow mods, and active in this dimension.
        if (!SWConfig.FLOW_ENABLED.get()
                || (FlowCompat.flowModPresent() && !SWConfig.CURRENT_PARTICLES_FLOW_MODS.get())
                || !Rules.flowDim(level)) {
            return;
        }
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) {
            return;
        }
        // Round-robin so every player gets a turn without an unbounded pass when many
        // players are online; the per-pass particle cap is the hard ceiling on work.
        int maxPlayers = Math.min(players.size(), SWConfig.CURRENT_MAX_PLAYERS.get());
        // floorMod keeps the start valid when the player count changed since the last pass. For
        // example, a cursor of 7 with 5 players starts at index 2.
        int start = Math.floorMod(playerCursor.getOrDefault(level.dimension(), 0), players.size());
        playerCursor.put(level.dimension(), start + maxPlayers);

        int radius = SWConfig.CURRENT_RADIUS.get();
        int samples = SWConfig.CURRENT_SAMPLES.get();
        int cap = SWConfig.CURRENT_MAX_PER_PASS.get();
        boolean drift = SWConfig.CURRENT_SHOW_DRIFT.get();
        // Any particle type not listed here falls back to FISHING.
        ParticleOptions particle = switch (SWConfig.CURRENT_PARTICLE_TYPE.get()) {
            case splash -> ParticleTypes.SPLASH;
            case bubble -> ParticleTypes.BUBBLE;
            default -> ParticleTypes.FISHING;
        };
        double baseSpeed = SWConfig.CURRENT_SPEED.get();
        RandomSource random = level.getRandom();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int p = 0; p < maxPlayers; p++) {
            // The index wraps around the list. For example, start 3, four visits and 5 players
            // visit indices 3, 4, 0 and 1.
            ServerPlayer player = players.get((start + p) % players.size());
            // players whose client draws the current particles itself are skipped
            if (player.isSpectator() || PolicyPayload.clientDraws(player)) {
                continue;
            }
            int sent = 0;
            BlockPos base = player.blockPosition();
            // The cap counts only particles actually sent, while skipped samples still use up one
            // of the sample attempts.
            for (int s = 0; s < samples && sent < cap; s++) {
                // X and Z span -radius..radius. Y spans radius+1 values starting at -radius/2, so
                // radius 8 gives -4..4 and radius 7 gives -3..4.
                pos.set(base.getX() + random.nextInt(radius * 2 + 1) - radius,
                        base.getY() + random.nextInt(radius + 1) - radius / 2,
                        base.getZ() + random.nextInt(radius * 2 + 1) - radius);
                // Sampling stays within loaded chunks.
                if (!level.isLoaded(pos)) {
                    continue;
                }
                FluidState fs = level.getFluidState(pos);
                if (!FlowField.isWater(fs)) {
                    continue;
                }
                // Only top water cells, except for BUBBLE, which is also shown below the surface.
                boolean open = !FlowField.isWater(level.getFluidState(pos.above()));
                if (!open && particle != ParticleTypes.BUBBLE) {
                    continue;
                }
                FlowField.Current c = FlowField.at(level, pos.immutable(), drift);
                if (c == null || c.falling()) {
                    continue;
                }
                if (!(c.underground()
                        ? SWConfig.FLOW_UNDERGROUND.get()
                        : SWConfig.FLOW_SURFACE.get())) {
                    continue;
                }
                // Send along the current direction; the particle speed grows with the
                // current speed, capped at three times the base speed.
                double dx = c.dirX(), dz = c.dirZ();
                // The multiplier ranges from 1 to 3. For example, speed 0.5 gives 1.5 and any
                // speed of 2 or more gives 3.
                double mult = 1.0 + Math.min(c.speed(), 2.0);
                if (dx == 0.0 && dz == 0.0) {
                    // No current direction: fall back to the normalized drift, if any.
                    double len = Math.sqrt(c.driftX() * c.driftX() + c.driftZ() * c.driftZ());
                    if (len < 1e-6) {
                        continue;
                    }
                    dx = c.driftX() / len;
                    dz = c.driftZ() / len;
                    // Drift-only particles always move at the plain base speed.
                    mult = 1.0;
                }
                // Sit just above the fluid surface of the cell.
                double y = pos.getY() + fs.getHeight(level, pos) + 0.02;
                // With a count of 0, (dx, 0, dz) is taken as one particle's motion direction,
                // scaled by the last argument.
                level.sendParticles(player, particle, false, false,
                        pos.getX() + random.nextDouble(), y, pos.getZ() + random.nextDouble(),
                        0, dx, 0.0, dz, baseSpeed * mult);
                sent++;
            }
        }
    }
}
