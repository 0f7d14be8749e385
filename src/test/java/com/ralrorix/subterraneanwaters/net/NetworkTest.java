/*
 * Exercises the mod's networking, settings screen and cleanup in a fixed order, because the last
 * test stops the server. RiverPayload carries a chunk's 16 quart codes to modded clients and
 * PolicyPayload carries the push and particle flags. Vanilla clients receive neither. boot makes
 * only block x 0..15 a river biome, so only chunks at chunk x 0 report rivers. Payloads are read
 * back from each player's connection.received list.
 */
package com.ralrorix.subterraneanwaters.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorix.subterraneanwaters.Game;
import com.ralrorix.subterraneanwaters.SubterraneanWaters;
import com.ralrorix.subterraneanwaters.config.SWConfig;
import com.ralrorix.subterraneanwaters.flow.FlowField;
import com.ralrorix.subterraneanwaters.flow.Rapids;
import com.ralrorix.subterraneanwaters.flow.Redeposit;
import com.ralrorix.subterraneanwaters.flow.RiverFlow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The payloads, the settings screen and the cleanup, through the loaded mod; the server stops last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetworkTest {

    @BeforeAll
    static void boot() {
        Game.boot();
        // Only chunk column x 0 is river, so every river payload must have chunkX 0.
        Game.level.store().biomes = (x, z) -> x >= 0 && x < 16 ? Biomes.RIVER : Biomes.PLAINS;
    }

    private static <T> List<T> got(ServerPlayer p, Class<T> type) {
        // Payloads the player's connection received, keeping only those of the given type.
        return p.connection.received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Only river chunks carry their 16 server angles to a modded client, which stores them and drifts along them. */
    @Test
    @Order(1)
    void riverChunksCarryTheirAnglesToAModdedClient() {
        ServerPlayer p = Game.join(0, 0, true);
        ClientLevel cl = Minecraft.getInstance().level;
        List<RiverPayload> rivers = got(p, RiverPayload.class);
        // Exactly the five river chunks z -2..2 in column 0 around the joined player are sent.
        assertEquals(List.of(-2, -1, 0, 1, 2), rivers.stream().map(RiverPayload::chunkZ).sorted().toList());
        for (RiverPayload r : rivers) {
            assertEquals("minecraft:overworld", r.dimension());
            assertEquals(0, r.chunkX());
            assertEquals(16, r.angles().length);
            for (int i = 0; i < 16; i++) {
                // Picks a point inside quart i: column i & 3 and row i >> 2, offset (1, 2) within
                // the quart, so shifting right by 2 gives back that quart.
                int x = (i & 3) * 4 + 1, z = r.chunkZ() * 16 + (i >> 2) * 4 + 2;
                assertNotEquals(RiverFlow.UNKNOWN, r.angles()[i] & 0xFF);
                assertEquals(RiverFlow.serverQuart(Game.level, x >> 2, z >> 2), r.angles()[i] & 0xFF);
                // After the transfer, the client's angle matches the server's at every sample
                // point.
                assertEquals(RiverFlow.angle(Game.level, x, z), RiverFlow.angle(cl, x, z));
            }
        }
        Game.fill(2, 150, 2, 8, 150, 8, Blocks.STONE.defaultBlockState());
        Game.fill(2, 151, 2, 8, 151, 8, Blocks.WATER.defaultBlockState());
        FlowField.Current c = FlowField.at(cl, new BlockPos(5, 151, 5), true);
        assertTrue(Math.hypot(c.driftX(), c.driftZ()) > 0);
        // The drift direction of still water in the pool equals the river angle, modulo a full
        // turn.
        assertEquals(0, Math.IEEEremainder(RiverFlow.angle(cl, 5, 5) - Math.atan2(c.driftZ(), c.driftX()), Math.PI * 2), 1e-9);
        assertTrue(Game.join(0, 0, false).connection.received.isEmpty(), "vanilla client");
    }

    /** The policy at login, and again to modded clients only when the TOML is edited. */
    @Test
    @Order(2)
    void policyAtLoginAndOnConfigReload() throws Exception {
        ServerPlayer p = Game.join(40, 40, true), v = Game.join(40, 40, false);
        // At login the modded player receives the policy (push true, particles true).
        assertEquals(List.of(new PolicyPayload(true, true)), got(p, PolicyPayload.class));
        assertTrue(ClientPolicy.push() && ClientPolicy.particles());
        Path toml = Game.dir.resolve("config").resolve(SubterraneanWaters.CONFIG_FILE);
        // Editing the TOML on disk and ticking once reloads the config, and the new policy goes
        // only to the modded player.
        Files.writeString(toml, Files.readString(toml).replace("clientSidePush = true", "clientSidePush = false"));
        Game.tick(1);
        assertEquals(List.of(new PolicyPayload(true, true), new PolicyPayload(false, true)), got(p, PolicyPayload.class));
        assertFalse(ClientPolicy.push());
        assertTrue(ClientPolicy.particles());
        assertTrue(v.connection.received.isEmpty(), "vanilla client");
    }

    /** The factory the client entry registers builds the mod's configuration screen with its values, each
     *  value and section labelled from the language table. */
    @Test
    @Order(3)
    void settingsScreenListsTheModsValues() {
        ModContainer mod = ModLoader.getContainer(SubterraneanWaters.MOD_ID);
        Screen parent = new Screen();
        ConfigurationScreen s = assertInstanceOf(ConfigurationScreen.class,
                mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, parent));
        assertSame(mod, s.getContainer());
        assertSame(parent, s.getParent());
        // Sections are the distinct first segments of the entry paths. The screen shows one line
        // per entry plus one heading per section.
        long sections = SWConfig.entries().stream().map(e -> e.path().split("\\.")[0]).distinct().count();
        assertEquals(SWConfig.entries().size() + sections, s.lines().size());
        assertTrue(s.lines().containsAll(List.of("General", "Chance generate = 75", "Client particles enabled = true")),
                s.lines().toString());
        // No line keeps a raw translation key, so every label resolved through the language table.
        assertTrue(s.lines().stream().noneMatch(l -> l.startsWith("subterraneanwaters.")), s.lines().toString());
    }

    /** Leaving resets policy and client rivers; stop clears the server river cache; unload drops both queues. */
    @Test
    @Order(4)
    void leaveStopAndUnloadCleanUp() {
        Game.join(0, 0, true);
        ClientLevel cl = Minecraft.getInstance().level;
        assertTrue(ClientPolicy.particles());
        assertFalse(Double.isNaN(RiverFlow.angle(cl, 8, 8)));
        // Leaving the world clears the policy and the stored client rivers.
        Minecraft.getInstance().leaveWorld();
        assertFalse(ClientPolicy.push() || ClientPolicy.particles());
        assertTrue(Double.isNaN(RiverFlow.angle(cl, 8, 8)));

        double before = RiverFlow.angle(Game.level, 8, 8);
        // Changing weirdness without a stop leaves the cached server angle in place.
        Game.level.store().weirdness = (x, y, z) -> Math.sin((x - 0.5 * z) / 384.0);
        assertEquals(before, RiverFlow.angle(Game.level, 8, 8), "cached until stop");
        BlockPos pos = new BlockPos(3, 160, 3);
        // The flag-3 placement queues one Rapids check, and one redeposit is scheduled directly.
        Game.level.setBlock(pos, Fluids.FLOWING_WATER.getFlowing(5, false).createLegacyBlock(), 3);
        Redeposit.schedule(Game.level, pos, 1, 0, Blocks.GRAVEL.defaultBlockState());
        assertEquals(1, Rapids.queued(Game.level));
        assertEquals(1, Redeposit.queued(Game.level));
        // Stopping the server empties both queues and the river cache, so the recomputed angle
        // differs from the old one by more than 0.5.
        Game.server.stop();
        assertEquals(0, Rapids.queued(Game.level));
        assertEquals(0, Redeposit.queued(Game.level));
        assertNotEquals(before, RiverFlow.angle(Game.level, 8, 8), 0.5);
    }
}
