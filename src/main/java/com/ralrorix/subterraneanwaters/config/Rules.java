/*
 * Turns the string lists in SWConfig into sets, matchers and records held in volatile static
 * fields, so game code reads ready-made values through accessors instead of parsing strings.
 * rebuild does nothing until the spec is loaded; then it builds each value from the current
 * config, replaces the fields one by one, and finally calls CavernProbe.clear. Bad entries are
 * skipped and reported through warn, which logs each distinct message once. Biome lists go through
 * legacyBiome, block and biome lists accept # tags, and genVars combines per-dimension overrides
 * with the base generation values.
 */
package com.ralrorix.subterraneanwaters.config;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;
import com.ralrorix.subterraneanwaters.world.CavernProbe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Compiled, immutable views of the TOML config, recomputed by {@link #rebuild()}.
 * Old 1.12 biome names in the biome lists are mapped to their {@code minecraft:}
 * equivalents, and block and biome lists also accept {@code #} tags.
 */
public final class Rules {
    private Rules() {
    }

    /**
     * Seven generation integers in a fixed order; base() and the index switch in parseOverrides
     * use the same order, 0 through 6.
     */
    public record GenVars(int lowLimit, int lowOverhead, int highLimit, int highOverhead,
                          int noiseSummand, int liquidLevel, int baseY) {
    }

    public record BlockMatcher(Set<Block> blocks, List<TagKey<Block>> tags) {
        /**
         * Matches no block; it is the value held until the first rebuild.
         */
        public static final BlockMatcher EMPTY = new BlockMatcher(Set.of(), List.of());

        /**
         * Looks for the exact block in the set first, then tries each tag in list order; false
         * when neither matches.
         */
        public boolean test(BlockState state) {
            if (blocks.contains(state.getBlock())) return true;
            for (TagKey<Block> t : tags) {
                if (state.is(t)) return true;
            }
            return false;
        }
    }

    public record BiomeMatcher(Set<ResourceKey<Biome>> keys, List<TagKey<Biome>> tags) {
        public static final BiomeMatcher EMPTY = new BiomeMatcher(Set.of(), List.of());

        /**
         * Checks each key and then each tag with Holder.is, returning on the first match; both
         * loops are linear in the number of entries.
         */
        public boolean test(Holder<Biome> biome) {
            for (ResourceKey<Biome> k : keys) {
                if (biome.is(k)) return true;
            }
            for (TagKey<Biome> t : tags) {
                if (biome.is(t)) return true;
            }
            return false;
        }

        public boolean isEmpty() {
            return keys.isEmpty() && tags.isEmpty();
        }
    }

    /**
     * One parsed erosion rule; parseErosion caps chance at 1.0 and only creates rules whose chance
     * and minSpeed are zero or more.
     */
    public record ErosionRule(
            BlockMatcher source,
            BlockState result,
            double chance,
            double minSpeed
    ) {
    }

    // ---- STATE ------------------------------------------------------------

    private static volatile Set<Identifier> genDims = Set.of();
    /**
     * Each field is replaced by a new immutable object rather than changed in place, so a reader
     * on another thread gets a whole old or a whole new value; the fields are assigned one at a
     * time, so during a rebuild some may already be new while others are still old.
     */
    private static volatile Set<Identifier> flowDims = Set.of();
    private static volatile Set<Identifier> rapidsDims = Set.of();
    private static volatile Set<Identifier> erosionDims = Set.of();
    private static volatile Set<Identifier> redepositDims = Set.of();
    private static volatile BlockMatcher redepositSources = BlockMatcher.EMPTY;
    private static volatile BlockMatcher redepositKeep = BlockMatcher.EMPTY;
    /**
     * Gravel until the first rebuild, and also after a rebuild whose fallback list has no usable
     * block.
     */
    private static volatile BlockState redepositFallback = Blocks.GRAVEL.defaultBlockState();

    /**
     * Holds entries only for dimensions named in dimensionOverrides; genVars uses the base values
     * for every other dimension.
     */
    private static volatile Map<Identifier, GenVars> overrides = Map.of();
    private static volatile BlockMatcher replaceable = BlockMatcher.EMPTY;
    private static volatile BlockMatcher cascadeRock = BlockMatcher.EMPTY;
    private static volatile BlockMatcher neverBreak = BlockMatcher.EMPTY;
    private static volatile BlockMatcher fragile = BlockMatcher.EMPTY;
    private static volatile BiomeMatcher exclude = BiomeMatcher.EMPTY;
    private static volatile BiomeMatcher flowExclude = BiomeMatcher.EMPTY;
    private static volatile BiomeMatcher rivers = BiomeMatcher.EMPTY;
    private static volatile List<ErosionRule> erosion = List.of();
    private static volatile Set<String> extraFlowMods = Set.of();

    // ---- REBUILD ----------------------------------------------------------

    public static synchronized void rebuild() {
        // Config values cannot be read before the spec is loaded; returning here keeps the
        // previous values, which are the empty defaults on the first call.
        if (!SWConfig.SPEC.isLoaded()) {
            return;
        }

        genDims = ids("dimensions", SWConfig.DIMENSIONS.get());
        flowDims = ids("flowDimensions", SWConfig.FLOW_DIMS.get());
        rapidsDims = ids("rapidsDimensions", SWConfig.RAPIDS_DIMS.get());
        erosionDims = ids("erosionDimensions", SWConfig.EROSION_DIMS.get());
        redepositDims = ids("redepositDimensions", SWConfig.REDEPOSIT_DIMS.get());
        redepositSources = blocks("redepositSources", SWConfig.REDEPOSIT_SOURCES.get());
        redepositKeep = blocks("redepositKeepBlocks", SWConfig.REDEPOSIT_KEEP.get());

        // The first known, non-air block in the list wins; gravel otherwise.
        BlockState fallback = Blocks.GRAVEL.defaultBlockState();
        // Example: for foo:bar followed by minecraft:sand, foo:bar is warned about and sand is
        // chosen; entries after the first usable one are not examined.
        for (String f : SWConfig.REDEPOSIT_FALLBACK.get()) {
            if (f == null || f.isBlank()) continue;
            Identifier fid = Identifier.tryParse(f.trim());
            Optional<Block> block = fid == null ? Optional.empty() : BuiltInRegistries.BLOCK.getOptional(fid);
            // Air is refused here even when written explicitly, so an entry naming air is reported
            // as unknown.
            if (block.isPresent() && block.get() != Blocks.AIR) {
                fallback = block.get().defaultBlockState();
                break;
            }
            warn("redepositFallbackBlock: unknown block '" + f.trim() + "' ignored");
        }
        redepositFallback = fallback;

        // Overrides are completed with the base values read now, so a later change to a base value
        // only reaches overridden dimensions after the next rebuild.
        overrides = parseOverrides(SWConfig.DIM_OVERRIDES.get());

        replaceable = blocks("replaceableBlocks", SWConfig.REPLACEABLE.get());
        cascadeRock = blocks("cascadeWallBlocks", SWConfig.CASCADE_ROCK.get());
        neverBreak = blocks("neverBreakBlocks", SWConfig.NEVER_BREAK.get());
        fragile = blocks("fragileBlocks", SWConfig.FRAGILE.get());

        exclude = biomes("excludeBiomes", SWConfig.EXCLUDE_BIOMES.get());
        flowExclude = biomes("flowExcludedBiomes", SWConfig.FLOW_EXCLUDE_BIOMES.get());
        rivers = biomes("riverBiomes", SWConfig.RIVER_BIOMES.get());

        erosion = parseErosion(SWConfig.EROSION_RULES.get());

        // Entries are trimmed and lowercased, so duplicates that differ only in case or spacing
        // collapse into one.
        Set<String> mods = new LinkedHashSet<>();
        for (String s : SWConfig.EXTRA_FLOW_MODS.get()) {
            if (s != null && !s.isBlank()) mods.add(s.trim().toLowerCase(Locale.ROOT));
        }
        extraFlowMods = Set.copyOf(mods);

        // Runs last, after every field holds its new value.
        CavernProbe.clear();
    }

    // ---- small parsers of the config strings ------------------------------

    private static final Set<String> WARNED = new HashSet<>();

    /** Logs each distinct warning only once. */
    private static void warn(String message) {
        // Locked because the set is a plain HashSet and blocks is public, so warn can be reached
        // outside the synchronized rebuild; the set keeps every message for the rest of the run.
        synchronized (WARNED) {
            if (WARNED.add(message)) SubterraneanWaters.LOG.warn(message);
        }
    }

    /**
     * Only the id syntax is checked, not whether such a dimension exists; blank entries are
     * skipped silently and duplicates collapse.
     */
    private static Set<Identifier> ids(String what, List<? extends String> raw) {
        Set<Identifier> out = new HashSet<>();
        for (String s : raw) {
            if (s == null || s.isBlank()) continue;
            Identifier id = Identifier.tryParse(s.trim());
            if (id == null) {
                warn(what + ": '" + s + "' is not a valid id, ignored");
            } else {
                out.add(id);
            }
        }
        return Set.copyOf(out);
    }

    /** Entries are block ids or {@code #}tags; air only counts when written explicitly. */
    public static BlockMatcher blocks(String what, List<? extends String> raw) {
        // Tags are not checked against loaded tags here; only their id syntax is tested.
        Set<Block> found = new HashSet<>();
        List<TagKey<Block>> tags = new ArrayList<>();
        for (String s : raw) {
            if (s == null || s.isBlank()) continue;
            String t = s.trim();
            if (t.startsWith("#")) {
                Identifier id = Identifier.tryParse(t.substring(1));
                if (id == null) {
                    warn(what + ": bad tag '" + t + "' ignored");
                    continue;
                }
                tags.add(TagKey.create(Registries.BLOCK, id));
                continue;
            }
            Identifier id = Identifier.tryParse(t);
            Optional<Block> block = id == null ? Optional.empty() : BuiltInRegistries.BLOCK.getOptional(id);
            // Air is kept only when the entry ends in :air, so an entry that resolves to air any
            // other way is reported as unknown.
            if (block.isPresent() && (block.get() != Blocks.AIR || t.endsWith(":air"))) {
                found.add(block.get());
            } else {
                warn(what + ": unknown block '" + t + "' ignored");
            }
        }
        return new BlockMatcher(Set.copyOf(found), List.copyOf(tags));
    }

    /**
     * Example: hell becomes the key minecraft:nether_wastes, and #hell becomes a tag with that
     * same id.
     */
    private static BiomeMatcher biomes(String what, List<? extends String> raw) {
        Set<ResourceKey<Biome>> keys = new HashSet<>();
        List<TagKey<Biome>> tags = new ArrayList<>();
        for (String s : raw) {
            if (s == null || s.isBlank()) continue;
            String t = s.trim().toLowerCase(Locale.ROOT);
            boolean tag = t.startsWith("#");
            if (tag) t = t.substring(1);
            // Entries with a namespace are used as written; legacyBiome is only used for bare
            // names.
            if (!t.contains(":")) t = legacyBiome(t);
            if (t == null) {
                // legacyBiome returns null only for names with no equivalent, such as
                // mutated_swampland.
                warn(what + ": old biome '" + s.trim() + "' has no 26.3 equivalent, ignored");
                continue;
            }
            Identifier id = Identifier.tryParse(t);
            if (id == null) {
                warn(what + ": bad biome '" + s.trim() + "' ignored");
                continue;
            }
            if (tag) {
                tags.add(TagKey.create(Registries.BIOME, id));
                continue;
            }
            // The key is not checked against the biome registry, so an unknown id is kept and
            // simply matches no biome.
            keys.add(ResourceKey.create(Registries.BIOME, id));
        }
        return new BiomeMatcher(Set.copyOf(keys), List.copyOf(tags));
    }

    /** The 1.12.2 biome names mapped to their 26.3 ids. Names without a known rename
     * map to themselves in the minecraft namespace; null means no equivalent. */
    public static String legacyBiome(String name) {
        // Callers lowercase and trim the name first; the default case means a bare name such as
        // plains becomes minecraft:plains whether or not such a biome exists.
        return switch (name) {
            case "swampland" ->
                    "minecraft:swamp";
            case "mutated_swampland" ->
                    null;
            case "hell" ->
                    "minecraft:nether_wastes";
            case "sky" ->
                    "minecraft:the_end";
            case "ice_flats" ->
                    "minecraft:snowy_plains";
            case "extreme_hills" ->
                    "minecraft:windswept_hills";
            case "beaches" ->
                    "minecraft:beach";
            case "mushroom_island" ->
                    "minecraft:mushroom_fields";
            case "roofed_forest" ->
                    "minecraft:dark_forest";
            case "redwood_taiga" ->
                    "minecraft:old_growth_pine_taiga";
            case "mesa" ->
                    "minecraft:badlands";
            default ->
                    "minecraft:" + name;
        };
    }

    /** Reads entries of the form dimension|Key=value|Key=value; missing keys take the base values. */
    private static Map<Identifier, GenVars> parseOverrides(List<? extends String> raw) {
        Map<Identifier, GenVars> out = new HashMap<>();
        for (String s : raw) {
            if (s == null || s.isBlank()) continue;
            // Example: minecraft:the_nether|LowLimit=5|BaseY=40 sets LowLimit 5 and BaseY 40 and
            // takes the other five values from base().
            String[] parts = s.trim().split("\\|");
            Identifier dim = Identifier.tryParse(parts[0].trim());
            if (dim == null) {
                warn("dimensionOverrides: bad dimension in '" + s + "' ignored");
                continue;
            }
            // Base values are read freshly for each entry, so every override starts from the
            // current config.
            int[] values = base();
            boolean ok = true;
            for (int i = 1; i < parts.length; i++) {
                String kv = parts[i].trim();
                // Empty segments, such as one left by a trailing |, are skipped.
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                // A segment without =, a value that is not an integer, or an unknown key rejects
                // the whole entry, not just that segment.
                if (eq < 0) {
                    ok = false;
                    break;
                }
                String key = kv.substring(0, eq).trim();
                int value;
                try {
                    value = Integer.parseInt(kv.substring(eq + 1).trim());
                } catch (NumberFormatException e) {
                    ok = false;
                    break;
                }
                int idx = switch (key) {
                    case "LowLimit" -> 0;
                    case "LowOverheadLimit" -> 1;
                    case "HighLimit" -> 2;
                    case "HighOverheadLimit" -> 3;
                    case "NoiseSummand" -> 4;
                    case "LiquidLevel" -> 5;
                    case "BaseY" -> 6;
                    default -> -1;
                };
                if (idx < 0) {
                    ok = false;
                    break;
                }
                // Clamp to the range of the matching config entry.
                ModConfigSpec.Range<?> range = SWConfig.entry(key).value().getSpec().getRange();
                // Min and max are read through Number, so any numeric range type works; with a
                // range of 1 to 32, a value of 40 becomes 32, and a null range leaves the value
                // unchanged.
                if (range != null) value = Math.max(((Number) range.getMin()).intValue(), Math.min(((Number) range.getMax()).intValue(), value));
                values[idx] = value;
            }
            if (!ok) {
                warn("dimensionOverrides: could not read '" + s + "' (use dimension|Key=value|Key=value), ignored");
                continue;
            }
            out.put(dim, new GenVars(
                    values[0], values[1], values[2], values[3], values[4], values[5],
                    values[6]));
        }
        // A dimension listed twice keeps its last entry because put replaces the earlier one.
        return Map.copyOf(out);
    }

    private static int[] base() {
        return new int[]{
                SWConfig.LOW_LIMIT.get(),
                SWConfig.LOW_OVERHEAD.get(),
                SWConfig.HIGH_LIMIT.get(),
                SWConfig.HIGH_OVERHEAD.get(),
                SWConfig.NOISE_SUMMAND.get(),
                SWConfig.LIQUID_LEVEL.get(),
                SWConfig.BASE_Y.get()
        };
    }

    /** Reads entries of the form source->result|chance[|minSpeed]. */
    private static List<ErosionRule> parseErosion(List<? extends String> raw) {
        List<ErosionRule> built = new ArrayList<>();
        for (String s : raw) {
            if (s == null || s.isBlank()) continue;
            String line = s.trim();
            // Everything before the first -> is the source; the rest is split on |, giving the
            // result, the chance and an optional minSpeed, and any further parts are ignored.
            int arrow = line.indexOf("->");
            if (arrow < 0) {
                warn("erosionRules: '" + line + "' needs source->result|chance, ignored");
                continue;
            }
            String src = line.substring(0, arrow).trim();
            String[] tail = line.substring(arrow + 2).split("\\|");
            if (tail.length < 2) {
                warn("erosionRules: '" + line + "' needs a chance after |, ignored");
                continue;
            }
            // Parsing the source through blocks means it may be a # tag; an unusable source has
            // already been warned about there and is skipped here without another message.
            BlockMatcher source = blocks("erosionRules", List.of(src));
            if (source.blocks().isEmpty() && source.tags().isEmpty()) continue;
            Identifier resultId = Identifier.tryParse(tail[0].trim());
            Optional<Block> result = resultId == null
                    ? Optional.empty() : BuiltInRegistries.BLOCK.getOptional(resultId);
            // The same air rule as in blocks: air is a valid result only when written with :air.
            if (result.isEmpty() || (result.get() == Blocks.AIR && !tail[0].trim().endsWith(":air"))) {
                warn("erosionRules: unknown result block in '" + line + "', ignored");
                continue;
            }
            double chance;
            double minSpeed = 0.0;
            try {
                chance = Double.parseDouble(tail[1].trim());
                // Example: minecraft:cobblestone->minecraft:gravel|0.25 gives chance 0.25 and
                // minSpeed 0.0 because no third part is present.
                if (tail.length > 2) minSpeed = Double.parseDouble(tail[2].trim());
            } catch (NumberFormatException e) {
                warn("erosionRules: bad number in '" + line + "', ignored");
                continue;
            }
            // Written in negated form so that NaN, for which both comparisons are false, is
            // rejected along with negative numbers.
            if (!(chance >= 0.0 && minSpeed >= 0.0)) {
                warn("erosionRules: negative number in '" + line + "', ignored");
                continue;
            }
            // The chance is capped, so 2.5 becomes 1.0; minSpeed has no upper bound.
            built.add(new ErosionRule(source, result.get().defaultBlockState(), Math.min(1.0, chance), minSpeed));
        }
        return List.copyOf(built);
    }

    // ---- ACCESSORS --------------------------------------------------------

    public static boolean genDim(Level level) {
        // Membership test on the level's dimension identifier; any dimension not listed gives
        // false.
        return genDims.contains(level.dimension().identifier());
    }

    public static boolean flowDim(Level level) {
        return flowDims.contains(level.dimension().identifier());
    }

    public static boolean rapidsDim(Level level) {
        return rapidsDims.contains(level.dimension().identifier());
    }

    public static boolean erosionDim(Level level) {
        return erosionDims.contains(level.dimension().identifier());
    }

    public static boolean redepositDim(Level level) {
        return redepositDims.contains(level.dimension().identifier());
    }

    public static BlockMatcher redepositSources() {
        return redepositSources;
    }

    public static BlockMatcher redepositKeep() {
        return redepositKeep;
    }

    public static BlockState redepositFallback() {
        return redepositFallback;
    }

    /** The dimension's override if one is configured, otherwise the base values. */
    public static GenVars genVars(Level level) {
        // The overrides map only holds dimensions that have an entry.
        GenVars o = overrides.get(level.dimension().identifier());
        if (o != null) {
            return o;
        }
        // Without an override the values are read from the config on every call, not cached.
        int[] v = base();
        return new GenVars(v[0], v[1], v[2], v[3], v[4], v[5], v[6]);
    }

    public static BlockMatcher replaceable() {
        return replaceable;
    }

    public static BlockMatcher cascadeRock() {
        return cascadeRock;
    }

    public static BlockMatcher neverBreak() {
        return neverBreak;
    }

    public static BlockMatcher fragile() {
        return fragile;
    }

    public static BiomeMatcher exclude() {
        return exclude;
    }

    public static BiomeMatcher flowExclude() {
        return flowExclude;
    }

    public static BiomeMatcher rivers() {
        return rivers;
    }

    /**
     * Rules in config order; the list is immutable.
     */
    public static List<ErosionRule> erosion() {
        return erosion;
    }

    /**
     * Entries are trimmed and lowercased; the set is immutable.
     */
    public static Set<String> extraFlowMods() {
        return extraFlowMods;
    }
}
