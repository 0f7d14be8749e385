/*
 * Tests the server-side current logic on live entities in hand-built water. `channel` lays a stone
 * trough of flowing water that runs toward +x. `pushOnce` aligns an entity with its
 * every-other-tick push slot, sets its position and speed, and runs one tick. `hold` keeps an
 * entity still so damage and stuck counters can build up. Two shared players, one vanilla and one
 * modded, are reused across tests, and `clear` removes everything else after each test. The
 * expected values are built from the live `SWConfig` settings, so they follow changed defaults.
 */
package com.ralrorix.subterraneanwaters.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorix.subterraneanwaters.Game;
import com.ralrorix.subterraneanwaters.config.SWConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Currents push and hurt entities in water, and the push rules they rest on. */
class CurrentsTest {
    /**
     * Created once. The modded player is the one the server may leave to its own client push.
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
        Game.defaults();
    }

    @AfterEach
    void clear() {
        // Players cannot be removed because they are shared, so they are parked at y 200, above
        // every channel built here.
        for (Entity e : Game.level.getEntities()) {
            if (!(e instanceof ServerPlayer)) Game.level.removeEntity(e);
            else e.setPos(0.5, 200, 0.5);
        }
    }

    /** Flowing water at y 150 running +x over x0..x0+7 (amounts 8 down to 1), w wide from z0, in a stone trough. */
    static void channel(int x0, int z0, int w) {
        // The stone covers y 149 to 150 with a one-block margin on each side; the water then
        // replaces the inner part of y 150.
        Game.fill(x0 - 1, 149, z0 - 1, x0 + 8, 150, z0 + w, Blocks.STONE.defaultBlockState());
        // The amount drops from 8 at x0 to 1 at x0+7, so the flow runs toward +x.
        for (int i = 0; i < 8; i++)
            Game.fill(x0 + i, 150, z0, x0 + i, 150, z0 + w - 1, Fluids.FLOWING_WATER.getFlowing(8 - i, false).createLegacyBlock());
    }

    static LivingEntity mob(double x, double y, double z) {
        LivingEntity e = new LivingEntity(Game.level, x, y, z);
        Game.level.addFreshEntity(e);
        return e;
    }

    /** Puts e at (x, y, z) moving at v just before its next push tick, runs that tick, returns its velocity. */
    static Vec3 pushOnce(Entity e, double x, double y, double z, Vec3 v) {
        // An entity is pushed only on ticks where tick count plus id is even. An odd sum first
        // spends one tick, so that the next tick is a push tick.
        if (Math.floorMod(e.tickCount + e.getId(), 2) != 0) Game.tick(1);
        e.setPos(x, y, z);
        e.setDeltaMovement(v.x, v.y, v.z);
        // This single tick applies exactly one push to the speed set just before.
        Game.tick(1);
        return e.getDeltaMovement();
    }

    /** Keeps e still at (x, y, z) for n ticks. */
    static void hold(Entity e, double x, double y, double z, int n) {
        // Position and speed are reset every tick, so the entity stays in one cell and only the
        // counters change.
        for (int i = 0; i < n; i++) {
            e.setPos(x, y, z);
            e.setDeltaMovement(0, 0, 0);
            Game.tick(1);
        }
    }

    /** No channel boost and no rapids: one push is flowingWaterPush × 2 ticks = 0.04. */
    static void calm() {
        // A boost of 1.0 changes nothing, and a rush speed of 20 is beyond any speed here, so no
        // rapids apply.
        SWConfig.CHANNEL_BOOST.set(1.0);
        SWConfig.MIN_RUSH_SPEED.set(20.0);
    }

    /** Mobs, items, vanilla players and boats (× boatCurrentMultiplier) are pushed along the flow; a modded player is left to its client. */
    @Test
    void currentsPushEntitiesAlongTheFlow() {
        channel(0, 20, 3);
        // The middle row of a three-wide channel, in the cell at x 3.
        double x = 3.5, y = 150.5, z = 21.5;
        LivingEntity mob = mob(x, y, z);
        ItemEntity item = new ItemEntity(Game.level, x, y, z, Blocks.STONE);
        AbstractBoat boat = new AbstractBoat(Game.level, x, y, z);
        Game.level.addFreshEntity(item);
        Game.level.addFreshEntity(boat);
        for (ServerPlayer p : new ServerPlayer[]{vanilla, modded}) {
            p.setPos(x, y, z);
            p.setDeltaMovement(0, 0, 0);
        }
        // Two ticks give every entity exactly one push tick, whatever its parity.
        Game.tick(2);
        FlowField.Current c = FlowField.at(Game.level, new BlockPos(3, 150, 21), true);
        // The expected push per entity: the base push times the local boost and rapids factors,
        // times 2 for the two ticks each push covers.
        double push = SWConfig.FLOWING_PUSH.get() * c.boost() * SWConfig.RAPIDS_PUSH.get() * 2;
        for (Entity e : new Entity[]{mob, item, vanilla}) {
            assertEquals(push, e.getDeltaMovement().x, 1e-12, e.toString());
            assertEquals(0, e.getDeltaMovement().z);
        }
        // Velocity that the server applies to a vanilla player has to be sent to its client, hence
        // the sync flag.
        assertTrue(vanilla.syncVelocity);
        assertEquals(push * SWConfig.BOAT_CURRENT.get(), boat.getDeltaMovement().x, 1e-12);
        // While `clientSidePush` is on, the server leaves the modded player alone.
        assertEquals(0, modded.getDeltaMovement().x);
    }

    /** A mob in rapids loses rapidsDamage once per damageIntervalTicks, splashes, and dies by the mod's damage type. */
    @Test
    void rapidsHurtMobsPerIntervalWithTheModsDamageType() {
        // A one-wide channel. The defaults hurt a mob here, so this cell counts as rapids.
        channel(0, 40, 1);
        LivingEntity mob = mob(3.5, 150.5, 40.5);
        vanilla.sentParticles.clear();
        hold(mob, 3.5, 150.5, 40.5, 40);
        // Forty still ticks produce exactly two hits.
        assertEquals(20 - 2 * SWConfig.RAPIDS_DAMAGE.get(), mob.getHealth(), 1e-6);
        // The splash is sent at the mob's own x and z.
        assertTrue(vanilla.sentParticles.stream()
                .anyMatch(s -> s.type() == ParticleTypes.SPLASH && s.x() == 3.5 && s.z() == 40.5));
        SWConfig.RAPIDS_DAMAGE.set(100.0);
        // The cap is raised so that the 100 damage is not cut down and kills the 20-health mob.
        SWConfig.MAX_DAMAGE.set(1000.0);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            hold(mob, 3.5, 150.5, 40.5, 20);
        } finally {
            System.setErr(err);
        }
        assertFalse(Game.level.getEntities().contains(mob));
        // The death message is captured from stderr to confirm the mod's damage type was used.
        assertTrue(log.toString().contains("Mob was dashed against the rocks by the rapids"), log.toString());
    }

    /** Rule: a push never lifts the speed along it past maxCurrentSpeed; against the flow it adds in full. */
    @Test
    void pushesAreCappedAtMaxCurrentSpeed() {
        calm();
        channel(0, 60, 3);
        LivingEntity mob = mob(3.5, 150.5, 61.5);
        double max = SWConfig.MAX_CURRENT.get();
        // 0.02 below the cap plus a push of 0.04 would overshoot, so the speed stops at the cap.
        assertEquals(max, pushOnce(mob, 3.5, 150.5, 61.5, new Vec3(max - 0.02, 0, 0)).x, 1e-12);
        // A speed of 0.7 is already at or past the cap: the push adds nothing and does not slow it
        // down.
        assertEquals(0.7, pushOnce(mob, 3.5, 150.5, 61.5, new Vec3(0.7, 0, 0)).x, 1e-12);
        // Against the flow the full 0.04 is added: -0.3 becomes -0.26.
        assertEquals(-0.26, pushOnce(mob, 3.5, 150.5, 61.5, new Vec3(-0.3, 0, 0)).x, 1e-12);
    }

    /** Rules: falling water pulls down once (area current or waterfall), a short fall without the area current
     *  not at all; waterfall damage grows with the fall above minFallHeight, capped by maxDamagePerHit. */
    @Test
    void fallingWaterPullsDownAndWaterfallsHurtByHeightUpToTheCap() {
        Game.fill(20, 149, 80, 20, 149, 80, Blocks.STONE.defaultBlockState());
        // A column of ten falling-water blocks from y 150 to 159 on a stone base.
        Game.fill(20, 150, 80, 20, 159, 80, Fluids.FLOWING_WATER.getFlowing(8, true).createLegacyBlock());
        Vec3 down = new Vec3(0, -SWConfig.FALLING_PUSH.get() * 2, 0);
        assertEquals(down.toString(), pushOnce(mob(20.5, 150.5, 80.5), 20.5, 150.5, 80.5, Vec3.ZERO).toString());
        SWConfig.FLOW_SURFACE.set(false);
        // With the area current off, the bottom of a ten-block fall still pulls as a waterfall.
        assertEquals(down.toString(), pushOnce(mob(20.5, 150.5, 80.5), 20.5, 150.5, 80.5, Vec3.ZERO).toString());
        // At the top block the fall is too short, so there is no pull.
        assertEquals(0, pushOnce(mob(20.5, 159.5, 80.5), 20.5, 159.5, 80.5, Vec3.ZERO).y);
        SWConfig.FLOW_SURFACE.set(true);
        LivingEntity mob = mob(20.5, 150.5, 80.5);
        hold(mob, 20.5, 150.5, 80.5, 20);
        // The 10 is the column height. The +1 makes a fall of exactly minFallHeight deal one unit.
        double hit = (10 - SWConfig.MIN_FALL.get() + 1) * SWConfig.WATERFALL_DAMAGE.get();
        assertEquals(20 - hit, mob.getHealth(), 1e-6);
        SWConfig.WATERFALL_DAMAGE.set(100.0);
        hold(mob, 20.5, 150.5, 80.5, 20);
        // A hit of 100 per block is cut to `maxDamagePerHit`.
        assertEquals(20 - hit - SWConfig.MAX_DAMAGE.get(), mob.getHealth(), 1e-6);
    }

    /** Rules: a current into a shore becomes a slide along it at shoreSlideSpeedMultiplier × push; an entity
     *  that barely moves for shoreSlideStuckTicks is nudged toward open water. */
    @Test
    void currentsSlideAlongShoresAndNudgeStuckEntities() {
        calm();
        channel(0, 100, 3);
        // `calm` gives 0.04 over two ticks, so the per-tick push that is scaled here is 0.02.
        double target = 0.02 * SWConfig.SLIDE_MULTIPLIER.get();
        // x 7.9 lies in the last water cell, facing stone at x 8. The current turns sideways, in a
        // direction the test does not fix.
        Vec3 v = pushOnce(mob(7.9, 150.5, 101.5), 7.9, 150.5, 101.5, Vec3.ZERO);
        assertEquals(0, v.x);
        assertEquals(target, Math.abs(v.z), 1e-12);
        LivingEntity mob = mob(3.5, 150.5, 101.5);
        // Velocity is zeroed on each push, so the mob never moves. The first five pushes are still
        // the plain 0.04.
        for (int i = 0; i < 5; i++) assertEquals(0.04, pushOnce(mob, 3.5, 150.5, 101.5, Vec3.ZERO).x, 1e-12);
        // On the sixth push the stuck counter has run out, so the nudge is added to the slide
        // speed.
        assertEquals(target + SWConfig.SLIDE_NUDGE.get(), pushOnce(mob, 3.5, 150.5, 101.5, Vec3.ZERO).x, 1e-12);
    }

    /** Rules: the server pushes no spectator or flying player, and a modded player only once clientSidePush is off. */
    @Test
    void spectatorsFlyersAndClientPushedPlayersAreSkipped() {
        calm();
        channel(0, 120, 3);
        double x = 3.5, y = 150.5, z = 121.5;
        vanilla.gameMode = GameType.SPECTATOR;
        // A spectator gets no push at all.
        assertEquals(0, pushOnce(vanilla, x, y, z, Vec3.ZERO).x);
        vanilla.gameMode = GameType.SURVIVAL;
        vanilla.getAbilities().flying = true;
        assertEquals(0, pushOnce(vanilla, x, y, z, Vec3.ZERO).x);
        vanilla.getAbilities().flying = false;
        assertEquals(0.04, pushOnce(vanilla, x, y, z, Vec3.ZERO).x, 1e-12);
        assertEquals(0, pushOnce(modded, x, y, z, Vec3.ZERO).x);
        SWConfig.CLIENT_PUSH.set(false);
        // With `clientSidePush` off, the modded player is pushed like a vanilla one.
        assertEquals(0.04, pushOnce(modded, x, y, z, Vec3.ZERO).x, 1e-12);
    }
}
