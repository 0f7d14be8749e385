// Stand-in for the game's FluidState: a fluid with an amount (8 = source or full) and the falling flag. The flow and height are worked out plainly from the neighbouring water.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;

public record FluidState(Fluid fluid, int amount, boolean falling) {

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean isSource() {
        return fluid instanceof FlowingFluid f && f.isSource();
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.isInTag(tag, fluid);
    }

    public boolean hasProperty(BooleanProperty property) {
        return property == FlowingFluid.FALLING && fluid == Fluids.FLOWING_WATER;
    }

    public Boolean getValue(BooleanProperty property) {
        if (!hasProperty(property)) throw new IllegalArgumentException("No property " + property.name());
        return falling;
    }

    public BlockState createLegacyBlock() {
        // Lava also gives a water block here, while the game returns the fluid's own block.
        return isEmpty() ? Blocks.AIR.defaultBlockState() : Blocks.WATER.stateFor(this);
    }

    private float ownHeight() {
        return amount / 9.0f;
    }

    /** 1 under more of the same fluid, else the amount's share of a block. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return !isEmpty() && level.getFluidState(pos.above()).fluidMatches(this) ? 1.0f : ownHeight();
    }

    /** Horizontal unit vector toward lower neighbouring water, or toward an open drop; zero when level. */
    public Vec3 getFlow(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return Vec3.ZERO;
        double x = 0, z = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = pos.relative(d);
            FluidState other = level.getFluidState(n);
            double diff;
            if (other.fluidMatches(this)) {
                diff = ownHeight() - other.ownHeight();
            } else if (other.isEmpty() && !level.getBlockState(n).getBlock().solid()
                    && level.getFluidState(n.below()).fluidMatches(this)) {
                diff = ownHeight(); // the water spills over into the open cell
            } else {
                continue;
            }
            x += d.getStepX() * diff;
            z += d.getStepZ() * diff;
        }
        double len = Math.sqrt(x * x + z * z);
        return len < 1e-9 ? Vec3.ZERO : new Vec3(x / len, 0, z / len);
    }

    /**
     * Any two non-empty fluids match here, so lava counts as the same fluid as water, while the
     * game compares the fluid types.
     */
    private boolean fluidMatches(FluidState other) {
        return !isEmpty() && !other.isEmpty();
    }

    @Override
    public String toString() {
        return isEmpty() ? "[empty]" : isSource() ? "[source]" : "[amount=" + amount + (falling ? ",falling]" : "]");
    }
}
