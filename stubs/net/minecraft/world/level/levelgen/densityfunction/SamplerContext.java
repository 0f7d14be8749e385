// Stand-in for the loader's sampler context: the stand-in's noise needs no context, so one constant.
package net.minecraft.world.level.levelgen.densityfunction;

public enum SamplerContext {
    EMPTY_UNCACHED
}
