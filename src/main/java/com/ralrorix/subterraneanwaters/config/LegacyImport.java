/*
 * Copies settings from the old-format config files into the current config, at most once per armed
 * check. check decides from file existence alone whether an import is due and records that in a
 * static flag. apply must run after check: it clears the flag, reads integer and list entries from
 * the first main old file found, then reads each per-dimension file, writes the results through
 * the SWConfig values and saves the spec only if at least one value was imported. Any exception
 * stops the import and is logged as a warning.
 */
package com.ralrorix.subterraneanwaters.config;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Best-effort import of the original 1.12.2 Subterranean Waters configuration, so
 * a migrating player keeps their tuning instead of returning to every default.
 *
 * The old settings are read from:
 *   - subterranaenwaters.cfg or subterraneanwaters.cfg ("chanceGenerate" and the
 *       lists "Biomes" and "Dimension IDs"; the first of the two that exists is used),
 *   - SubterraneanWaters/<dim>.cfg per dimension (vars).
 */
public final class LegacyImport {

    /**
     * Matches integer lines such as I:chanceGenerate=25 or I:"LowLimit"=12, with or without quotes
     * around the name; group 1 is the name and group 2 a possibly negative integer.
     */
    private static final Pattern INT = Pattern.compile("I:\"?([^\"=\\n<]+?)\"?=(-?\\d+)");
    /**
     * Matches an I: or S: name followed by a block in angle brackets; DOTALL lets the lazy group 2
     * span several lines, up to the first closing angle bracket.
     */
    private static final Pattern LIST =
            Pattern.compile("[IS]:\"?([^\"=\\n<]+?)\"?\\s*<(.*?)>", Pattern.DOTALL);

    /**
     * Set by check and consumed by the first apply that follows it; nothing else reads it.
     */
    private static boolean pending;

    private LegacyImport() {}

    /** Arms the import when the new config file is missing but old files exist. */
    public static void check(Path configDir, String fileName) {
        // True only when the new file is absent, so an existing new config is never overwritten by
        // an import.
        pending = !Files.exists(configDir.resolve(fileName))
                && (Files.exists(configDir.resolve("subterranaenwaters.cfg"))
                || Files.exists(configDir.resolve("subterraneanwaters.cfg"))
                || Files.isDirectory(configDir.resolve("SubterraneanWaters")));
    }

    /** Imports the old settings if a check armed it, then saves the new config. */
    public static void apply(Path configDir) {
        // Clearing the flag before any reading means a failed import is not tried again by a later
        // apply.
        if (!pending) return;
        pending = false;
        try {
            boolean any = false;
            // Both spellings are tried in this order; the break at the end of the loop body means
            // the second is read only when the first does not exist.
            for (String name : List.of("subterranaenwaters.cfg", "subterraneanwaters.cfg")) {
                Path p = configDir.resolve(name);
                if (!Files.exists(p)) continue;
                String text = Files.readString(p, StandardCharsets.UTF_8);
                Map<String, Integer> ints = ints(text);
                if (ints.containsKey("chanceGenerate")) {
                    // Out-of-range percentages are pulled to the nearest bound, so 150 becomes 100
                    // and -3 becomes 0.
                    SWConfig.CHANCE_GENERATE.set(clamp(ints.get("chanceGenerate"), 0, 100));
                    any = true;
                }
                Map<String, List<String>> lists = lists(text);
                if (lists.containsKey("Biomes")) {
                    List<String> biomes = new ArrayList<>();
                    for (String b : lists.get("Biomes")) {
                        // Names are trimmed and lowercased before mapping; names that map to null,
                        // such as mutated_swampland, are dropped.
                        String id = Rules.legacyBiome(b.trim().toLowerCase(Locale.ROOT));
                        if (id != null) biomes.add(id);
                    }
                    // The whole excluded-biome list is replaced, even when every old name was
                    // dropped and the list is empty.
                    SWConfig.EXCLUDE_BIOMES.set(biomes);
                    any = true;
                }
                if (lists.containsKey("Dimension IDs")) {
                    List<String> dims = new ArrayList<>();
                    for (String d : lists.get("Dimension IDs")) {
                        // Only the numeric ids 0, -1 and 1 are known, so an old list of 0 and 7
                        // becomes just minecraft:overworld.
                        String id = dimName(d.trim());
                        if (id != null) dims.add("minecraft:" + id);
                    }
                    SWConfig.DIMENSIONS.set(dims);
                    any = true;
                }
                break;
            }
            Path dir = configDir.resolve("SubterraneanWaters");
            if (Files.isDirectory(dir)) {
                List<String> overrides = new ArrayList<>();
                try (Stream<Path> files = Files.list(dir)) {
                    // The method reference turns the stream into an Iterable for the for loop; the
                    // try block closes the directory stream.
                    for (Path f : (Iterable<Path>) files::iterator) {
                        String fn = f.getFileName().toString();
                        if (!fn.endsWith(".cfg")) continue;
                        // Drops the four-character .cfg suffix, so the_nether.cfg gives the
                        // dimension path the_nether.
                        String dim = fn.substring(0, fn.length() - 4);
                        Map<String, Integer> v = ints(Files.readString(f, StandardCharsets.UTF_8));
                        // A file without any integer entries neither sets a value nor counts as an
                        // import.
                        if (v.isEmpty()) continue;
                        if (dim.equals("overworld")) {
                            // The overworld's vars become the defaults; other
                            // dimensions become dimension overrides.
                            setIf(v, "LowLimit", SWConfig.LOW_LIMIT, 1, 33);
                            setIf(v, "LowOverheadLimit", SWConfig.LOW_OVERHEAD, 1, 32);
                            setIf(v, "HighLimit", SWConfig.HIGH_LIMIT, 0, 32);
                            setIf(v, "HighOverheadLimit", SWConfig.HIGH_OVERHEAD, 1, 32);
                            setIf(v, "NoiseSummand", SWConfig.NOISE_SUMMAND, -100, 100);
                            setIf(v, "LiquidLevel", SWConfig.LIQUID_LEVEL, -2048, 2047);
                        } else {
                            // Builds one override string in the form
                            // dimension|Key=value|Key=value, which Rules reads back; keys come in
                            // HashMap iteration order, not file order.
                            StringBuilder sb = new StringBuilder("minecraft:" + dim);
                            for (var e : v.entrySet()) {
                                sb.append('|').append(e.getKey()).append('=').append(e.getValue());
                            }
                            overrides.add(sb.toString());
                        }
                        any = true;
                    }
                }
                // Replaces the override list only when at least one non-overworld file had values.
                if (!overrides.isEmpty()) SWConfig.DIM_OVERRIDES.set(overrides);
            }
            // Nothing is written to disk when no old entry was found.
            if (any) {
                SWConfig.SPEC.save();
                SubterraneanWaters.LOG.info(
                        "Imported settings from the old 1.12.2 Subterranean Waters config files");
            }
        } catch (Exception e) {
            SubterraneanWaters.LOG.warn("Could not import the old Subterranean Waters config; using defaults", e);
        }
    }

    private static void setIf(Map<String, Integer> v, String key,
                              ModConfigSpec.IntValue target,
                              int min, int max) {
        // An absent key leaves the target at its current value.
        if (v.containsKey(key)) target.set(clamp(v.get(key), min, max));
    }

    /**
     * Maps the three numeric dimension ids known here to vanilla dimension paths.
     */
    private static String dimName(String id) {
        return switch (id) {
            case "0" -> "overworld";
            case "-1" -> "the_nether";
            case "1" -> "the_end";
            default -> null; // other dimension ids are skipped
        };
    }

    private static int clamp(int v, int min, int max) {
        // Examples: clamp(40, 1, 32) gives 32 and clamp(-5, 0, 100) gives 0.
        return Math.max(min, Math.min(max, v));
    }

    private static Map<String, Integer> ints(String text) {
        Map<String, Integer> out = new HashMap<>();
        Matcher m = INT.matcher(text);
        // A name that appears twice keeps its last value; digits too large for an int fail to
        // parse and that entry is skipped.
        while (m.find()) {
            try {
                out.put(m.group(1).trim(), Integer.parseInt(m.group(2)));
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    private static Map<String, List<String>> lists(String text) {
        Map<String, List<String>> out = new HashMap<>();
        Matcher m = LIST.matcher(text);
        while (m.find()) {
            List<String> items = new ArrayList<>();
            // Each line of the block becomes one trimmed item; blank lines are dropped.
            for (String line : m.group(2).split("\\R")) {
                if (!line.isBlank()) items.add(line.trim());
            }
            out.put(m.group(1).trim(), items);
        }
        return out;
    }
}
