// Stand-in for the game's server player: operator level, teleport, action-bar text (recorded and printed),
// particles it was sent (recorded), and its connection. Only what this mod and the host call.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Particles this player was sent. */
    public record SentParticles(ParticleOptions type, double x, double y, double z, int count,
                                double dx, double dy, double dz, double speed) {}

    public final ServerGamePacketListenerImpl connection;
    /** Set when the velocity must be sent to the player's client. */
    public boolean syncVelocity;
    private final int opLevel;
    public final List<Component> overlayMessages = new ArrayList<>();
    public final List<SentParticles> sentParticles = new ArrayList<>();

    /** moddedClient: whether the player's client has this mod's network channels. */
    public ServerPlayer(ServerLevel level, String name, double x, double y, double z, int opLevel, boolean moddedClient) {
        super(level, name, x, y, z);
        this.opLevel = opLevel;
        this.connection = new ServerGamePacketListenerImpl(moddedClient);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public PermissionSet permissions() {
        return p -> p.level() <= opLevel;
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
        System.out.println("[action bar] " + message.getString());
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives,
                              float yRot, float xRot, boolean resetCamera) {
        // Relatives and resetCamera are ignored and true is always returned, whereas the game
        // treats the coordinates named in relatives as offsets.
        if (level != level()) {
            level().removeEntity(this);
            setLevel(level);
            level.addFreshEntity(this);
        }
        setPos(x, y, z);
        setRot(yRot, xRot);
        return true;
    }

    /** A command source for this player, at its position and operator level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level(), position(), this, opLevel);
    }
}
