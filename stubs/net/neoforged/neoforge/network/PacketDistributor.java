// Stand-in for the loader's packet distributor. No sockets: a payload is encoded with its registered codec,
// the bytes are decoded again as the client would and the result is handed to the registered handler, in
// this process (the stand-in's client runs beside the server).
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private static final IPayloadContext CONTEXT = new IPayloadContext() {};

    private PacketDistributor() {}

    /** Sends a payload to one player's client; a client without the payload's channel gets nothing. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (!player.connection.hasChannel(payload.type())) return;
        deliver(player, NetworkRegistry.registration(payload.type()), payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player,
                                                                NetworkRegistry.Registration<T> reg,
                                                                CustomPacketPayload payload) {
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        reg.codec().encode(out, (T) payload);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray());
        T received = reg.codec().decode(in);
        if (in.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + reg.type().id() + " left " + in.readableBytes()
                    + " bytes unread after decoding");
        }
        player.connection.received.add(received);
        // The handler runs at once on the sending thread, unlike the loader, which hands the
        // payload to the client over its connection.
        reg.handler().handle(received, CONTEXT);
    }
}
