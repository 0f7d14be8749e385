// Stand-in for the game's client level: reads the chunk store it shares with the server level of its
// dimension (the client never generates), and adds particles through the particle engine.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    private final TickRateManager tickRateManager = new TickRateManager();

    public ClientLevel(Store store) {
        super(store, RandomSource.create(store.seed));
    }

    /** Only chunks already in the store; null for the rest. */
    @Override
    public LevelChunk getChunk(int cx, int cz) {
        // Null for chunks not loaded, where the game's client returns an empty chunk.
        return loadedChunk(cx, cz);
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        // Skips the game's distance and particle-setting checks.
        Minecraft.getInstance().particleEngine.createParticle(options, this, x, y, z, xd, yd, zd);
    }
}
