/*
 * Checks current particles and the client push against the Game harness. Wake particles reach
 * vanilla players as SentParticles records, CurrentParticle instances spawn in the client particle
 * engine, and the push lands on the local player or the mount it steers. Two players join once for
 * the whole class and the config resets before each test. Each test builds a water channel with
 * CurrentsTest.channel and recomputes the expected speed from FlowField.at and the config.
 */
package com.ralrorix.subterraneanwaters.flow;

import static com.ralrorix.subterraneanwaters.flow.CurrentsTest.channel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorix.subterraneanwaters.Game;
import com.ralrorix.subterraneanwaters.client.CurrentParticle;
import com.ralrorix.subterraneanwaters.config.SWConfig;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.material.FluidState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Current particles from the server and on a modded client, and the client push. */
class ParticlesTest {
    /**
     * The last argument of Game.join marks the player as modded; both join at the origin in boot.
     */
    static ServerPlayer vanilla, modded;

    @BeforeAll
    static void boot() {
        Game.boot();
        vanilla = Game.join(0, 0, false);
        modded = Game.join(0, 0, true);
    }

    @BeforeEach
    void defaults() {
        // Restores default settings so values set by one test do not carry into the next.
        Game.defaults();
    }

    /**
     * Reads a Particle field by reflection, since the particle exposes no accessors for position
     * or alpha here. Widening through Number accepts int, float or double fields, and an unknown
     * name throws.
     */
    static double field(Particle p, String name) throws ReflectiveOperationException {
        Field f = Particle.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(p)).doubleValue();
    }

    /** A vanilla player near a current is sent wake particles moving along it at its surface; a modded one none. */
    @Test
    void serverSendsCurrentParticlesToVanillaPlayersOnly() {
        // A 4-block radius and 200 samples around the player make hits on the channel cells under
        // the player likely within the 10 ticks run below.
        SWConfig.CURRENT_RADIUS.set(4);
        SWConfig.CURRENT_SAMPLES.set(200);
        channel(0, 20, 3);
        for (ServerPlayer p : new ServerPlayer[]{vanilla, modded}) {
            p.setPos(4.5, 151, 21.5);
            // Clears earlier records so only particles sent during these ticks are counted.
            p.sentParticles.clear();
        }
        Game.tick(10);
        // Only FISHING particles are the wake particles; any other sent particles are ignored.
        List<ServerPlayer.SentParticles> sent = vanilla.sentParticles.stream().filter(s -> s.type() == ParticleTypes.FISHING).toList();
        assertFalse(sent.isEmpty());
        for (ServerPlayer.SentParticles s : sent) {
            BlockPos cell = BlockPos.containing(s.x(), 150, s.z());
            FluidState fs = Game.level.getFluidState(cell);
            // The expected speed is the base CURRENT_SPEED times 1 plus the current's speed capped
            // at 2. A current speed of 0.5 gives a factor of 1.5, and 3 gives 3.
            double speed = SWConfig.CURRENT_SPEED.get() * (1 + Math.min(FlowField.at(Game.level, cell, true).speed(), 2));
            // A count of 0 makes the vanilla client treat (dx, dy, dz) as a direction scaled by
            // speed, so (1, 0, 0) sends each particle east along +x.
            assertEquals(List.of(0, 1.0, 0.0, 0.0), List.of(s.count(), s.dx(), s.dy(), s.dz()));
            assertEquals(speed, s.speed(), 1e-12);
            // The particle sits 0.02 above the water surface: block base y 150 plus the fluid
            // height in that cell.
            assertEquals(150 + fs.getHeight(Game.level, cell) + 0.02, s.y(), 1e-9);
        }
        assertTrue(modded.sentParticles.stream().noneMatch(s -> s.type() == ParticleTypes.FISHING));
    }

    /** The client spawns CurrentParticles on the water surface; they travel with the current, fade in, and are removed after their lifetime. */
    @Test
    void clientParticlesRideTheCurrentAndFade() throws ReflectiveOperationException {
        SWConfig.CLIENT_PARTICLE_RADIUS.set(4);
        SWConfig.CLIENT_PARTICLE_SAMPLES.set(256);
        channel(0, 40, 3);
        Minecraft mc = Minecraft.getInstance();
        mc.player.setPos(4.5, 151, 41.5);
        // Snapshot of the existing particles, so the new one can be found by difference.
        List<Particle> before = mc.particleEngine.particles();
        Particle p = null;
        // Waits at most one spawn interval and stops as soon as a new particle appears.
        for (int i = 0; i < SWConfig.CLIENT_PARTICLE_INTERVAL.get() && p == null; i++) {
            Game.tick(1);
            p = mc.particleEngine.particles().stream().filter(q -> !before.contains(q)).findFirst().orElse(null);
        }
        assertTrue(p instanceof CurrentParticle);
        double x = field(p, "x"), z = field(p, "z");
        BlockPos cell = BlockPos.containing(x, 150, z);
        FluidState fs = Game.level.getFluidState(cell);
        // The particle must sit on water inside the channel; the channel built at z 40 is expected
        // between z 40 and 43.
        assertTrue(FlowField.isWater(fs) && z > 40 && z < 43, cell.toString());
        // The client places its particles 0.03 above the surface, against 0.02 for the server's.
        assertEquals(150 + fs.getHeight(Game.level, cell) + 0.03, field(p, "y"), 1e-9);
        Game.tick(1);
        double speed = SWConfig.CLIENT_PARTICLE_SPEED.get() * (1 + Math.min(FlowField.at(Game.level, cell, true).speed(), 2));
        // After one tick x has advanced by exactly the speed and z is unchanged, so the particle
        // rides +x.
        assertEquals(speed, field(p, "x") - x, 1e-9);
        assertEquals(z, field(p, "z"));
        // One tick after spawning, the expected alpha is 0.95 × 0.2, partway into the fade-in.
        assertEquals(0.95 * 0.2, field(p, "alpha"), 1e-6);
        // Ticks past the configured lifetime by a fifth plus one as a margin; a lifetime of 40
        // gives 49 ticks.
        Game.tick(SWConfig.CLIENT_PARTICLE_LIFETIME.get() * 6 / 5 + 1);
        assertFalse(p.isAlive());
        assertFalse(mc.particleEngine.particles().contains(p));
    }

    /** On a modded client with the policy, the local player in a current is pushed, or else the mount it steers. */
    @Test
    void clientPushesTheLocalPlayerOrTheMountItSteers() {
        channel(0, 60, 3);
        LocalPlayer player = Minecraft.getInstance().player;
        player.setPos(3.5, 150.5, 61.5);
        player.setDeltaMovement(0, 0, 0);
        // While the game is paused, two ticks must add no push.
        Minecraft.getInstance().setPaused(true);
        Game.tick(2);
        assertEquals(0, player.getDeltaMovement().x);
        Minecraft.getInstance().setPaused(false);
        Game.tick(2);
        FlowField.Current c = FlowField.at(Game.level, new BlockPos(3, 150, 61), true);
        // The expected push after the two unpaused ticks is FLOWING_PUSH × the current's boost ×
        // RAPIDS_PUSH × 2.
        double push = SWConfig.FLOWING_PUSH.get() * c.boost() * SWConfig.RAPIDS_PUSH.get() * 2;
        assertEquals(push, player.getDeltaMovement().x, 1e-12);
        AbstractBoat boat = new AbstractBoat(Minecraft.getInstance().level, 3.5, 150.5, 61.5);
        player.setDeltaMovement(0, 0, 0);
        // Once the player rides the boat, the push goes to the boat scaled by BOAT_CURRENT and the
        // rider gets none.
        player.startRiding(boat);
        Game.tick(2);
        assertEquals(push * SWConfig.BOAT_CURRENT.get(), boat.getDeltaMovement().x, 1e-12);
        assertEquals(0, player.getDeltaMovement().x);
    }
}
