/*
 * Checks the river direction rules in RiverFlow. encode and decode map angles to byte codes
 * 0..254, with 255 reserved as UNKNOWN. putClient stores a chunk's 16 quart codes per dimension
 * for angle() on a ClientLevel. On the server, angle() derives direction from the weirdness and
 * continentalness functions of the level store and caches the result until clearServer.
 */
package com.ralrorix.subterraneanwaters.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrorix.subterraneanwaters.Game;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The river direction rules: the byte angle code, the client's quart lookup, the downstream sign. */
class RiverFlowTest {

    /**
     * The width of one code: a full turn split over 255 codes, since code 255 is reserved.
     */
    private static final double STEP = Math.PI * 2 / 255;

    @BeforeAll
    static void boot() {
        Game.boot();
    }

    /** encode/decode: a full turn on 0..254, wrapping at both ends, 255 never produced. */
    @Test
    void encodeWrapsAFullTurnAndKeeps255Reserved() {
        assertEquals(0, RiverFlow.encode(0));
        // π is 127.5 steps, which rounds to 128.
        assertEquals(128, RiverFlow.encode(Math.PI));
        assertEquals(0, RiverFlow.encode(Math.PI * 2));
        // 2π - 1e-4 is about 254.996 steps, which rounds to 255 and wraps to 0, so 255 never
        // appears.
        assertEquals(0, RiverFlow.encode(Math.PI * 2 - 1e-4));
        assertEquals(RiverFlow.encode(Math.PI * 1.5), RiverFlow.encode(-Math.PI / 2));
        assertEquals(RiverFlow.encode(1.0), RiverFlow.encode(1.0 + Math.PI * 6));
        for (int i = 0; i < 2000; i++) {
            double a = i * Math.PI * 2 / 2000;
            int b = RiverFlow.encode(a);
            assertTrue(b >= 0 && b < RiverFlow.UNKNOWN, "code " + b + " for " + a);
            double err = Math.abs(Math.IEEEremainder(RiverFlow.decode(b) - a, Math.PI * 2));
            // A round trip stays within half a step, so encoding rounds to the nearest code.
            assertTrue(err <= STEP / 2 + 1e-9, "round trip of " + a);
        }
    }

    /** clientQuart: chunk and row-major quart index (negative coordinates too), 255 unknown, dimension must match. */
    @Test
    void clientReadsItsQuartOfTheRightChunkAndDimension() {
        // The overworld client level shares the server's store; the nether level gets its own key.
        ClientLevel over = new ClientLevel(Game.level.store());
        ClientLevel nether = new ClientLevel(new Level.Store(
                ResourceKey.create(Registries.DIMENSION, Identifier.parse("the_nether")), 1L, 0, 256));
        byte[] a = new byte[16], b = new byte[16];
        for (int i = 0; i < 16; i++) {
            a[i] = (byte) (i * 10);
            b[i] = (byte) (200 + i);
        }
        // A 255 in the first quart marks it unknown.
        b[0] = (byte) 255;
        RiverFlow.putClient("minecraft:overworld", 2, 0, a);
        RiverFlow.putClient("minecraft:overworld", -1, -1, b);
        // A 15-byte array has the wrong length and is ignored.
        RiverFlow.putClient("minecraft:overworld", 5, 5, new byte[15]);
        // Block (37, 10) is in chunk (2, 0) at local (5, 10). That gives quart (1, 2) and
        // row-major index 2 × 4 + 1 = 9, which holds a[9] = 90.
        assertEquals(RiverFlow.decode(90), RiverFlow.angle(over, 37, 10));
        // Local (15, 15) gives quart (3, 3) and index 15, which holds a[15] = 150.
        assertEquals(RiverFlow.decode(150), RiverFlow.angle(over, 47, 15));
        // Floor division puts (-1, -1) in chunk (-1, -1) at local (15, 15), index 15, which holds
        // b[15] = 215.
        assertEquals(RiverFlow.decode(215), RiverFlow.angle(over, -1, -1));
        // (-16, -16) is local (0, 0) of chunk (-1, -1), whose code is 255.
        assertTrue(Double.isNaN(RiverFlow.angle(over, -16, -16)), "255 is unknown");
        assertTrue(Double.isNaN(RiverFlow.angle(over, 80, 80)), "wrong length ignored");
        assertTrue(Double.isNaN(RiverFlow.angle(over, 100, 100)), "no data");
        assertTrue(Double.isNaN(RiverFlow.angle(nether, 37, 10)), "other dimension");
        RiverFlow.putClient("minecraft:the_nether", 2, 0, b);
        // In the nether, the same block position reads index 9 of b, which holds 209.
        assertEquals(RiverFlow.decode(209), RiverFlow.angle(nether, 37, 10));
        // Storing data for another dimension drops the overworld data.
        assertTrue(Double.isNaN(RiverFlow.angle(over, 37, 10)), "dimension change drops the old data");
    }

    /** serverQuart: the river runs across the weirdness gradient, downstream toward lower continentalness; flat is unknown. */
    @Test
    void downstreamPointsToLowerContinentalness() {
        Level.Store s = Game.level.store();
        // Weirdness changes along z, so the river runs along x. Continentalness rises with x, so
        // downstream is -x, angle π, code 128.
        s.weirdness = (x, y, z) -> z / 1000.0;
        s.continentalness = (x, y, z) -> x / 4096.0;
        // Drops cached server quarts so the new fields take effect.
        RiverFlow.clearServer();
        assertEquals(RiverFlow.decode(128), RiverFlow.angle(Game.level, 40, 6), 1e-12);
        assertEquals(RiverFlow.decode(128), RiverFlow.angle(Game.level, -300, -9), 1e-12);

        s.continentalness = (x, y, z) -> -x / 4096.0;
        RiverFlow.clearServer();
        // With continentalness falling along x, downstream flips to +x, angle 0.
        assertEquals(0.0, RiverFlow.angle(Game.level, 40, 6), 1e-12);

        s.weirdness = (x, y, z) -> x / 1000.0;
        s.continentalness = (x, y, z) -> z / 4096.0;
        RiverFlow.clearServer();
        // Weirdness along x puts the river along z, and rising continentalness in z points
        // downstream to -z, which is -π/2 after quantising.
        assertEquals(RiverFlow.decode(RiverFlow.encode(-Math.PI / 2)), RiverFlow.angle(Game.level, 6, 40), 1e-12);

        s.weirdness = (x, y, z) -> 0.25;
        RiverFlow.clearServer();
        // Constant weirdness has no gradient, so the direction is unknown (NaN).
        assertTrue(Double.isNaN(RiverFlow.angle(Game.level, 6, 40)), "flat field");
    }
}
