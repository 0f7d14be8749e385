/*
 * Checks how the mod behaves when another flow mod is reported as loaded, driving it through the
 * same admin command used in play. The loaded-mod list comes from a system property read at boot
 * and on each compat refresh. After each test, that property and the config defaults are put back.
 * The tests run in the order given, because the first one expects the state straight after boot.
 */
package com.ralrorix.subterraneanwaters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorix.subterraneanwaters.flow.FlowCompat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Flow-mod compat: another flow mod ("streams") is loaded beside this one. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FlowCompatTest {

    @BeforeAll
    static void boot() {
        // Set before booting so that "streams" is already loaded when the mod first looks for flow
        // mods.
        System.setProperty("stubs.extraMods", "streams");
        Game.boot();
    }

    @AfterEach
    void reset() {
        // The second test widens the property, so it is restored before defaults() refreshes
        // compat from it.
        System.setProperty("stubs.extraMods", "streams");
        Game.defaults();
    }

    private static List<String> run(String args) {
        // A source at the origin with permission level 4 and no entity, like an operator console.
        return Game.run(new CommandSourceStack(Game.level, Vec3.ZERO, null, 4), "/subterranean_waters " + args);
    }

    private static String status(String mods, boolean rapids, boolean erosion) {
        // Flow is always expected inactive here, since every caller has a flow mod present; only
        // the rapids and erosion flags vary.
        return "Flow mods loaded: " + mods + ". Active here: flow false, rapids " + rapids + ", erosion " + erosion
                + ". Queued: 0 rapids, 0 redeposit";
    }

    /** Generates chunks 0..1, 0..1 of the level; returns the cascade springs it scheduled. */
    private static int cascades(ServerLevel level) {
        for (int cx = 0; cx < 2; cx++)
            for (int cz = 0; cz < 2; cz++) level.getChunk(cx, cz);
        return level.scheduledTicks.size();
    }

    /** Detected at start, flow stands down, rapids and erosion stay, cascades follow cascadesWithFlowMods. */
    @Test
    @Order(1)
    void flowModAtStartStandsFlowDown() {
        assertEquals(List.of("streams"), FlowCompat.present());
        assertEquals(List.of(status("streams", true, true)), run("status"));
        // Raises the attempts so that a count of 0 clearly means cascades were held back, not just
        // unlucky.
        run("cascadeAttemptsPerChunk 256");
        assertEquals(0, cascades(Game.level));
        run("cascadesWithFlowMods true");
        // A new level is needed because Game.level already holds chunks 0..1, which getChunk would
        // return without generating them again.
        assertTrue(cascades(new ServerLevel(Game.server, new Level.Store(Level.OVERWORLD, Game.SEED, -64, 384))) > 0);
    }

    /** Yield toggles, extra ids (trimmed, lowercased, only when loaded, no duplicates), *WithFlowMods, logged once. */
    @Test
    @Order(2)
    void togglesAndExtraIds() {
        System.setProperty("stubs.extraMods", "streams,riverworks");
        run("yieldToStreams false");
        // With yielding to streams off, streams no longer counts and riverworks is not yet listed,
        // so flow runs again.
        assertEquals(List.of(), FlowCompat.present());
        assertTrue(FlowCompat.flowActive());

        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard error is captured so the detection log line can be counted.
        System.setErr(new PrintStream(out, true));
        try {
            // The ids are trimmed and lowercased, and othermod is dropped because it is not
            // loaded.
            run("extraFlowModIds set  Riverworks , othermod");
            run("debugLogging false");
        } finally {
            System.setErr(err);
        }
        assertEquals(List.of("riverworks"), FlowCompat.present());
        // Splitting with limit -1 yields occurrences + 1 pieces, so 2 means the line was logged
        // exactly once, despite the second, unrelated command.
        assertEquals(2, out.toString().split("flow mod\\(s\\) detected \\(riverworks\\)", -1).length, out.toString());

        run("yieldToStreams true");
        // Streams is listed before the extra ids.
        assertEquals(List.of("streams", "riverworks"), FlowCompat.present());
        run("extraFlowModIds set streams");
        // Naming streams again among the extra ids does not make it appear twice.
        assertEquals(List.of("streams"), FlowCompat.present());
        run("rapidsWithFlowMods false");
        run("erosionWithFlowMods false");
        assertEquals(List.of(status("streams", false, false)), run("status"));
    }
}
