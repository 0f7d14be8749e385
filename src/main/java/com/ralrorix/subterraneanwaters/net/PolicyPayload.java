package com.ralrorix.subterraneanwaters.net;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;
import com.ralrorix.subterraneanwaters.config.SWConfig;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client handshake: tells a modded client the two client-side flags (pushing and
 * particles) from the server config. Clients without this channel are never sent it.
 */
public record PolicyPayload(boolean clientPush, boolean clientParticles) implements CustomPacketPayload {

    public static final Type<PolicyPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath(SubterraneanWaters.MOD_ID, "policy"));

    /**
     * Field order here is the wire order, push then particles; changing it changes the protocol
     * for version "1".
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PolicyPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, PolicyPayload::clientPush,
            ByteBufCodecs.BOOL, PolicyPayload::clientParticles,
            PolicyPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(final RegisterPayloadHandlersEvent event) {
        // optional() lets clients without this channel connect; every send is gated on hasChannel
        // so they never receive it.
        event.registrar("1").optional().playToClient(TYPE, CODEC, PolicyPayload::handle);
    }

    private static void handle(PolicyPayload payload, IPayloadContext context) {
        // Each payload overwrites both flags, so only the latest policy counts.
        ClientPolicy.set(payload.clientPush, payload.clientParticles);
    }

    /** Whether this player's client does the pushing itself. */
    public static boolean clientPushes(ServerPlayer p) {
        // False before the config loads, when the flag is off, or for a client without the
        // channel, whatever the config says.
        return SWConfig.SPEC.isLoaded() && SWConfig.CLIENT_PUSH.get()
                && p.connection.hasChannel(TYPE);
    }

    /** Whether this player's client draws the particles itself. */
    public static boolean clientDraws(ServerPlayer p) {
        return SWConfig.SPEC.isLoaded() && SWConfig.CLIENT_PARTICLES.get()
                && p.connection.hasChannel(TYPE);
    }

    /** Tell one player's client the current policy; no-op for clients without the channel. */
    public static void send(final ServerPlayer player) {
        // Before config load nothing is sent, so the client keeps its current values, false by
        // default.
        if (!SWConfig.SPEC.isLoaded() || !player.connection.hasChannel(TYPE)) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new PolicyPayload(
                SWConfig.CLIENT_PUSH.get(), SWConfig.CLIENT_PARTICLES.get()));
    }
}
