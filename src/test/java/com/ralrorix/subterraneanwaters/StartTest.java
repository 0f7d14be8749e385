/*
 * Boots the game once and checks what start-up leaves behind, and that a hand edit of the config
 * file takes effect. The first test reads the registries, network registration, the written TOML
 * and one command reply. The second logs a modded player in, rewrites three keys in the file on
 * disk and ticks once. It then checks the config values, derived rules, compat list and the policy
 * sent to that player.
 */
package com.ralrorix.subterraneanwaters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;
import com.ralrorix.subterraneanwaters.flow.FlowCompat;
import com.ralrorix.subterraneanwaters.net.PolicyPayload;
import com.ralrorix.subterraneanwaters.net.RiverPayload;
import com.ralrorix.subterraneanwaters.world.CascadeFeature;
import com.ralrorix.subterraneanwaters.world.CavernFeature;
import com.ralrorix.subterraneanwaters.world.ModParticles;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Start and config reload. */
class StartTest {

    private static Path toml;

    @BeforeAll
    static void boot() {
        Game.boot();
        // The config file that the loader writes under the game folder's config directory.
        toml = Game.dir.resolve("config").resolve(SubterraneanWaters.CONFIG_FILE);
    }

    private static CommentedConfig read() throws Exception {
        // Parsed from disk on each call, so it reflects whatever has been saved since.
        return TomlFormat.instance().createParser().parse(Files.readString(toml));
    }

    /** Registries, payloads, config file with defaults and comments, and the command listener. */
    @Test
    void startRegistersEverythingAndWritesDefaults() throws Exception {
        // assertSame requires the registry to hold the very codec object that the mod exposes.
        assertSame(CavernFeature.CODEC, BuiltInRegistries.FEATURE_TYPE
                .getOptional(Identifier.parse("subterraneanwaters:caverns")).orElseThrow());
        assertSame(CascadeFeature.CODEC, BuiltInRegistries.FEATURE_TYPE
                .getOptional(Identifier.parse("subterraneanwaters:cascades")).orElseThrow());
        assertSame(ModParticles.CURRENT.get(), BuiltInRegistries.PARTICLE_TYPE
                .getOptional(Identifier.parse("subterraneanwaters:current")).orElseThrow());
        assertTrue(NetworkRegistry.isRegistered(PolicyPayload.TYPE));
        assertTrue(NetworkRegistry.isRegistered(RiverPayload.TYPE));
        assertTrue(SWConfig.SPEC.isLoaded());

        CommentedConfig file = read();
        // The default written to disk must match the in-memory default.
        assertEquals(75, file.<Integer>get("General.chanceGenerate"));
        assertEquals(SWConfig.DEF_EROSION, file.get("erosion.erosionRules"));
        // The generated comment carries both the default and the allowed range.
        assertTrue(file.getComment("General.chanceGenerate").contains("Default: 75."));
        assertTrue(file.getComment("General.chanceGenerate").contains("Range: 0 ~ 100"));

        CommandSourceStack console = new CommandSourceStack(Game.level, Vec3.ZERO, null, 4);
        assertEquals(List.of("General.chanceGenerate = 75"),
                Game.run(console, "/subterranean_waters chanceGenerate"));
    }

    /** An edited file reaches onConfig on the next tick: rules, compat and the re-sent policy. */
    @Test
    void editedFileReloadsRulesCompatAndPolicy() throws Exception {
        ServerPlayer p = Game.join(0, 0, true);
        // A modded client receives the policy once, on login.
        assertEquals(List.of(new PolicyPayload(true, true)), p.connection.received);
        // Stone is replaceable under the default list.
        assertTrue(Rules.replaceable().test(Blocks.STONE.defaultBlockState()));

        String text = Files.readString(toml);
        // The list pattern matches from "[" up to the first "]", so the whole default list is
        // replaced by gravel alone. The extra-id edit uses the mod's own name in mixed case.
        String edited = text.replaceFirst("clientParticlesEnabled = true", "clientParticlesEnabled = false")
                .replaceFirst("replaceableBlocks = \\[[^]]*]", "replaceableBlocks = [\"minecraft:gravel\"]")
                .replaceFirst("extraFlowModIds = \\[]", "extraFlowModIds = [\"SubterraneanWaters\"]");
        // Fails early if none of the patterns matched the file as written.
        assertFalse(edited.equals(text));
        Files.writeString(toml, edited);
        // One tick is enough for the file change to be noticed and applied.
        Game.tick(1);

        assertFalse(SWConfig.CLIENT_PARTICLES.get());
        assertFalse(Rules.replaceable().test(Blocks.STONE.defaultBlockState()));
        assertTrue(Rules.replaceable().test(Blocks.GRAVEL.defaultBlockState()));
        // The id comes back lowercased, and the mod's own id counts once it is listed.
        assertEquals(List.of("subterraneanwaters"), FlowCompat.present());
        // The second payload reflects particles being turned off; the first is the one sent at
        // login.
        assertEquals(List.of(new PolicyPayload(true, true), new PolicyPayload(true, false)), p.connection.received);
    }
}
