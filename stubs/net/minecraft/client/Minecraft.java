// Stand-in for the game's client: the one local client of the integrated game, with its player, level,
// options, pause state and particles. Its tick posts the client tick events around the
// local player's and the particles' tick.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private boolean paused;

    private Minecraft() {}

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public boolean isPaused() {
        return paused;
    }

    /** For the tests: pause or resume the game. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The local player enters a world. */
    public void joinWorld(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
    }

    /** The local player leaves: logout event, then the player, level and its particles are dropped. */
    public void leaveWorld() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        player = null;
        level = null;
        particleEngine.clearParticles();
    }

    /** One client tick; nothing happens outside a world. */
    public void tick() {
        // The game posts both tick events even outside a world; here nothing happens then.
        if (level == null) return;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        // The client moves its own player (and what it rides) by its velocity.
        if (player != null) (player.getVehicle() != null ? player.getVehicle() : player).tick();
        // Runs even while paused, unlike the game, which skips particle ticks then.
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
