/*
 * Two client tick handlers that share no state of their own and read the config and the
 * server-sent ClientPolicy on every call. The pre-tick handler hands the player, or a mount the
 * player steers, to Currents.clientTick for the flow push. The post-tick handler passes a chain of
 * policy, config, interval and dimension gates, then draws random columns in a disc around the
 * player. It keeps only columns whose water surface lies near the player's height, optionally
 * drops points outside a widened view cone, and spawns a particle moving along the FlowField
 * current or drift.
 */
package com.ralrorix.subterraneanwaters.client;

import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;
import com.ralrorix.subterraneanwaters.flow.Currents;
import com.ralrorix.subterraneanwaters.flow.FlowCompat;
import com.ralrorix.subterraneanwaters.flow.FlowField;
import com.ralrorix.subterraneanwaters.net.ClientPolicy;
import com.ralrorix.subterraneanwaters.world.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client tick loop (registered from {@link SubterraneanWatersClient}): every
 * tick it applies the flow push, and every {@code clientParticleInterval} ticks
 * it samples nearby water surfaces and spawns {@link CurrentParticle}s along
 * the {@link FlowField} current.
 */
public final class ClientVisuals {

    private ClientVisuals() {}

    /**
     * Flow push, applied to the player, or to the mount whose controlling
     * passenger is the player.
     */
    public static void onPreTick(ClientTickEvent.Pre e) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (player == null || level == null || mc.isPaused()) return;
        // Nothing is pushed while the level's tick rate manager says it is not running normally.
        if (!level.tickRateManager().runsNormally()) return;
        // Config values are read only after this check confirms the spec is loaded.
        if (!SWConfig.SPEC.isLoaded() || !ClientPolicy.push()) return;

        Entity mount = player.getVehicle();
        if (mount == null) {
            Currents.clientTick(level, player);
        } else if (mount.getControllingPassenger() == player && mount.isLocalInstanceAuthoritative()) {
            Currents.clientTick(level, mount);
        }
    }

    public static void onPostTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (player == null || level == null || mc.isPaused()) return;
        if (!level.tickRateManager().runsNormally()) return;
        if (!SWConfig.SPEC.isLoaded() || !ClientPolicy.particles()) return;
        if (!SWConfig.CLIENT_PARTICLES.get()) return;
        // With an interval of 4, particles spawn only on game times 0, 4, 8 and so on.
        if ((level.getGameTime() % SWConfig.CLIENT_PARTICLE_INTERVAL.get()) != 0L) return;
        if (!SWConfig.FLOW_ENABLED.get()) return;
        if (FlowCompat.flowModPresent() && !SWConfig.CURRENT_PARTICLES_FLOW_MODS.get()) return;
        if (!Rules.flowDim(level) || player.isSpectator()) return;

        int radius = SWConfig.CLIENT_PARTICLE_RADIUS.get();
        int samples = SWConfig.CLIENT_PARTICLE_SAMPLES.get();
        int budget = SWConfig.CLIENT_PARTICLE_MAX.get();
        boolean showDrift = SWConfig.CURRENT_SHOW_DRIFT.get();
        boolean viewOnly = SWConfig.CLIENT_PARTICLE_VIEW_ONLY.get();
        double speed = SWConfig.CLIENT_PARTICLE_SPEED.get();

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        // The half field of view is widened by a factor of 2.05 on its tangent and capped at 85
        // degrees; with an FOV of 70, tan 35° ≈ 0.700 becomes 1.436, giving about 55.1° and a
        // viewDotMin of about 0.572.
        double halfFov = Math.toRadians(Math.min(85.0,
                Math.toDegrees(Math.atan(Math.tan(Math.toRadians(mc.options.fov().get()) / 2.0) * 2.05))));
        double viewDotMin = Math.cos(halfFov);

        RandomSource rnd = level.getRandom();
        BlockPos center = player.blockPosition();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int emitted = 0;

        for (int s = 0; s < samples && emitted < budget; s++) {
            // Offsets are drawn from a square and then cut to a disc; with radius 8, the corner
            // (8, 8) gives 128 > 64 and is rejected, yet still uses up a sample.
            double ox = rnd.nextInt(radius * 2 + 1) - radius;
            double oz = rnd.nextInt(radius * 2 + 1) - radius;
            if (ox * ox + oz * oz > (double) radius * radius) continue;

            int x = center.getX() + (int) ox;
            int z = center.getZ() + (int) oz;
            int topY = center.getY() + 6;
            int botY = center.getY() - 10;
            // Scan down for the first water block; it counts only if it is the surface.
            boolean underwater = false;
            // The scan runs from six blocks above to ten below the player's block, and an unloaded
            // chunk ends it with no particle.
            for (int y = topY; y >= botY; y--) {
                pos.set(x, y, z);
                if (!level.hasChunkAt(pos)) break;
                if (!FlowField.isWater(level.getFluidState(pos))) continue;
                // The first water met from the top counts only if the block above it is not water,
                // so water reaching past the top of the scan is skipped.
                underwater = !FlowField.isWater(level.getFluidState(pos.above()));
                break;
            }
            if (!underwater) continue;

            FluidState fluid = level.getFluidState(pos);
            double px = x + rnd.nextDouble();
            double pz = z + rnd.nextDouble();
            double py = pos.getY() + fluid.getHeight(level, pos) + 0.03;

            if (viewOnly) {
                Vec3 d = new Vec3(px - eye.x, py - eye.y, pz - eye.z);
                double len = d.length();
                // Points within four blocks are always kept; farther ones are dropped when their
                // direction lies outside the view cone.
                if (len > 4.0 && d.scale(1.0 / len).dot(look) < viewDotMin) continue;
            }

            FlowField.Current c = FlowField.at(level, pos.immutable(), showDrift);
            if (c == null || c.falling()) continue;
            if (!(c.underground() ? SWConfig.FLOW_UNDERGROUND.get() : SWConfig.FLOW_SURFACE.get())) continue;

            double dx = c.dirX(), dz = c.dirZ();
            // speedMul ranges from 1 to 3; a current speed of 0.5 gives 1.5.
            double speedMul = 1.0 + Math.min(c.speed(), 2.0);
            // With no current direction, the normalized drift is used at base speed, and a column
            // with neither is skipped.
            if (dx == 0 && dz == 0) {
                double len = Math.sqrt(c.driftX() * c.driftX() + c.driftZ() * c.driftZ());
                if (len < 1.0E-6) continue;
                dx = c.driftX() / len;
                dz = c.driftZ() / len;
                speedMul = 1.0;
            }

            level.addParticle(ModParticles.CURRENT.get(), px, py, pz,
                    dx * speed * speedMul, 0.0, dz * speed * speedMul);
            emitted++;
        }
    }
}
