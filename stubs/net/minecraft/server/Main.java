// Stand-in for the game's start, the host's part and no more: loads the mod through the loader as an
// integrated game (server plus the local client), creates the overworld from a seed, generates the chunks
// around the spawn, logs in one local operator on a modded client, then reads standard input:
// "/..." runs as that player's command, "tick N" advances N game ticks (server, then client), "quit" stops.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public final class Main {
    private Main() {}

    /** Arguments: [seed] [game directory, default "run"]. */
    public static void main(String[] args) throws IOException {
        long seed = args.length > 0 ? Long.parseLong(args[0]) : 20260801L;
        ModLoader.load(Path.of(args.length > 1 ? args[1] : "run"), Dist.CLIENT);
        MinecraftServer server = new MinecraftServer(seed);
        server.start();
        ServerLevel level = server.overworld();
        for (int cx = -4; cx <= 4; cx++) for (int cz = -4; cz <= 4; cz++) level.getChunk(cx, cz);
        ServerPlayer player = server.login("Player", 0, 0, 4, true);
        Minecraft mc = Minecraft.getInstance();
        ClientLevel clientLevel = new ClientLevel(level.store());
        mc.joinWorld(clientLevel, new LocalPlayer(clientLevel, "Player", player.getX(), player.getY(), player.getZ()));
        System.out.println("Ready: seed " + seed + ", player at " + player.blockPosition()
                + ". Type /subterranean_waters ..., tick N or quit.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("quit")) break;
            if (line.startsWith("/")) {
                // Console commands in the game's dedicated server run as the server itself, but
                // here each one runs as the logged-in player with its operator level.
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            } else if (line.startsWith("tick")) {
                tick(server, mc, line.length() > 4 ? Integer.parseInt(line.substring(4).trim()) : 1);
            } else if (!line.isEmpty()) {
                System.out.println("Unknown input: " + line);
            }
        }
        mc.leaveWorld();
        server.stop();
    }

    /** Runs the ticks, then prints what they did that is otherwise invisible. */
    private static void tick(MinecraftServer server, Minecraft mc, int n) {
        ServerLevel level = server.overworld();
        Map<Entity, Float> health = new HashMap<>();
        for (Entity e : level.getEntities()) if (e instanceof LivingEntity l) health.put(e, l.getHealth());
        int sent = 0;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) sent -= p.sentParticles.size();
        long changes = level.blockChanges;
        int spawned = -mc.particleEngine.created;
        // The game ticks on its own, twenty times a second, but here ticks run only on request,
        // with the server and then the client stepping once per tick.
        for (int i = 0; i < n; i++) {
            server.tick();
            mc.tick();
        }
        for (ServerPlayer p : server.getPlayerList().getPlayers()) sent += p.sentParticles.size();
        spawned += mc.particleEngine.created;
        int hurt = 0;
        for (Map.Entry<Entity, Float> e : health.entrySet()) {
            if (((LivingEntity) e.getKey()).getHealth() < e.getValue()) hurt++;
        }
        System.out.println(n + " ticks: " + sent + " particle packets sent, " + spawned + " client particles spawned, "
                + (level.blockChanges - changes) + " blocks changed, " + hurt + " entities hurt");
    }
}
