// Stand-in for the game's tick rate manager. The stand-in never freezes or steps ticking.
package net.minecraft.world;

public final class TickRateManager {
    public boolean runsNormally() {
        return true;
    }
}
