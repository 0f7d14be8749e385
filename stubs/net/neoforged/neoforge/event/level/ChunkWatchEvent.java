// Stand-in for the loader's event of the same name: only the members this mod calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

public abstract class ChunkWatchEvent extends Event {
    private final ServerPlayer player;
    private final ServerLevel level;
    private final LevelChunk chunk;

    protected ChunkWatchEvent(ServerPlayer player, ServerLevel level, LevelChunk chunk) {
        this.player = player;
        this.level = level;
        this.chunk = chunk;
    }

    public ServerPlayer getPlayer() { return player; }

    public ServerLevel getLevel() { return level; }

    public LevelChunk getChunk() { return chunk; }

    public ChunkPos getPos() { return chunk.getPos(); }

    /** Posted when a chunk's data was sent to a player. */
    public static class Sent extends ChunkWatchEvent {
        public Sent(ServerPlayer player, ServerLevel level, LevelChunk chunk) {
            super(player, level, chunk);
        }
    }
}
