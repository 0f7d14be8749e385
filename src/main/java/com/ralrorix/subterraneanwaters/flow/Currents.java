package com.ralrorix.subterraneanwaters.flow;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;
import com.ralrorix.subterraneanwaters.net.PolicyPayload;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Water current effects on entities: push, wall slide and rapids/waterfall damage.
 *
 * <p>FLOWING pushes follow the area current where flow is active ({@link FlowCompat#flowActive()});
 * RAPIDS and FALLING apply where rapids are active ({@link FlowCompat#rapidsActive()}).
 * Entity kinds are gated separately (players, mobs, items, vehicles). Players whose client
 * pushes itself are skipped by the server push via {@link PolicyPayload#clientPushes}.
 */
public final class Currents {
    /**
     * This key is looked up in the damage-type registry when rapids or waterfall damage is dealt.
     */
    public static final ResourceKey<DamageType> RAPIDS = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath(SubterraneanWaters.MOD_ID, "rapids"));

    private Currents() {}

    private enum Kind { PLAYER, MOB, ITEM, VEHICLE }

    /** One sampled cell + the verdict for this entity (null analysis = gates off / no field). */
    private record Analysis(FlowField.Current c, BlockPos pos,
                            boolean flowOn, boolean areaOn, boolean rapids, boolean waterfall) {}

    private static Analysis analyze(Level level, Entity en) {
        boolean flowOn = FlowCompat.flowActive() && Rules.flowDim(level);
        boolean rapidsOn = FlowCompat.rapidsActive() && Rules.rapidsDim(level);
        // Returns null, so no push and no damage, when neither flow nor rapids apply here.
        if (!flowOn && !rapidsOn) return null;
        BlockPos pos = en.blockPosition();
        var c = FlowField.at(level, pos, flowOn);
        if (c == null) {
            // retry half a block higher when the feet cell has no current
            pos = BlockPos.containing(en.getX(), en.getY() + 0.5, en.getZ());
            c = FlowField.at(level, pos, flowOn);
            if (c == null) return null;
        }
        // area current: only where flow is on and enabled for this kind of area
        boolean areaOn = flowOn && (c.underground()
                ? SWConfig.FLOW_UNDERGROUND.get() : SWConfig.FLOW_SURFACE.get());
        // The speed > 0 check keeps still water from counting as rapids when MIN_RUSH_SPEED is 0.
        boolean rapids = rapidsOn && c.speed() >= SWConfig.MIN_RUSH_SPEED.get() && c.speed() > 0.0;
        // A waterfall only needs enough fall height and does not depend on c.falling().
        boolean waterfall = rapidsOn && c.fall() >= SWConfig.MIN_FALL.get();
        return new Analysis(c, pos, flowOn, areaOn, rapids, waterfall);
    }

    public static void onEntityTick(EntityTickEvent.Pre e) {
        var en = e.getEntity();
        if (!(en.level() instanceof ServerLevel level) || !SWConfig.SPEC.isLoaded()) return;
        if (!en.isInWater() || en.isPassenger()) return;
        // phase spread by id so entities don't all fire on one tick; <= interval cadence
        int interval = SWConfig.ENTITY_INTERVAL.get();
        // Each entity fires once every interval ticks, at a phase set by its id. For example,
        // interval 4, id 6 and tickCount 2 give 8 % 4 = 0, so it fires.
        if (Math.floorMod(en.tickCount + en.getId(), interval) != 0) return;

        Kind kind = kind(en);
        if (kind == null) return;
        Analysis a = analyze(level, en);
        if (a == null) return;
        var c = a.c();
        int minFall = SWConfig.MIN_FALL.get();
        boolean rapids = a.rapids();
        boolean waterfall = a.waterfall();

        // push: skipped where the client pushes the player itself; damage still applies
        if (pushAllowed(kind) && !clientHandles(en)) {
            pushStep(level, en, kind, a, interval);
        }

        if ((rapids || waterfall) && SWConfig.ENTITY_DAMAGE.get()
                && en instanceof LivingEntity living && damageAllowed(kind)
                && Math.floorMod(en.tickCount, SWConfig.DAMAGE_INTERVAL.get()) < interval) {
            double dmg = 0;
            // Damage grows with the drop height. For example, minFall 3, fall 5 and 1.5 per block
            // give 3 × 1.5 = 4.5. Rapids damage takes the larger of the two rather than adding to
            // it, and MAX_DAMAGE caps the result.
            if (waterfall) dmg = (c.fall() - minFall + 1) * SWConfig.WATERFALL_DAMAGE.get();
            if (rapids) dmg = Math.max(dmg, SWConfig.RAPIDS_DAMAGE.get());
            dmg = Math.min(dmg, SWConfig.MAX_DAMAGE.get());
            if (dmg > 0) {
                living.hurtServer(level, level.damageSources().source(RAPIDS), (float) dmg);
            }
        }
        // occasional splash around entities in rushing or falling water
        if (a.flowOn() && SWConfig.FLOW_PARTICLES.get()
                && (rapids || waterfall) && level.getRandom().nextFloat() < 0.3f) {
            level.sendParticles(ParticleTypes.SPLASH, en.getX(), en.getY() + 0.5, en.getZ(),
                    6, 0.3, 0.2, 0.3, 0.1);
        }
    }

    /** Client-side push + slide for an entity, on the same cadence as the server tick.
     *  Damage and particles stay server-side. */
    public static void clientTick(Level level, Entity en) {
        if (!SWConfig.SPEC.isLoaded()) return;
        if (!en.isInWater() || en.isPassenger()) return;
        int interval = SWConfig.ENTITY_INTERVAL.get();
        if (Math.floorMod(en.tickCount + en.getId(), interval) != 0) return;
        Kind kind = kind(en);
        if (kind == null || !pushAllowed(kind)) return;
        Analysis a = analyze(level, en);
        if (a == null) return;
        pushStep(level, en, kind, a, interval);
    }

    /** True when the player, or the player controlling this entity, has a client that
     *  applies the push itself. */
    private static boolean clientHandles(Entity en) {
        if (en instanceof ServerPlayer sp) return PolicyPayload.clientPushes(sp);
        // A vehicle is skipped when the player steering it has a client that pushes itself.
        return en.getControllingPassenger() instanceof ServerPlayer sp
                && PolicyPayload.clientPushes(sp);
    }

    /** One push tick for an entity: the additive velocity plus (with the slide knob on)
     *  the wall slide. Shared by the server entity-tick and the client entity-tick, so
     *  both drive identical motion. */
    private static void pushStep(Level level, Entity en, Kind kind, Analysis a, int interval) {
        var c = a.c();
        // assemble the push vector; the cap is applied once in applyPush
        double px = 0, py = 0, pz = 0;
        // FLOWING: pull along the area current plus drift
        double base = SWConfig.FLOWING_PUSH.get() * c.boost();
        if (a.areaOn()) {
            // Drift is added after the boost, so boost does not scale it. The rapids multiplier
            // below does scale it.
            px = c.dirX() * base + c.driftX();
            pz = c.dirZ() * base + c.driftZ();
            // The falling pull is set here when the area current is on. The waterfall case further
            // down sets it only when the area current is off, so the pull is never applied twice.
            if (c.falling()) py = -SWConfig.FALLING_PUSH.get();
        }
        // RAPIDS: scale the flowing push, or push along the current direction on its own
        if (a.rapids()) {
            double mult = SWConfig.RAPIDS_PUSH.get();
            if (a.areaOn()) { px *= mult; pz *= mult; }
            else { px = c.dirX() * base * mult; pz = c.dirZ() * base * mult; }
        }
        // FALLING: downward pull when the area current is off
        if (a.waterfall() && !a.areaOn()) py = -SWConfig.FALLING_PUSH.get();
        if (en instanceof AbstractBoat) {
            double boat = SWConfig.BOAT_CURRENT.get();
            px *= boat;
            pz *= boat;
        }
        // The per-tick values are kept for slide before they are scaled by the interval.
        double tickX = px, tickZ = pz;
        // this runs once per interval, so apply the push for the whole interval
        px *= interval; py *= interval; pz *= interval;
        if (px != 0 || py != 0 || pz != 0) applyPush(en, px, py, pz);
        // slide only where flow is on and there is a horizontal push
        if (a.flowOn() && SWConfig.SLIDE_ENABLED.get() && (tickX != 0 || tickZ != 0)) {
            slide(level, en, a.pos(), tickX, tickZ, interval);
        }
    }

    /** Additive push with a soft cap: the horizontal push is reduced so the velocity along
     *  its direction never exceeds MAX_CURRENT. The vertical push is added in full. */
    private static void applyPush(Entity en, double px, double py, double pz) {
        double max = SWConfig.MAX_CURRENT.get();
        Vec3 v = en.getDeltaMovement();
        double hlen = Math.sqrt(px * px + pz * pz);
        if (hlen > 0) {
            // This is the entity's velocity projected onto the push direction. For example, max
            // 0.5, along 0.4 and hlen 0.3 give room 0.1, so the push shrinks to 0.1. Moving
            // against the push leaves more room than max.
            double along = (v.x * px + v.z * pz) / hlen; // current speed along the push
            double room = max - along;
            if (room <= 0) { px = 0; pz = 0; }
            else if (hlen > room) { px *= room / hlen; pz *= room / hlen; }
        }
        if (px == 0 && py == 0 && pz == 0) return;
        // push, then flag a player's velocity for sync to the client
        en.push(px, py, pz);
        // Flags the changed velocity so it reaches the client.
        if (en instanceof ServerPlayer sp) sp.syncVelocity = true;
    }

    // ---- slide detection + path steer -----------------------------------------------

    /** Last-sampled position + consecutive low-progress ticks, weakly keyed per entity. */
    private static final Map<Entity, Stuck> STUCK =
            Collections.synchronizedMap(new WeakHashMap<>());

    private static final class Stuck {
        /**
         * NaN means no sample yet, and the first sample counts as moved.
         */
        double x = Double.NaN, z = Double.NaN;
        int ticks;
    }

    /** True for a water cell without a collision shape. */
    private static boolean open(Level level, BlockPos p) {
        return FlowField.isWater(level.getFluidState(p))
                && level.getBlockState(p).getCollisionShape(level, p).isEmpty();
    }

    /** Slide: detect walls ahead, aim lateral motion at the best open neighbour (ties
     *  break by entity id to avoid oscillation), and nudge entities that stopped moving. */
    private static void slide(Level level, Entity en, BlockPos pos, double tx, double tz, int interval) {
        double mag = Math.sqrt(tx * tx + tz * tz);
        if (mag < 1e-6) return;
        double ux = tx / mag, uz = tz / mag;
        // For example, a bounding box 0.6 wide gives a reach of 0.5.
        double reach = en.getBbWidth() / 2 + 0.2; // distance at which a wall counts as touched

        // wall status on the faces the push points at: entity near the edge and the
        // neighbour not open
        boolean bx = false, bz = false;
        // Axes with a near-zero share of the push are not checked for walls.
        if (Math.abs(ux) > 0.05) {
            double dist = ux > 0 ? (pos.getX() + 1 - en.getX()) : (en.getX() - pos.getX());
            bx = dist <= reach && !open(level, pos.relative(ux > 0 ? Direction.EAST : Direction.WEST));
        }
        if (Math.abs(uz) > 0.05) {
            double dist = uz > 0 ? (pos.getZ() + 1 - en.getZ()) : (en.getZ() - pos.getZ());
            bz = dist <= reach && !open(level, pos.relative(uz > 0 ? Direction.SOUTH : Direction.NORTH));
        }

        // stuck detector: count ticks with almost no horizontal movement between samples
        Stuck st = STUCK.computeIfAbsent(en, k -> new Stuck());
        double moved = Double.isNaN(st.x) ? 1.0
                : Math.sqrt((en.getX() - st.x) * (en.getX() - st.x)
                        + (en.getZ() - st.z) * (en.getZ() - st.z));
        st.x = en.getX();
        st.z = en.getZ();
        // Ticks are counted in game ticks. For example, interval 4 and SLIDE_STUCK_TICKS 20 need
        // five still samples.
        if (moved > 0.02) st.ticks = 0; else st.ticks += interval;
        boolean stuck = st.ticks >= SWConfig.SLIDE_STUCK_TICKS.get();

        if (!bx && !bz && !stuck) return; // open water: never steer

        // choose the open neighbour best aligned with travel (wall-facing steps
        // excluded unless stuck)
        double bestDot = -2;
        double sx = 0, sz = 0;
        boolean found = false;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            boolean intoX = d.getStepX() != 0 && bx && d.getStepX() * ux > 0;
            boolean intoZ = d.getStepZ() != 0 && bz && d.getStepZ() * uz > 0;
            if (intoX || intoZ) continue;
            // With only one axis blocked, steps along that axis, including backward ones, are
            // allowed only while stuck.
            if (bx && !bz && d.getStepX() != 0 && !stuck) continue;
            if (bz && !bx && d.getStepZ() != 0 && !stuck) continue;
            if (!open(level, pos.relative(d))) continue;
            double dot = d.getStepX() * ux + d.getStepZ() * uz;
            // Perpendicular steps get ±0.001 by id parity, so one entity keeps picking the same
            // side.
            if (dot == 0) dot += ((en.getId() + d.ordinal()) & 1) == 0 ? 0.001 : -0.001; // stable tie-break
            if (dot > bestDot) { bestDot = dot; sx = d.getStepX(); sz = d.getStepZ(); found = true; }
        }
        if (!found) return; // boxed in: leave velocity alone

        // The target lies between SLIDE_MIN_SPEED and MAX_CURRENT, and MAX_CURRENT wins if the
        // minimum is larger.
        double target = Math.min(SWConfig.MAX_CURRENT.get(),
                Math.max(SWConfig.SLIDE_MIN_SPEED.get(), mag * SWConfig.SLIDE_MULTIPLIER.get()));
        Vec3 v = en.getDeltaMovement();
        double nx = v.x, nz = v.z;
        // strip the wall-facing component, then ensure at least the target speed along
        // the chosen direction
        if (bx && nx * ux > 0) nx = 0;
        if (bz && nz * uz > 0) nz = 0;
        double along = nx * sx + nz * sz;
        // Velocity along the chosen direction is only ever raised toward the target, never
        // reduced.
        if (along < target) { nx += (target - along) * sx; nz += (target - along) * sz; }
        if (stuck) {
            double nudge = SWConfig.SLIDE_NUDGE.get();
            nx += nudge * sx; nz += nudge * sz; // extra nudge to break free
            // Resetting the counter means another nudge needs a full stuck period first.
            st.ticks = 0;
        }
        en.setDeltaMovement(nx, v.y, nz);
        en.needsSync = true;
        if (en instanceof ServerPlayer sp) sp.syncVelocity = true;
    }

    // ---- classification + gates -------------------------------------------------------

    private static Kind kind(Entity en) {
        // Spectators and flying players are excluded from both push and damage.
        if (en instanceof Player p) return (p.isSpectator() || p.getAbilities().flying) ? null : Kind.PLAYER;
        if (en instanceof ItemEntity || en instanceof ExperienceOrb) return Kind.ITEM;
        // Vehicles are checked before LivingEntity so that vehicles are never classed as mobs.
        if (en instanceof VehicleEntity) return Kind.VEHICLE;
        if (en instanceof LivingEntity) return Kind.MOB;
        return null;
    }

    private static boolean pushAllowed(Kind k) {
        return switch (k) {
            case PLAYER -> SWConfig.PUSH_PLAYERS.get();
            case MOB -> SWConfig.PUSH_MOBS.get();
            case ITEM -> SWConfig.PUSH_ITEMS.get();
            case VEHICLE -> SWConfig.PUSH_BOATS.get();
        };
    }

    private static boolean damageAllowed(Kind k) {
        return switch (k) {
            case PLAYER -> SWConfig.DAMAGE_PLAYERS.get();
            case MOB -> SWConfig.DAMAGE_MOBS.get();
            // Items and vehicles never take current damage.
            default -> false;
        };
    }
}
