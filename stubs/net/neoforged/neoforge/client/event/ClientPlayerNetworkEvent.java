// Stand-in for the loader's client connection events: the one posted when the local player leaves a world.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * Carries no player or connection, unlike NeoForge's LoggingOut.
     */
    public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
