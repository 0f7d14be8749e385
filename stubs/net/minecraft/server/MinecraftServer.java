// Stand-in for the game's server: loads the data it needs (damage types, tags), creates the overworld,
// posts the server, login, chunk-sent and tick events, and runs queued tasks on its tick.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.Commands;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    /** Chunks around a player, each way, that are sent to it. */
    public static final int VIEW_DISTANCE = 2;

    private final long seed;
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<Identifier, DamageType> damageTypes = new HashMap<>();
    private ServerLevel overworld;

    public MinecraftServer(long seed) {
        this.seed = seed;
    }

    /** Data, tags, commands, the overworld, then the starting event. */
    public void start() {
        for (Map.Entry<Identifier, JsonElement> e : ResourceManager.listJson("data", "damage_type").entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            // Only the message id of each damage type is read here, whereas the game's damage
            // types also carry exhaustion, scaling and effects.
            damageTypes.put(e.getKey(), new DamageType(o.get("message_id").getAsString()));
        }
        TagLoader.load();
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        overworld = new ServerLevel(this, new Level.Store(Level.OVERWORLD, seed, -64, 384));
        ServerLifecycleHooks.setCurrentServer(this);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Map<Identifier, DamageType> damageTypes() {
        return damageTypes;
    }

    /** Queues a task for the server thread; it runs at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One tick: config file changes, queued tasks, the level (entities, then its post-tick), then players. */
    public void tick() {
        ConfigTracker.INSTANCE.checkForChanges();
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        overworld.tick();
        for (ServerPlayer p : playerList.getPlayers()) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
    }

    /** Logs a player in at the surface of (x, z) and sends it the chunks around it. */
    public ServerPlayer login(String name, int x, int z, int opLevel, boolean moddedClient) {
        ServerPlayer p = new ServerPlayer(overworld, name, x + 0.5,
                overworld.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z + 0.5, opLevel, moddedClient);
        overworld.addFreshEntity(p);
        playerList.getPlayers().add(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        // Chunks are sent only at login here, whereas the game sends new ones as the player moves.
        for (int cx = (x >> 4) - VIEW_DISTANCE; cx <= (x >> 4) + VIEW_DISTANCE; cx++) {
            for (int cz = (z >> 4) - VIEW_DISTANCE; cz <= (z >> 4) + VIEW_DISTANCE; cz++) {
                NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Sent(p, overworld, overworld.getChunk(cx, cz)));
            }
        }
        return p;
    }

    public void logout(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        p.level().removeEntity(p);
        playerList.getPlayers().remove(p);
    }

    /** Logs everyone out, unloads the level and posts the stopped event. */
    public void stop() {
        // Nothing is saved here, whereas the game saves players and chunks as it stops.
        for (ServerPlayer p : List.copyOf(playerList.getPlayers())) logout(p);
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(overworld));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
