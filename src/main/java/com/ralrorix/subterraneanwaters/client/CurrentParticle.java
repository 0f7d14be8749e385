package com.ralrorix.subterraneanwaters.client;

import com.ralrorix.subterraneanwaters.config.SWConfig;
import com.ralrorix.subterraneanwaters.flow.FlowField;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.FluidState;

/**
 * A small translucent particle that lies on the water surface and moves along
 * the current. It is deliberately non-physical: velocity eases toward the local
 * {@link FlowField} direction and the particle rides just above the water
 * surface at its footprint.
 */
public class CurrentParticle extends SingleQuadParticle {

    private double targetX;
    private double targetZ;
    private final double baseSpeed;
    private final boolean drift;

    /**
     * xa and za seed both the velocity and the target, so the first tick moves at spawn velocity.
     * Alpha starts at 0 and fade() raises it.
     */
    protected CurrentParticle(ClientLevel level, double x, double y, double z,
                              double xa, double za, TextureAtlasSprite sprite) {
        super(level, x, y, z, sprite);
        this.hasPhysics = false;
        this.gravity = 0.0f;
        this.friction = 1.0f;
        this.setSize(0.02f, 0.02f);
        // Size ranges from half of CLIENT_PARTICLE_SIZE × 0.75 to × 1.25. For example, a size of
        // 0.2 gives 0.075–0.125.
        this.quadSize = (float) (SWConfig.CLIENT_PARTICLE_SIZE.get() * 0.5
                * (0.75 + this.random.nextDouble() * 0.5));
        // Lifetime is 80%–120% of the configured value, with a floor of 5 ticks. For example, 40
        // gives 32–47.
        this.lifetime = Math.max(5, (int) (SWConfig.CLIENT_PARTICLE_LIFETIME.get()
                * (0.8 + this.random.nextDouble() * 0.4)));
        this.targetX = xa;
        this.xd = xa;
        this.targetZ = za;
        this.zd = za;
        this.yd = 0.0;
        this.baseSpeed = SWConfig.CLIENT_PARTICLE_SPEED.get();
        this.drift = SWConfig.CURRENT_SHOW_DRIFT.get();
        this.alpha = 0.0f;
    }

    /** Water block the particle rides on: its own cell, else the cell below. */
    private BlockPos waterAt() {
        // The 0.05 offset puts a particle riding 0.03 above the surface back inside its water
        // cell.
        BlockPos p = BlockPos.containing(this.x, this.y - 0.05, this.z);
        if (FlowField.isWater(this.level.getFluidState(p))) return p;
        BlockPos below = p.below();
        return FlowField.isWater(this.level.getFluidState(below)) ? below : null;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Age is compared before it increments, so the particle lives lifetime + 1 ticks.
        if (this.age++ >= this.lifetime) { this.remove(); return; }

        BlockPos water = waterAt();
        if (water == null) {
            // Left the water: drift on a little, then vanish.
            this.age = Math.max(this.age, this.lifetime - 3);
            this.xd *= 0.5;
            this.zd *= 0.5;
            this.x += this.xd;
            this.z += this.zd;
            fade();
            return;
        }

        // Retargets only every third tick to limit FlowField lookups; easing covers the ticks
        // between.
        if (this.age % 3 == 0) retarget(water);
        // Ease the velocity toward the target so direction changes glide instead of snapping.
        this.xd += (this.targetX - this.xd) * 0.4;
        this.zd += (this.targetZ - this.zd) * 0.4;
        this.x += this.xd;
        this.z += this.zd;

        // Re-clamp to the water surface under the new footprint.
        BlockPos here = BlockPos.containing(this.x, this.y - 0.05, this.z);
        FluidState fs = this.level.getFluidState(here);
        if (!FlowField.isWater(fs)) {
            here = here.below();
            fs = this.level.getFluidState(here);
        } else if (FlowField.isWater(this.level.getFluidState(here.above()))) {
            here = here.above();
            fs = this.level.getFluidState(here);
        }
        if (FlowField.isWater(fs)) {
            // A bob of ±0.008 blocks, with a period of about 12.6 ticks.
            this.y = here.getY() + fs.getHeight(this.level, here) + 0.03
                    + Math.sin(this.age * 0.5) * 0.008;
        }
        // setPos also moves the bounding box to the new coordinates.
        this.setPos(this.x, this.y, this.z);
        fade();
    }

    /** Translucent while alive, fading in at birth and out at death. */
    private void fade() {
        // Fades in over the first 5 ticks and out over the last 10, peaking at 0.95. For example,
        // lifetime 40 at age 35 gives 0.475.
        float in = Math.min(1.0f, this.age / 5.0f);
        float out = Math.min(1.0f, (this.lifetime - this.age) / 10.0f);
        this.alpha = 0.95f * Math.max(0.0f, Math.min(in, out));
    }

    /** Aim along the current; fall back to the drift direction where the current has none. */
    private void retarget(BlockPos water) {
        FlowField.Current cur = FlowField.at(this.level, water, this.drift);
        // With no usable current, the previous target is kept.
        if (cur == null || cur.falling()) return;
        double dx = cur.dirX(), dz = cur.dirZ();
        double speedMul = 1.0 + Math.min(cur.speed(), 2.0);
        if (dx == 0 && dz == 0) {
            double len = Math.sqrt(cur.driftX() * cur.driftX() + cur.driftZ() * cur.driftZ());
            // A zero drift sets the target to zero, so the particle eases to a stop rather than
            // vanishing.
            if (len < 1.0E-6) { dx = 0.0; dz = 0.0; }
            else { dx = cur.driftX() / len; dz = cur.driftZ() / len; speedMul = 1.0; }
        }
        this.targetX = dx * this.baseSpeed * speedMul;
        this.targetZ = dz * this.baseSpeed * speedMul;
    }

    @Override
    protected Layer getLayer() {
        // Translucent, so the alpha set in fade() is honoured.
        return Layer.TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprite;

        public Provider(SpriteSet sprite) {
            this.sprite = sprite;
        }

        @Override
        public Particle createParticle(SimpleParticleType options, ClientLevel level,
                                       double x, double y, double z,
                                       double xAux, double yAux, double zAux,
                                       RandomSource random) {
            // yAux is ignored because vertical motion comes only from the surface clamp. A sprite
            // is picked at random from the set for each particle.
            return new CurrentParticle(level, x, y, z, xAux, zAux, this.sprite.get(random));
        }
    }
}
