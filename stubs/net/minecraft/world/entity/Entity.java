// Stand-in for the game's Entity: position, velocity, id, tick count, UUID, width, vehicle and passengers.
// The server tick moves it by its velocity (no gravity, no collision). Only what this mod and the host call.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final int id = IDS.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    protected float width = 0.6f;
    protected float eyeHeight = 0.5f;
    public int tickCount;
    /** Set when the velocity changed outside the usual movement, so it is sent to clients. */
    public boolean needsSync;

    public Entity(Level level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
    }

    public Level level() { return level; }

    protected void setLevel(Level level) { this.level = level; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public double getEyeY() { return y + eyeHeight; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Unit vector the entity looks along (yaw 0 looks toward +z). */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored here, whereas the game interpolates from the previous tick's
        // rotation.
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public void push(double x, double y, double z) {
        deltaMovement = deltaMovement.add(x, y, z);
    }

    public float getBbWidth() { return width; }

    public boolean isInWater() {
        // This reads the fluid at the feet block at call time, whereas the game uses a flag set
        // during the tick from the bounding box.
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public boolean isPassenger() { return vehicle != null; }

    public Entity getVehicle() { return vehicle; }

    public void startRiding(Entity mount) {
        // There is no check, and no dismount from a previous vehicle, whereas the game dismounts
        // first and may refuse.
        vehicle = mount;
        mount.passengers.add(this);
    }

    /** The first passenger that is a player steers. */
    public Entity getControllingPassenger() {
        return passengers.isEmpty() || !(passengers.get(0) instanceof Player p) ? null : p;
    }

    /** True on the client for the local player and for what it steers. */
    public boolean isLocalInstanceAuthoritative() {
        return this instanceof LocalPlayer || getControllingPassenger() instanceof LocalPlayer;
    }

    /** One tick: move by the velocity; a passenger rides along with its vehicle. */
    public void tick() {
        tickCount++;
        // A passenger takes its vehicle's exact position, with no seat offset such as the game
        // adds.
        if (vehicle != null) setPos(vehicle.x, vehicle.y, vehicle.z);
        else setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
    }
}
