/*
 * Exercises the admin command tree as an operator player, and also from console and guest sources.
 * Each check covers the reply text, the saved TOML, derived Rules and the effects in play. One
 * non-modded player is logged in for the whole class and reset before each test: config defaults,
 * HUD on, survival mode and no stored action-bar text. carved finds test positions by scanning
 * generated chunks against the probe's field, so results are tied to the fixed seed. The locator
 * test compares command output with direct CavernProbe calls, so the two must stay in step.
 */
package com.ralrorix.subterraneanwaters.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.brigadier.suggestion.Suggestion;
import com.ralrorix.subterraneanwaters.Game;
import com.ralrorix.subterraneanwaters.net.ClientPolicy;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;
import com.ralrorix.subterraneanwaters.world.CavernProbe;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /subterranean_waters: config commands, locator commands, the HUD strip and their failures. */
class CommandsTest {
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void boot() {
        Game.boot();
        level = Game.level;
        // Not modded, so no client is attached until the config test joins a modded one.
        player = Game.join(0, 0, false);
    }

    @BeforeEach
    void reset() {
        Game.defaults();
        // Tests switch the player's HUD off, so it is turned back on here after defaults.
        sw("hud on");
        player.gameMode = GameType.SURVIVAL;
        player.overlayMessages.clear();
    }

    /** Runs "/subterranean_waters rest" as the player where it stands. */
    private static List<String> sw(String rest) {
        // trim turns sw("") into the bare command, which answers with the usage line.
        return Game.run(player.createCommandSourceStack(), ("/subterranean_waters " + rest).trim());
    }

    private static List<String> suggest(CommandSourceStack source, String line) {
        var dispatcher = Game.server.getCommands().getDispatcher();
        // join waits for the completion future; only the suggestion texts are kept.
        return dispatcher.getCompletionSuggestions(dispatcher.parse(line, source)).join()
                .getList().stream().map(Suggestion::getText).toList();
    }

    private static Config toml() throws Exception {
        return TomlFormat.instance().createParser().parse(
                Files.readString(Game.dir.resolve("config/subterraneanwaters-common.toml")));
    }

    private static void moveTo(BlockPos p) {
        // Adding 0.5 stands the player in the middle of the block; the empty set makes all
        // coordinates absolute.
        player.teleportTo(level, p.getX() + 0.5, p.getY(), p.getZ() + 0.5, Set.of(), 0, 0, true);
    }

    /** A generated cell in y lo..hi that the field carves and that holds {@code block} with air above. */
    private static BlockPos carved(Block block, int lo, int hi) {
        // The scan has no upper bound. It moves east one chunk at a time from chunk 500 in chunk
        // row 12 (z 192..207) until a match turns up.
        for (int cx = 500; ; cx++) {
            CavernProbe.Field f = CavernProbe.field(level, cx, 12, false);
            // Generating the chunk makes the block states real; the field alone only says where
            // carving should happen.
            level.getChunk(cx, 12);
            for (int x = cx << 4; x < (cx << 4) + 16; x++)
                for (int z = 192; z < 208; z++)
                    for (int y = lo; y <= hi; y++) {
                        BlockPos p = new BlockPos(x, y, z);
                        // All three must hold: the field carves the cell, the cell holds the
                        // block, and the cell above is air, so a player can stand there.
                        if (f.carved(x, y, z) && level.getBlockState(p).is(block)
                                && level.getBlockState(p.above()).isAir())
                            return p;
                    }
        }
    }

    /** Usage, list, status, a value shown, set, saved to the TOML and applied to Rules; list edits; tab
     *  completion of keys, enum and bool values, list items and subcommands; the save reaches modded clients. */
    @Test
    void configCommandsShowSetSaveAndComplete() throws Exception {
        assertEquals(List.of("Usage: /subterranean_waters <list | status | here | locate [radius] | goto <x> <y> <z>"
                + " | hud [on|off] | <setting> [value]>"), sw(""));
        List<String> all = sw("list");
        // One line per config entry.
        assertEquals(SWConfig.entries().size(), all.size());
        assertTrue(all.contains("General.chanceGenerate = 75") && all.contains("rapids.dropMode = drop"));
        assertEquals(List.of("Flow mods loaded: -. Active here: flow true, rapids true, erosion true. Queued: 0 rapids,"
                + " 0 redeposit"), sw("status"));
        assertEquals(List.of("General.chanceGenerate = 75"), sw("chanceGenerate"));
        assertEquals(List.of("General.chanceGenerate set to 40 and saved to subterraneanwaters-common.toml"),
                sw("chanceGenerate 40"));
        assertEquals(List.of("rapids.dropMode set to destroy and saved to subterraneanwaters-common.toml"),
                sw("dropMode DESTROY"));
        assertEquals(40, SWConfig.CHANCE_GENERATE.get());
        assertEquals(40, toml().<Number>get("General.chanceGenerate").intValue());
        assertEquals("destroy", toml().get("rapids.dropMode"));

        // The set form takes a comma-separated list whose entries may be quoted.
        sw("dimensions set minecraft:the_nether, \"minecraft:the_end\"");
        // With the overworld missing from the list, generation is off in this level.
        assertFalse(Rules.genDim(level));
        assertEquals(List.of("Generation.dimensions set to [minecraft:the_nether, minecraft:the_end, minecraft:overworld]"
                + " and saved to subterraneanwaters-common.toml"), sw("dimensions add minecraft:overworld"));
        assertTrue(Rules.genDim(level));
        sw("dimensions del minecraft:the_nether");
        assertEquals(List.of("Generation.dimensions = [minecraft:the_end, minecraft:overworld]"), sw("dimensions list"));
        assertEquals(List.of("minecraft:the_end", "minecraft:overworld"), toml().get("Generation.dimensions"));
        sw("dimensions reset");
        // reset writes the default list back to the file.
        assertEquals(List.of("minecraft:overworld"), toml().get("Generation.dimensions"));

        Game.join(0, 0, true);
        // Joining a modded client delivers the policy, so push starts on.
        assertTrue(ClientPolicy.push());
        sw("clientSidePush false");
        // The save is only applied on the next tick, which then sends the new policy.
        Game.tick(1);
        assertFalse(ClientPolicy.push(), "the save reloads and re-sends the policy");

        CommandSourceStack src = player.createCommandSourceStack();
        // Suggestions are filtered by the typed prefix and listed alphabetically.
        assertEquals(List.of("dropMode"), suggest(src, "subterranean_waters dropM"));
        assertEquals(List.of("destroy", "drop"), suggest(src, "subterranean_waters dropMode "));
        assertEquals(List.of("false"), suggest(src, "subterranean_waters pushPlayers f"));
        assertEquals(List.of("add", "del", "list", "reset", "set"), suggest(src, "subterranean_waters dimensions "));
        // Removal suggests only entries already in the list, here the default tag.
        assertEquals(List.of("#minecraft:is_river"), suggest(src, "subterranean_waters excludeBiomes del #minecraft:is_r"));
        assertEquals(List.of("off", "on"), suggest(src, "subterranean_waters hud "));
    }

    /** Failures: duplicate, missing, too long, bad enum/bool/int, brigadier bounds, console for player-only
     *  commands, non-operators, HUD disabled and zone disabled; nothing is changed by them. */
    @Test
    void badInputIsAnsweredWithTheFailure() throws Exception {
        // One character over the 256 limit.
        String tooLong = "a".repeat(257);
        Object saved = toml().get("General.chanceGenerate");
        CommandSourceStack src = player.createCommandSourceStack();
        List<String> lines = new ArrayList<>();
        // All commands share one source, so their replies are collected in order.
        for (String rest : List.of("excludeBiomes add #minecraft:is_ocean", "excludeBiomes del minecraft:desert",
                "excludeBiomes add " + tooLong, "excludeBiomes set b, " + tooLong, "dropMode sideways",
                "pushPlayers maybe", "chanceGenerate 101", "chanceGenerate 1.5"))
            lines.addAll(Game.run(src, "/subterranean_waters " + rest));
        assertEquals(List.of("#minecraft:is_ocean is already in excludeBiomes", "minecraft:desert is not in excludeBiomes",
                "Invalid value for excludeBiomes: empty or longer than 256 characters",
                "Invalid value for excludeBiomes: entry too long",
                "Invalid value for dropMode: expected one of [drop, destroy]",
                "Invalid value for pushPlayers: expected true or false",
                "Invalid value for chanceGenerate: must be between 0 and 100",
                "Invalid value for chanceGenerate: expected a whole number"), lines);
        // Every reply was sent as a failure.
        assertEquals(src.messages, src.failures);
        assertEquals(SWConfig.DEF_EXCLUDE, SWConfig.EXCLUDE_BIOMES.get());
        // Neither memory nor the file was changed by the rejected commands.
        assertEquals(saved, toml().<Object>get("General.chanceGenerate"));
        // Brigadier enforces the radius argument's lower bound of 16 before the command runs.
        assertTrue(sw("locate 8").getFirst().startsWith("Integer must not be less than 16, found 8"));

        CommandSourceStack console = new CommandSourceStack(level, Vec3.ZERO, null, 4);
        // goto and hud need a player, and the console source has none.
        assertEquals(List.of("Only a player can use this command"), Game.run(console, "/subterranean_waters goto 0 90 0"));
        assertEquals(List.of("Only a player can use this command"), Game.run(console, "/subterranean_waters hud off"));
        CommandSourceStack guest = new CommandSourceStack(level, Vec3.ZERO, null, 0);
        // At permission 0 the command is not visible, so brigadier reports an unknown command and
        // nothing is set.
        assertTrue(Game.run(guest, "/subterranean_waters chanceGenerate 5").getFirst().startsWith("Unknown command"));
        assertEquals(75, SWConfig.CHANCE_GENERATE.get());
        assertEquals(List.of(), suggest(guest, "subt"));
        // Guests get no suggestions, while the operator console does.
        assertEquals(List.of("subterranean_waters"), suggest(console, "subt"));

        sw("hudEnabled false");
        // With hudEnabled false, turning the strip on is refused.
        assertEquals(List.of("The cavern indicator is turned off in the config"), sw("hud on"));
        sw("dimensions set minecraft:the_nether");
        // Both locator commands refuse when generation is off for the dimension.
        assertEquals(List.of("Cavern generation is off in this dimension"), sw("here"));
        assertEquals(List.of("Cavern generation is off in this dimension"), sw("locate"));
        sw("dimensions reset");
        // A generation chance of 0 also counts as off for here.
        sw("chanceGenerate 0");
        assertEquals(List.of("Cavern generation is off in this dimension"), sw("here"));
    }

    /** Here (zone state, column span, nearest cavern), locate (hits with teleport links, radius clamp, capped
     *  and none notices), goto (best floor by vertical then half horizontal offset, never lava; none), hud toggle. */
    @Test
    void locatorCommandsReportZonesHitsAndTeleport() {
        // An open carved cell between y 20 and 50 in generated terrain.
        BlockPos p = carved(Blocks.AIR, 20, 50);
        moveTo(p);
        CavernProbe.Field f = CavernProbe.fieldAt(level, p.getX(), p.getZ());
        CavernProbe.Column col = CavernProbe.column(f, p.getX(), p.getZ());
        // The nearest hit comes from a direct search of radius 64 around the player's chunk, used
        // to check the reply.
        CavernProbe.Hit near = CavernProbe.locate(level, p.getX() >> 4, p.getZ() >> 4, 64, 1, null).getFirst();
        // The water level is fixed at 13 in this expectation.
        assertEquals(List.of("At " + p.getX() + " " + p.getY() + " " + p.getZ() + ": cavern zone, open air",
                "Cavern column here: Y " + col.minY() + " to " + col.maxY() + ", water level Y 13",
                "Nearest cavern: " + (int) near.distance() + " blocks away at " + near.x() + " " + near.y() + " "
                        + near.z() + " [Teleport]"), sw("here"));
        // Y 200 lies above the cavern band, so the position is outside any zone.
        moveTo(new BlockPos(p.getX(), 200, p.getZ()));
        assertEquals("At " + p.getX() + " 200 " + p.getZ() + ": not in a cavern zone", sw("here").getFirst());
        moveTo(p);

        // locate fills scanned[0] with the number of chunks it examined.
        int[] scanned = new int[2];
        // Radius 160 is what the command uses when no radius is given.
        List<CavernProbe.Hit> hits = CavernProbe.locate(level, p.getX() >> 4, p.getZ() >> 4, 160, 8, scanned);
        CommandSourceStack src = player.createCommandSourceStack();
        List<String> out = Game.run(src, "/subterranean_waters locate");
        assertEquals("Caverns within 160 blocks: " + hits.size() + " found (" + scanned[0] + " chunks examined)",
                out.getFirst());
        CavernProbe.Hit h = hits.getLast();
        assertEquals(hits.size() + ". " + (int) h.distance() + " blocks away, about " + h.volume() + " blocks of cavern, "
                + h.water() + " under water, at " + h.x() + " " + h.y() + " " + h.z() + " [Teleport]", out.getLast());
        // Sibling 1 of the last line is the [Teleport] link, which runs goto for that hit.
        Component link = src.messages.getLast().getSiblings().get(1);
        String cmd = "/subterranean_waters goto " + h.x() + " " + h.y() + " " + h.z();
        assertEquals(new ClickEvent.RunCommand(cmd), link.getStyle().getClickEvent());
        List<String> went = Game.run(src, cmd);
        BlockPos at = player.blockPosition();
        assertEquals(List.of("Teleported to " + at.getX() + " " + at.getY() + " " + at.getZ()), went);
        // The landing cell and the one above it are air, and the block below has a sturdy top face
        // or holds fluid.
        assertTrue(level.getBlockState(at).isAir() && level.getBlockState(at.above()).isAir()
                && (level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)
                || !level.getFluidState(at.below()).isEmpty()), at::toString);
        // goto may move the player up to 6 blocks sideways and 40 up or down from the hit.
        assertTrue(Math.abs(at.getX() - h.x()) <= 6 && Math.abs(at.getZ() - h.z()) <= 6
                && Math.abs(at.getY() - h.y()) <= 40);

        moveTo(p);
        out = sw("locate 4096");
        // 4096 is cut to 512, and the search stops at 900 chunks, which is reported before the
        // summary.
        assertTrue(out.get(0).equals("Search stopped at the chunk limit after 900 chunks")
                && out.get(1).startsWith("Caverns within 512 blocks: "), out::toString);
        sw("locateMinVolume 10000000");
        // A minimum volume no cavern reaches leaves nothing to report; 377 chunks are examined at
        // radius 160.
        assertEquals(List.of("No caverns found within 160 blocks (377 chunks examined)"), sw("locate"));

        // Worked case for goto 8008 160 8. Standing on the stone at y 154 puts the player at y
        // 155, 5 below the target, with no sideways move. Standing on the stone at 8012, 159 puts
        // the player at y 160, with no vertical offset and 4 blocks sideways, counted at half as
        // 2. The lava at 8008, 159 is skipped as a floor. 2 beats 5, so the player lands at 8012
        // 160 8.
        Game.fill(8008, 154, 8, 8008, 154, 8, Blocks.STONE.defaultBlockState());
        Game.fill(8012, 159, 8, 8012, 159, 8, Blocks.STONE.defaultBlockState());
        Game.fill(8008, 159, 8, 8008, 159, 8, Blocks.LAVA.defaultBlockState()); // lava is no floor
        assertEquals(List.of("Teleported to 8012 160 8"), sw("goto 8008 160 8"));
        assertEquals(List.of(8012.5, 160.0, 8.5), List.of(player.getX(), player.getY(), player.getZ()));
        // At y 250 there is no floor within reach, so goto refuses.
        assertEquals(List.of("No open space to stand in near 8008 250 8"), sw("goto 8008 250 8"));

        // A bare hud toggles the strip: it is on after the reset, so it goes off and then on.
        // Explicit values then set it directly.
        assertEquals(List.of("Cavern indicator off", "Cavern indicator on", "Cavern indicator off", "Cavern indicator on"),
                List.of(sw("hud").getFirst(), sw("hud").getFirst(), sw("hud off").getFirst(), sw("hud on").getFirst()));
    }

    /** Every hudIntervalTicks a player in the audience standing in a carved zone gets the action-bar text
     *  for air, water or rock; none outside a zone, after hud off, outside the audience or when disabled. */
    @Test
    void hudStripShowsTheZoneToItsAudience() {
        // Currents could move the player off the tested cell, so pushing is turned off.
        SWConfig.PUSH_PLAYERS.set(false);
        BlockPos air = carved(Blocks.AIR, 20, 50);
        moveTo(air);
        // 40 ticks at the default interval give two messages.
        Game.tick(40);
        assertEquals(List.of("Subterranean cavern", "Subterranean cavern"),
                player.overlayMessages.stream().map(Component::getString).toList());
        // Filling the player's cell with stone switches the text to the solid-rock form.
        level.setBlock(air, Blocks.STONE.defaultBlockState(), 2);
        sw("hudIntervalTicks 5");
        player.overlayMessages.clear();
        Game.tick(20);
        // Interval 5 over 20 ticks gives 4 messages, all with the same text.
        assertEquals(List.of("Cavern zone (solid rock here)"), player.overlayMessages.stream().map(Component::getString)
                .distinct().toList());
        assertEquals(4, player.overlayMessages.size());
        level.setBlock(air, Blocks.AIR.defaultBlockState(), 2);

        // A carved water cell with air above it, at or below the water level of 13.
        moveTo(carved(Blocks.WATER, 0, 13));
        player.overlayMessages.clear();
        Game.tick(5);
        assertEquals(List.of("Subterranean water (surface Y13)"), player.overlayMessages.stream().map(Component::getString).toList());

        // Each case must silence the strip: standing above the band, hud off, the HUD disabled,
        // generation off, or an audience the survival player is not in.
        List<Runnable> silent = List.of(() -> moveTo(new BlockPos(air.getX(), 200, air.getZ())), () -> sw("hud off"),
                () -> sw("hudEnabled false"), () -> sw("chanceGenerate 0"), () -> sw("hudAudience creative"));
        for (Runnable r : silent) {
            // Each case starts from defaults, with the HUD on, interval 5 and no pushing.
            Game.defaults();
            sw("hud on");
            SWConfig.PUSH_PLAYERS.set(false);
            SWConfig.HUD_INTERVAL.set(5);
            moveTo(air);
            r.run();
            player.overlayMessages.clear();
            Game.tick(10);
            assertEquals(List.of(), player.overlayMessages);
        }
        // After the last case, a creative player is back in the audience, so 10 ticks at interval
        // 5 give 2 messages.
        player.gameMode = GameType.CREATIVE;
        Game.tick(10);
        assertEquals(2, player.overlayMessages.size());
    }
}
