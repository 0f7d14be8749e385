/*
 * Checks the text parser that turns typed input into a config value. `parseValue` takes an entry
 * looked up by key name and either returns the typed value or throws `IllegalArgumentException`,
 * whose exact message the tests compare. Booleans, ranged ints and doubles, enums and string lists
 * are covered, along with the list splitter `parseListInput` on its own.
 */
package com.ralrorix.subterraneanwaters.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Text input of config values: SWConfig.parseValue and parseListInput. */
class SWConfigTest {

    private static Object parse(String key, String input) {
        return SWConfig.parseValue(SWConfig.entry(key), input);
    }

    private static String error(String key, String input) {
        // Returns the exception message so each test can compare the exact error text.
        return assertThrows(IllegalArgumentException.class, () -> parse(key, input)).getMessage();
    }

    /** Booleans accept the on/off words in any case; ints are whole numbers inside their range. */
    @Test
    void boolsAndIntsParseWithinBounds() {
        assertEquals(true, parse("pushBoats", "ON"));
        assertEquals(false, parse("pushBoats", "no"));
        assertEquals("expected true or false", error("pushBoats", "maybe"));
        assertEquals(0, parse("chanceGenerate", "0"));
        // A leading plus sign is accepted, and the upper bound 100 is inclusive.
        assertEquals(100, parse("chanceGenerate", "+100"));
        assertEquals(-100, parse("NoiseSummand", "-100"));
        assertEquals("must be between 0 and 100", error("chanceGenerate", "101"));
        assertEquals("must be between 0 and 100", error("chanceGenerate", "-1"));
        // An int with a leading space is refused, even though a double with one is accepted below.
        assertEquals("expected a whole number", error("chanceGenerate", " 5"));
        assertEquals("expected a whole number", error("chanceGenerate", "2.5"));
        // A value beyond the int range is reported as not a whole number, not as out of range.
        assertEquals("expected a whole number", error("chanceGenerate", "99999999999"));
        assertEquals("missing value", error("chanceGenerate", ""));
    }

    /** Doubles: bounds inclusive, NaN and infinities refused; enums by name, any case. */
    @Test
    void doublesAndEnumsParse() {
        // Exponent notation is accepted, and 1000 itself lies inside the inclusive bound.
        assertEquals(1000.0, parse("edgeFalloffStrength", "1e3"));
        assertEquals(0.5, parse("edgeFalloffStrength", " 0.5"));
        assertEquals("must be between 0.0 and 1000.0", error("edgeFalloffStrength", "1000.01"));
        assertEquals("must be between 0.0 and 1000.0", error("edgeFalloffStrength", "-0.1"));
        // NaN and Infinity get the range message, not "expected a number".
        assertEquals("must be between 0.0 and 1000.0", error("edgeFalloffStrength", "NaN"));
        assertEquals("must be between 0.0 and 1000.0", error("edgeFalloffStrength", "Infinity"));
        assertEquals("expected a number", error("edgeFalloffStrength", "lots"));
        assertEquals(SWConfig.DropMode.destroy, parse("dropMode", "DESTROY"));
        assertEquals(SWConfig.Audience.everyone, parse("hudAudience", "Everyone"));
        assertEquals("expected one of [drop, destroy]", error("dropMode", "explode"));
    }

    /** Lists: brackets, quotes, blanks and empties; too-long entries refused. */
    @Test
    void listsParse() {
        // The outer brackets and whitespace are trimmed, the quotes are removed, and empty entries
        // are dropped.
        assertEquals(List.of("a", "b"), parse("replaceableBlocks", " [\"a\", b,, ] "));
        assertEquals(List.of(), parse("replaceableBlocks", "   "));
        // One entry of 257 characters refuses the whole list; exactly 256 characters is accepted.
        assertEquals("entry too long", error("replaceableBlocks", "a, " + "x".repeat(257)));
        assertEquals(List.of("x".repeat(256)), parse("replaceableBlocks", "x".repeat(256)));
        assertEquals(List.of(), SWConfig.parseListInput("[ ]"));
        assertEquals(List.of(), SWConfig.parseListInput(","));
        // Without a closing bracket, the opening one stays part of the first entry.
        assertEquals(List.of("[a", "b"), SWConfig.parseListInput("[a, b"));
        // A quote inside an entry is removed, and the double comma yields no empty entry.
        assertEquals(List.of("minecraft:stone", "c"), SWConfig.parseListInput("mine\"craft:stone,,c"));
    }
}
