// Stand-in for the loader's network registry: the registered payload types with their codecs and handlers.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /** One registered payload type. */
    public record Registration<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {}

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> REGISTRATIONS = new ConcurrentHashMap<>();

    private NetworkRegistry() {}

    static void register(Registration<?> registration) {
        if (REGISTRATIONS.putIfAbsent(registration.type(), registration) != null) {
            throw new IllegalStateException("Payload " + registration.type().id() + " is already registered");
        }
    }

    public static boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return REGISTRATIONS.containsKey(type);
    }

    /** The registration of a payload type; null when it has none. */
    public static Registration<?> registration(CustomPacketPayload.Type<?> type) {
        return REGISTRATIONS.get(type);
    }
}
