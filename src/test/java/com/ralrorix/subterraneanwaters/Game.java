/*
 * Boots the game once per test JVM and gives tests shared handles, plus helpers to log players in,
 * advance ticks, run commands and put config back to defaults. boot must run before any other
 * helper, since they all read the server and level it stores. The folder path is kept so tests can
 * find the config file the loader writes there.
 */
package com.ralrorix.subterraneanwaters;

import com.ralrorix.subterraneanwaters.config.SWConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The integrated game the tests run the mod in, started the way the stand-in's Main starts it: the
 * loader constructs both entry classes over a game folder, the server starts and players log in.
 * Each test class runs in its own JVM, so each boots the game once.
 */
public final class Game {
    /**
     * A fixed seed keeps generated terrain, and so every cavern position the tests search for, the
     * same on each run.
     */
    public static final long SEED = 20260801L;

    public static Path dir;
    public static MinecraftServer server;
    public static ServerLevel level;

    private Game() {}

    /** Loads the mod over a game folder and starts the server. */
    public static void boot(Path gameDir) {
        dir = gameDir;
        // Loading on the client side constructs both the common and the client entry classes.
        ModLoader.load(gameDir, Dist.CLIENT);
        server = new MinecraftServer(SEED);
        server.start();
        // The overworld is the level that tests generate in and run commands against.
        level = server.overworld();
    }

    /** Boots in a fresh folder under the system temp folder. */
    public static void boot() {
        try {
            boot(Files.createTempDirectory("sw-game"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Logs an operator in at (x, z); a modded one also becomes the local client's player. */
    public static ServerPlayer join(int x, int z, boolean modded) {
        // Permission level 4 makes the player an operator who can use the config commands.
        ServerPlayer p = server.login("Player", x, z, 4, modded);
        if (modded) {
            // The client level is built over the server level's store, so the client sees the same
            // blocks.
            ClientLevel cl = new ClientLevel(level.store());
            Minecraft.getInstance().joinWorld(cl, new LocalPlayer(cl, "Player", p.getX(), p.getY(), p.getZ()));
        }
        return p;
    }

    /** Server then client, n times, as the start's "tick n". */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            // The server ticks first so the client's tick sees what that server tick sent.
            server.tick();
            Minecraft.getInstance().tick();
        }
    }

    /** Runs a command line as the source; returns the rendered text it got back. */
    public static List<String> run(CommandSourceStack source, String line) {
        // The source keeps every message it has received, so only the ones added by this command
        // are returned.
        int before = source.messages.size();
        server.getCommands().performPrefixedCommand(source, line);
        return source.messages.subList(before, source.messages.size()).stream().map(Component::getString).toList();
    }

    /** Every config value back to its default, in memory, once the loader has taken in any save still pending. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void defaults() {
        // Taking in a pending save first keeps it from being applied later, over the defaults set
        // below.
        ConfigTracker.INSTANCE.checkForChanges();
        for (SWConfig.Entry e : SWConfig.entries()) ((ModConfigSpec.ConfigValue) e.value()).set(e.value().getDefault());
        // Derived rules and the compat list are rebuilt from the restored values, rules first.
        com.ralrorix.subterraneanwaters.config.Rules.rebuild();
        com.ralrorix.subterraneanwaters.flow.FlowCompat.refresh();
    }

    /** Fills the box between two corners (inclusive) with a block state, without neighbour updates. */
    public static void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        // Corners must be given low to high on each axis; otherwise that axis's loop runs zero
        // times and nothing is placed.
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) level.setBlock(new BlockPos(x, y, z), state, 2); // 2: clients only, no neighbour event
    }
}
