// Stand-in for the game's server level: generates chunks on first use, ticks entities, posts the level
// events, records particles sent to players and scheduled ticks. Only what this mod and the host call.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    /** A tick asked for by scheduleTick. */
    public record ScheduledTick(BlockPos pos, Fluid fluid, int delay) {}

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    public final List<ScheduledTick> scheduledTicks = new ArrayList<>();

    public ServerLevel(MinecraftServer server, Store store) {
        super(store, RandomSource.create(store.seed));
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, new ChunkGenerator(getSeaLevel()));
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return store.seed;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Loads the chunk, generating terrain and features on first use. */
    @Override
    public LevelChunk getChunk(int cx, int cz) {
        LevelChunk chunk = loadedChunk(cx, cz);
        if (chunk != null) return chunk;
        chunk = new LevelChunk(this, new ChunkPos(cx, cz));
        chunkSource.getGenerator().fillTerrain(this, chunk);
        store.chunks().put(ChunkPos.pack(cx, cz), chunk);
        chunkSource.getGenerator().applyBiomeDecoration(this, chunk);
        return chunk;
    }

    public int getSectionYFromSectionIndex(int index) {
        return (getMinY() >> 4) + index;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        // This only records the request, whereas the game queues it to run once the delay has
        // passed.
        scheduledTicks.add(new ScheduledTick(pos, fluid, delay));
    }

    @Override
    protected void onNeighborsNotified(BlockPos pos, BlockState state) {
        NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, state));
    }

    public DamageSources damageSources() {
        // A new DamageSources is made on every call, whereas the game's level holds one.
        return new DamageSources(server.damageTypes());
    }

    /** Sends particles to every player in this level; returns how many players were sent them. */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        List<ServerPlayer> players = players();
        for (ServerPlayer p : players) sendParticles(p, type, false, false, x, y, z, count, dx, dy, dz, speed);
        return players.size();
    }

    public boolean sendParticles(ServerPlayer player, ParticleOptions type, boolean force, boolean alwaysShow,
                                 double x, double y, double z, int count,
                                 double dx, double dy, double dz, double speed) {
        // This records the particles for the player whatever force, alwaysShow and distance say,
        // and always returns true, whereas the game skips players that are too far away and
        // returns false for them.
        player.sentParticles.add(new ServerPlayer.SentParticles(type, x, y, z, count, dx, dy, dz, speed));
        return true;
    }

    /** One game tick: time, entities (each posting its tick event first), then the level's post-tick event. */
    public void tick() {
        store.gameTime++;
        for (Entity e : List.copyOf(entities)) {
            if (!entities.contains(e)) continue;
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e));
            e.tick();
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }
}
