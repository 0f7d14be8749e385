// Stand-in for the game's client particle: position, velocity, age and lifetime, removal. No physics and
// no drawing; the flags and factors a particle sets are kept for it to read.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random;
    protected double x, y, z;
    protected double xo, yo, zo;
    protected double xd, yd, zd;
    protected int age, lifetime;
    protected boolean hasPhysics = true;
    protected float gravity;
    protected float friction = 0.98f;
    protected float alpha = 1.0f;
    protected float bbWidth = 0.6f;
    protected float bbHeight = 1.8f;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.random = RandomSource.create(level.getRandom().nextLong());
        // The game's constructor also sets a 0.2 size and a random lifetime; here the lifetime
        // stays 0.
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    protected void setSize(float width, float height) {
        this.bbWidth = width;
        this.bbHeight = height;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    /** Default tick: age until the lifetime is reached, moving by the velocity. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // Gravity, friction and collisions are not applied, unlike the game's tick; those fields
        // are only stored.
        setPos(x + xd, y + yd, z + zd);
    }
}
