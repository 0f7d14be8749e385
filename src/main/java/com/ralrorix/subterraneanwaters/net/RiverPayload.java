package com.ralrorix.subterraneanwaters.net;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;
import com.ralrorix.subterraneanwaters.flow.FlowCompat;
import com.ralrorix.subterraneanwaters.flow.RiverFlow;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client: one chunk's river flow angles, pushed to a player as the chunk is sent to them.
 * The dimension is carried as an id string for a simple stream codec.
 */
public record RiverPayload(String dimension, int chunkX, int chunkZ, byte[] angles)
        implements CustomPacketPayload {

    public static final Type<RiverPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath(SubterraneanWaters.MOD_ID, "river"));

    /**
     * Wire order is dimension id, chunk X, chunk Z, then the length-prefixed angle bytes; the
     * client decodes in exactly this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RiverPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, RiverPayload::dimension,
            ByteBufCodecs.VAR_INT, RiverPayload::chunkX,
            ByteBufCodecs.VAR_INT, RiverPayload::chunkZ,
            ByteBufCodecs.BYTE_ARRAY, RiverPayload::angles,
            RiverPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(final RegisterPayloadHandlersEvent event) {
        // .optional(): clients without the mod can still connect.
        event.registrar("1").optional().playToClient(TYPE, CODEC, RiverPayload::handle);
    }

    private static void handle(RiverPayload p, IPayloadContext context) {
        // The dimension is passed as the id string, so the client must key stored angles by that
        // same string form.
        RiverFlow.putClient(p.dimension, p.chunkX, p.chunkZ, p.angles);
    }

    /** Send one chunk's rivers to a player as their view loads it. Skips players without the channel. */
    public static void onChunkSent(final ChunkWatchEvent.Sent e) {
        // The cheap config and dimension checks run first, so the angles are only computed for
        // chunks that will actually be sent.
        if (!SWConfig.SPEC.isLoaded() || !SWConfig.RIVER_ALIGNED.get() || !SWConfig.FLOW_SURFACE.get()) return;
        if (!FlowCompat.flowActive() || !Rules.flowDim(e.getLevel())) return;
        if (!e.getPlayer().connection.hasChannel(TYPE)) return; // client without our channel
        byte[] angles = RiverFlow.chunkAngles(e.getLevel(), e.getChunk());
        // A null result means this chunk has nothing to send; no empty payload goes out.
        if (angles == null) return;
        // Chunk coordinates, not block coordinates, as the handler stores them per chunk.
        PacketDistributor.sendToPlayer(e.getPlayer(), new RiverPayload(
                e.getLevel().dimension().identifier().toString(),
                e.getPos().x(), e.getPos().z(), angles));
    }
}
