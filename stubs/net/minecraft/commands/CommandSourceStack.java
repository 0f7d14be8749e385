// Stand-in for the game's command source: a player or the console, with a level, position and operator level.
// Feedback is recorded and printed to standard output as rendered text.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final ServerPlayer player;
    private final int permissionLevel;
    /** Every message sent back, success and failure, in order. */
    public final List<Component> messages = new ArrayList<>();
    public final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(ServerLevel level, Vec3 position, ServerPlayer player, int permissionLevel) {
        this.level = level;
        this.position = position;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel getLevel() { return level; }

    public Vec3 getPosition() { return position; }

    /** Null for the console. */
    public ServerPlayer getPlayer() { return player; }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * broadcastToAdmins is ignored; the game also relays the message to operators when it is set.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component m = message.get();
        messages.add(m);
        System.out.println("[chat] " + m.getString());
    }

    public void sendFailure(Component message) {
        messages.add(message);
        failures.add(message);
        System.out.println("[failure] " + message.getString());
    }
}
