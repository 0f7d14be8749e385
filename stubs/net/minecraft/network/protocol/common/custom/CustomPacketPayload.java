// Stand-in for the game's custom payload: a value sent on a channel named by its type's id.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel of a payload kind. */
    record Type<T extends CustomPacketPayload>(Identifier id) {}
}
