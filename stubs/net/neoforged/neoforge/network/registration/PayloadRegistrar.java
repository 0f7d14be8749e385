// Stand-in for the loader's payload registrar: files each payload type with its codec and handler in the
// NetworkRegistry.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    /** A registrar whose channels clients without them may still connect without (every client may here). */
    public PayloadRegistrar optional() {
        // Sets no flag and returns this, unlike the loader's, which returns an optional copy.
        return this;
    }

    /** Registers a payload the server sends to clients. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        NetworkRegistry.register(new NetworkRegistry.Registration<>(type, codec, handler));
        return this;
    }
}
