// Stand-in for the game's player connection: which payload channels the player's client has, and what
// payloads reached it.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ServerGamePacketListenerImpl {
    private final boolean moddedClient;
    /** Payloads that reached this player's client, as decoded there. */
    public final List<CustomPacketPayload> received = new ArrayList<>();

    public ServerGamePacketListenerImpl(boolean moddedClient) {
        this.moddedClient = moddedClient;
    }

    /** A vanilla client has none of the mod's channels; a modded one has every registered channel. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return moddedClient && NetworkRegistry.isRegistered(type);
    }
}
