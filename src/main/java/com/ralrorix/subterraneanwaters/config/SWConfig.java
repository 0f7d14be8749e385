/*
 * Declares every tunable value of the mod on one NeoForge ModConfigSpec builder and, alongside it,
 * keeps a registry of Entry records so values can be listed, found by key and set from text. A
 * static block walks the sections in order. section() pushes a builder level and remembers its
 * name, each typed helper defines one value and appends an Entry whose path is that name plus the
 * key, and BUILDER.pop() closes the level. Once every section is closed, the builder is built into
 * SPEC. parseValue and parseListInput turn user text into a value of an entry's kind and check the
 * entry's declared range, but store nothing.
 */
package com.ralrorix.subterraneanwaters.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Single typed configuration backing every gameplay variable. Each value
 * registers itself as an {@link Entry} through the builder helpers below, so it
 * can be listed, looked up by key and parsed from text input.
 */
public final class SWConfig {

    /**
     * Length cap for a single string inside any list value. It is checked in two places: by
     * anyString when the config is loaded, and by parseValue for typed input. A 256-character
     * entry passes both checks and a 257-character one fails both.
     */
    public static final int MAX_ENTRY_LENGTH = 256;

    /** What to do with blocks broken by rapids and waterfalls. */
    public enum DropMode { drop, destroy }
    /** Particle used for current particles. */
    public enum ParticleKind { wake, splash, bubble }

    /** Who sees the server HUD zone indicator. */
    public enum Audience { operators_and_creative, operators, creative, everyone }

    /** Value type of an entry. */
    public enum Kind { BOOL, INT, DOUBLE, ENUM, STRING_LIST }

    /** One registered config value. */
    public record Entry(String key, String path, Kind kind,
                        ModConfigSpec.ConfigValue<?> value, List<String> listDefault) {}

    /**
     * The one builder every helper defines into. Static initializers run in source order and the
     * static block uses this and the two fields below while it runs, so all three must stay
     * declared above that block.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * Every registered value, in definition order. Only add() appends to it, and add() is reached
     * only from the helpers the static block calls, so the list is complete and no longer changes
     * once class initialization has finished.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();
    /**
     * Name of the section most recently opened by section(). add() prefixes it to each key, giving
     * paths such as General.chanceGenerate. BUILDER.pop() does not reset it, so a value defined
     * after a pop but before the next section() would still carry the previous section's name in
     * its path.
     */
    private static String currentSection = "";

    // --- String list defaults: ids (namespace:path) or tags (#namespace:path). ---

    public static final List<String> DEF_EXCLUDE = List.of(
            "#minecraft:is_ocean", "#minecraft:is_river", "minecraft:swamp", "minecraft:mangrove_swamp");
    /**
     * Default shared by five lists: dimensions, flowDimensions, rapidsDimensions,
     * erosionDimensions and redepositDimensions. Editing it changes all five defaults at once. As
     * an immutable List.of instance, it cannot be altered through any of them.
     */
    public static final List<String> DEF_DIMS = List.of("minecraft:overworld");
    /**
     * Default for dimensionOverrides. Its keys use the exact capitalised names registered under
     * GenerationVariables. The Nether numbers 31, -9 and 12 sit inside the ranges those entries
     * declare: -2048..2047 for LiquidLevel, -100..100 for NoiseSummand and 1..32 for
     * HighOverheadLimit.
     */
    public static final List<String> DEF_OVERRIDES =
            List.of("minecraft:the_nether|LiquidLevel=31|NoiseSummand=-9|HighOverheadLimit=12");
    /**
     * Default for replaceableBlocks. Plain strings are block ids and strings starting with # are
     * tags, the same convention as every other block list here. The #c:ores entry shows a tag
     * outside the minecraft namespace.
     */
    public static final List<String> DEF_REPLACEABLE = List.of(
            "#minecraft:base_stone_overworld", "#minecraft:base_stone_nether",
            "#minecraft:dirt", "#minecraft:sand", "minecraft:gravel", "minecraft:clay",
            "#c:ores", "minecraft:calcite", "minecraft:dripstone_block",
            "minecraft:smooth_basalt", "minecraft:sandstone", "minecraft:red_sandstone",
            "minecraft:end_stone");

    /**
     * Default for cascadeWallBlocks. It is a strict subset of DEF_REPLACEABLE that leaves out
     * Nether stone, sand, gravel, clay, ores, both sandstones and end stone.
     */
    public static final List<String> DEF_CASCADE_ROCK = List.of(
            "#minecraft:base_stone_overworld", "#minecraft:dirt", "minecraft:calcite",
            "minecraft:dripstone_block", "minecraft:smooth_basalt");

    /**
     * Default for riverBiomes. The same tag is also in DEF_EXCLUDE, so by default river biomes
     * fall under both settings: excluded from cavern generation and given river drift. The two
     * entries are separate and only share this tag.
     */
    public static final List<String> DEF_RIVERS = List.of("#minecraft:is_river");
    /**
     * Default for flowExcludedBiomes. Only the ocean tag is listed, unlike DEF_EXCLUDE, which also
     * names the river tag, swamp and mangrove swamp.
     */
    public static final List<String> DEF_FLOW_EXCLUDE = List.of("#minecraft:is_ocean");
    /**
     * Default for neverBreakBlocks. It combines two vanilla tags with individual blocks such as
     * obsidian, spawners and budding amethyst.
     */
    public static final List<String> DEF_NEVER_BREAK = List.of(
            "#minecraft:wither_immune", "#minecraft:dragon_immune", "minecraft:obsidian",
            "minecraft:crying_obsidian", "minecraft:respawn_anchor", "minecraft:spawner",
            "minecraft:trial_spawner", "minecraft:vault", "minecraft:budding_amethyst");
    /**
     * Default for fragileBlocks. The dirt and sand tags, gravel and clay appear here as well as in
     * DEF_REPLACEABLE, DEF_REDEPOSIT_SOURCES and DEF_REDEPOSIT_KEEP. By default those four are
     * therefore listed as carvable, fragile, redeposit sources and kept blocks all at once.
     */
    public static final List<String> DEF_FRAGILE = List.of(
            "#minecraft:leaves", "minecraft:glass", "minecraft:glass_pane", "#minecraft:wool",
            "minecraft:snow_block", "minecraft:moss_block", "#minecraft:dirt",
            "#minecraft:sand", "minecraft:gravel", "minecraft:clay");
    /** "source->result|chance" or "source->result|chance|minSpeed". */
    public static final List<String> DEF_EROSION = List.of(
            "minecraft:stone->minecraft:cobblestone|0.02",
            "minecraft:cobblestone->minecraft:gravel|0.04",
            "minecraft:mossy_cobblestone->minecraft:gravel|0.03",
            "minecraft:gravel->minecraft:sand|0.03|0.5",
            "minecraft:granite->minecraft:gravel|0.02",
            "minecraft:diorite->minecraft:gravel|0.02",
            "minecraft:andesite->minecraft:gravel|0.02",
            "minecraft:deepslate->minecraft:cobbled_deepslate|0.01",
            "minecraft:cobbled_deepslate->minecraft:gravel|0.02",
            "minecraft:sandstone->minecraft:sand|0.05",
            "minecraft:red_sandstone->minecraft:red_sand|0.05",
            "minecraft:grass_block->minecraft:dirt|0.1",
            "minecraft:farmland->minecraft:dirt|0.2",
            "minecraft:coarse_dirt->minecraft:gravel|0.05",
            "minecraft:dirt->minecraft:air|0.04|0.5",
            "minecraft:sand->minecraft:air|0.02|1.0",
            "minecraft:stone_bricks->minecraft:cracked_stone_bricks|0.01");

    /** Extra mod ids that take over water flow when loaded. */
    public static final List<String> DEF_EXTRA_FLOW_MODS = List.of();

    /**
     * Default for redepositSources. Every entry of DEF_REDEPOSIT_KEEP also appears here, so each
     * block kept as itself is also a qualifying source. The remaining entries, such as the stone
     * types, calcite and smooth basalt, are the ones the fallback block is described as standing
     * in for.
     */
    public static final List<String> DEF_REDEPOSIT_SOURCES = List.of(
            "#minecraft:base_stone_overworld", "#minecraft:base_stone_nether",
            "#minecraft:dirt", "#minecraft:sand", "minecraft:gravel", "minecraft:clay",
            "minecraft:cobblestone", "minecraft:mossy_cobblestone",
            "minecraft:cobbled_deepslate", "minecraft:sandstone", "minecraft:red_sandstone",
            "minecraft:calcite", "minecraft:dripstone_block", "minecraft:smooth_basalt");
    /**
     * Default for redepositKeepBlocks. Every entry also appears in DEF_REDEPOSIT_SOURCES, and
     * every entry except the two cobblestones also appears in DEF_FRAGILE.
     */
    public static final List<String> DEF_REDEPOSIT_KEEP = List.of(
            "#minecraft:dirt", "#minecraft:sand", "minecraft:gravel", "minecraft:clay",
            "minecraft:cobblestone", "minecraft:mossy_cobblestone");
    /**
     * Default for redepositFallbackBlock. It is a list with a single element because the value is
     * declared through stringList like the other block settings, even though only its first valid
     * entry is described as used.
     */
    public static final List<String> DEF_REDEPOSIT_FALLBACK = List.of("minecraft:gravel");

    // =================== [General] ===================

    public static final ModConfigSpec.IntValue CHANCE_GENERATE;
    /**
     * These fields are blank finals, each assigned exactly once in the static block below. The
     * compiler rejects the class if one is left unassigned, so a new field needs a matching helper
     * call there.
     */
    public static final ModConfigSpec.IntValue CHANCE_REGION;
    public static final ModConfigSpec.BooleanValue FLOOD_UNDER_WATER;
    /**
     * Every list-typed value, like this one, comes from stringList(). Its elements must be strings
     * of at most MAX_ENTRY_LENGTH characters, and the list itself may be empty.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> REPLACEABLE;

    // =================== [Biomes] ===================

    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXCLUDE_BIOMES;
    /** Blocks around each column checked for excluded biomes. */
    public static final ModConfigSpec.IntValue BIOME_BLEND;
    /** How strongly caverns are pushed back near excluded biomes and region edges. */
    public static final ModConfigSpec.DoubleValue EDGE_FALLOFF;

    // =================== [Generation] ===================

    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIMENSIONS;
    /** "dimension|Key=value|..." strings. */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIM_OVERRIDES;

    // =================== [GenerationVariables] ===================

    public static final ModConfigSpec.IntValue LOW_LIMIT;
    public static final ModConfigSpec.IntValue LOW_OVERHEAD;
    public static final ModConfigSpec.IntValue HIGH_LIMIT;
    public static final ModConfigSpec.IntValue HIGH_OVERHEAD;
    public static final ModConfigSpec.IntValue NOISE_SUMMAND;
    public static final ModConfigSpec.IntValue LIQUID_LEVEL;
    /** World Y of noise layer 0. */
    public static final ModConfigSpec.IntValue BASE_Y;

    // =================== [flow] master & gating ===================

    public static final ModConfigSpec.BooleanValue FLOW_ENABLED;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FLOW_DIMS;
    public static final ModConfigSpec.BooleanValue FLOW_UNDERGROUND;
    public static final ModConfigSpec.BooleanValue FLOW_SURFACE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FLOW_EXCLUDE_BIOMES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> RIVER_BIOMES;

    // =================== [flow] dynamics ===================

    public static final ModConfigSpec.DoubleValue FLOWING_PUSH;
    public static final ModConfigSpec.DoubleValue RIVER_DRIFT;
    public static final ModConfigSpec.DoubleValue UNDERGROUND_DRIFT;
    public static final ModConfigSpec.IntValue DRIFT_SCALE;
    /** River drift follows the river downstream, toward lower continentalness. */
    public static final ModConfigSpec.BooleanValue RIVER_ALIGNED;
    /** Where no river direction can be found, use the seeded drift field instead
     *  of no drift. */
    public static final ModConfigSpec.BooleanValue RIVER_NOISE_FALLBACK;
    /** How far, in blocks, a river is followed each way to decide downstream. */
    public static final ModConfigSpec.IntValue RIVER_FOLLOW_DISTANCE;
    /** Step length, in blocks, while following a river for the downstream decision. */
    public static final ModConfigSpec.IntValue RIVER_FOLLOW_STEP;
    /** Distance, in blocks, between the noise samples used to find the river's bearing. */
    public static final ModConfigSpec.IntValue RIVER_GRADIENT_RADIUS;
    /** Side length, in blocks, of the squares sharing a single downstream decision. */
    public static final ModConfigSpec.IntValue RIVER_SIGN_CELL;
    /** Still surface water outside river biomes drifts at this strength.
     *  0 keeps still water calm. */
    public static final ModConfigSpec.DoubleValue STILL_WATER_DRIFT;
    public static final ModConfigSpec.IntValue CHANNEL_RADIUS;
    public static final ModConfigSpec.DoubleValue CHANNEL_BOOST;
    public static final ModConfigSpec.DoubleValue FALLING_PUSH;
    public static final ModConfigSpec.DoubleValue MAX_CURRENT;
    public static final ModConfigSpec.IntValue ENTITY_INTERVAL;

    // =================== [flow] entities & features ===================

    public static final ModConfigSpec.BooleanValue PUSH_PLAYERS;
    public static final ModConfigSpec.BooleanValue PUSH_MOBS;
    public static final ModConfigSpec.BooleanValue PUSH_ITEMS;
    public static final ModConfigSpec.BooleanValue PUSH_BOATS;
    public static final ModConfigSpec.BooleanValue FLOW_PARTICLES;
    public static final ModConfigSpec.BooleanValue CASCADES;
    public static final ModConfigSpec.IntValue CASCADE_ATTEMPTS;
    public static final ModConfigSpec.IntValue CASCADE_MIN_Y;
    public static final ModConfigSpec.IntValue CASCADE_MAX_Y;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CASCADE_ROCK;

    // Shore slide: keep entities in a current moving along shores.
    public static final ModConfigSpec.BooleanValue SLIDE_ENABLED;
    public static final ModConfigSpec.DoubleValue SLIDE_MIN_SPEED;
    public static final ModConfigSpec.DoubleValue SLIDE_MULTIPLIER;
    public static final ModConfigSpec.IntValue SLIDE_STUCK_TICKS;
    public static final ModConfigSpec.DoubleValue SLIDE_NUDGE;

    // Multiplier on the horizontal current push for boats and rafts.
    public static final ModConfigSpec.DoubleValue BOAT_CURRENT;

    // Push players, and boats or mounts a player steers, on that player's own client.
    public static final ModConfigSpec.BooleanValue CLIENT_PUSH;

    // =================== [compat] ===================

    public static final ModConfigSpec.BooleanValue YIELD_STREAMS;
    public static final ModConfigSpec.BooleanValue YIELD_DYNAMIC;
    public static final ModConfigSpec.BooleanValue YIELD_REFLOWING;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_FLOW_MODS;
    /** Keep rapids and waterfall destruction running while a flow mod has taken over. */
    public static final ModConfigSpec.BooleanValue RAPIDS_WITH_FLOW_MODS;
    /** Keep natural erosion running while a flow mod has taken over. */
    public static final ModConfigSpec.BooleanValue EROSION_WITH_FLOW_MODS;
    /** Keep generating underground cascades while a flow mod has taken over. */
    public static final ModConfigSpec.BooleanValue CASCADES_WITH_FLOW_MODS;

    // =================== [rapids] ===================

    public static final ModConfigSpec.BooleanValue RAPIDS_ENABLED;
    /**
     * Starts from DEF_DIMS like the other dimension lists but is stored and edited separately, so
     * rapids can be limited to other dimensions than currents or erosion.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> RAPIDS_DIMS;
    public static final ModConfigSpec.IntValue MIN_FALL;
    public static final ModConfigSpec.DoubleValue POUND_PER_BLOCK;
    public static final ModConfigSpec.DoubleValue MIN_RUSH_SPEED;
    public static final ModConfigSpec.DoubleValue RUSH_STRENGTH;
    public static final ModConfigSpec.BooleanValue RUSH_BED;
    public static final ModConfigSpec.DoubleValue MAX_HARDNESS;
    public static final ModConfigSpec.DoubleValue BREAK_CHANCE;
    public static final ModConfigSpec.IntValue BREAK_DELAY;
    public static final ModConfigSpec.IntValue BREAKS_PER_TICK;
    public static final ModConfigSpec.IntValue MAX_QUEUE;
    public static final ModConfigSpec.IntValue MAX_PLUNGE;
    /**
     * Declared as an EnumValue, so parseValue matches typed text against the DropMode constant
     * names without regard to case. For example, DESTROY gives DropMode.destroy.
     */
    public static final ModConfigSpec.EnumValue<DropMode> DROP_MODE;
    public static final ModConfigSpec.BooleanValue BREAK_BLOCK_ENTITIES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> NEVER_BREAK;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FRAGILE;

    // =================== [rapids] entity damage ===================

    public static final ModConfigSpec.BooleanValue ENTITY_DAMAGE;
    /**
     * Damage amounts in this group are doubles in half hearts. Each is bounded 0..100, except
     * maxDamagePerHit, which goes up to 1000.
     */
    public static final ModConfigSpec.DoubleValue WATERFALL_DAMAGE;
    public static final ModConfigSpec.DoubleValue RAPIDS_DAMAGE;
    public static final ModConfigSpec.DoubleValue MAX_DAMAGE;
    public static final ModConfigSpec.IntValue DAMAGE_INTERVAL;
    public static final ModConfigSpec.BooleanValue DAMAGE_PLAYERS;
    public static final ModConfigSpec.BooleanValue DAMAGE_MOBS;
    /** Extra push multiplier for entities in rapids (>= minRushSpeed). */
    public static final ModConfigSpec.DoubleValue RAPIDS_PUSH;

    // =================== [erosion] ===================

    public static final ModConfigSpec.BooleanValue EROSION_ENABLED;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EROSION_DIMS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EROSION_RULES;
    public static final ModConfigSpec.IntValue EROSION_INTERVAL;
    public static final ModConfigSpec.IntValue EROSION_SAMPLES;
    public static final ModConfigSpec.IntValue EROSION_RADIUS;
    public static final ModConfigSpec.IntValue EROSION_MAX_CHANGES;
    public static final ModConfigSpec.IntValue EROSION_MAX_PLAYERS;
    public static final ModConfigSpec.DoubleValue STILL_FACTOR;
    public static final ModConfigSpec.DoubleValue FLOWING_FACTOR;
    public static final ModConfigSpec.DoubleValue SPEED_FACTOR;
    public static final ModConfigSpec.BooleanValue ERODE_SIDES;
    public static final ModConfigSpec.BooleanValue ERODE_SURFACE;
    public static final ModConfigSpec.BooleanValue ERODE_UNDERGROUND;

    // =================== [redeposit] ===================

    public static final ModConfigSpec.BooleanValue REDEPOSIT_ENABLED;
    /**
     * These two switches sit beside REDEPOSIT_ENABLED in the same section, so each source of
     * dislodged blocks can be turned off on its own.
     */
    public static final ModConfigSpec.BooleanValue REDEPOSIT_RAPIDS;
    public static final ModConfigSpec.BooleanValue REDEPOSIT_EROSION;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> REDEPOSIT_DIMS;
    public static final ModConfigSpec.DoubleValue REDEPOSIT_CHANCE;
    public static final ModConfigSpec.IntValue REDEPOSIT_MIN_DELAY;
    public static final ModConfigSpec.IntValue REDEPOSIT_MAX_DELAY;
    public static final ModConfigSpec.IntValue REDEPOSIT_MIN_DIST;
    public static final ModConfigSpec.IntValue REDEPOSIT_MAX_DIST;
    public static final ModConfigSpec.IntValue REDEPOSIT_PER_TICK;
    public static final ModConfigSpec.IntValue REDEPOSIT_MAX_QUEUE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> REDEPOSIT_SOURCES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> REDEPOSIT_KEEP;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> REDEPOSIT_FALLBACK;

    // =================== [currentVisuals] ===================

    public static final ModConfigSpec.BooleanValue CURRENT_PARTICLES;
    /**
     * Defaults to false, unlike rapidsWithFlowMods and erosionWithFlowMods in the compat section,
     * which both default to true.
     */
    public static final ModConfigSpec.BooleanValue CURRENT_PARTICLES_FLOW_MODS;
    public static final ModConfigSpec.BooleanValue CURRENT_SHOW_DRIFT;
    /**
     * When typed input is rejected, parseValue lists the ParticleKind names as [wake, splash,
     * bubble], the same spelling the config description uses.
     */
    public static final ModConfigSpec.EnumValue<ParticleKind> CURRENT_PARTICLE_TYPE;
    public static final ModConfigSpec.IntValue CURRENT_INTERVAL;
    public static final ModConfigSpec.IntValue CURRENT_RADIUS;
    public static final ModConfigSpec.IntValue CURRENT_SAMPLES;
    public static final ModConfigSpec.IntValue CURRENT_MAX_PER_PASS;
    public static final ModConfigSpec.IntValue CURRENT_MAX_PLAYERS;
    public static final ModConfigSpec.DoubleValue CURRENT_SPEED;

    // Client-side bubbles that travel with the current on water surfaces.
    public static final ModConfigSpec.BooleanValue CLIENT_PARTICLES;
    /**
     * Client bubble values have narrower ranges than their server counterparts. For example, the
     * client radius runs 4..48 against 4..64 for currentParticleRadius.
     */
    public static final ModConfigSpec.IntValue CLIENT_PARTICLE_INTERVAL;
    public static final ModConfigSpec.IntValue CLIENT_PARTICLE_RADIUS;
    public static final ModConfigSpec.IntValue CLIENT_PARTICLE_SAMPLES;
    public static final ModConfigSpec.IntValue CLIENT_PARTICLE_MAX;
    public static final ModConfigSpec.BooleanValue CLIENT_PARTICLE_VIEW_ONLY;
    public static final ModConfigSpec.DoubleValue CLIENT_PARTICLE_SPEED;
    public static final ModConfigSpec.IntValue CLIENT_PARTICLE_LIFETIME;
    public static final ModConfigSpec.DoubleValue CLIENT_PARTICLE_SIZE;

    // =================== [locator] ===================

    public static final ModConfigSpec.BooleanValue HUD_ENABLED;
    /**
     * Defaults to operators_and_creative. Its accepted text forms are the four Audience constant
     * names, in any letter case.
     */
    public static final ModConfigSpec.EnumValue<Audience> HUD_AUDIENCE;
    public static final ModConfigSpec.IntValue HUD_INTERVAL;
    public static final ModConfigSpec.IntValue LOCATE_DEFAULT_RADIUS;
    public static final ModConfigSpec.IntValue LOCATE_MAX_RADIUS;
    public static final ModConfigSpec.IntValue LOCATE_MAX_CHUNKS;
    public static final ModConfigSpec.IntValue LOCATE_MAX_RESULTS;
    public static final ModConfigSpec.IntValue LOCATE_MIN_VOLUME;
    public static final ModConfigSpec.IntValue LOCATE_MERGE;
    public static final ModConfigSpec.IntValue HERE_RADIUS;
    public static final ModConfigSpec.IntValue GOTO_RADIUS;

    // =================== [debug] ===================

    public static final ModConfigSpec.BooleanValue DEBUG;

    /**
     * Assigned by the last statement of the static block, after every section has been pushed and
     * popped. Touching any field of this class from elsewhere runs that whole block first, so SPEC
     * and all the values are created together.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Every section repeats one pattern: section() opens and names the level, the helpers
        // register values, and BUILDER.pop() closes it. The first argument to each helper is the
        // key written to the config file and stored in Entry.key; the Java field name is never
        // used.
        section("General");
        // A whole-number percent from 0 to 100. Typed input of 150 fails parseValue with "must be
        // between 0 and 100", and -1 fails the same way.
        CHANCE_GENERATE = integer("chanceGenerate", 75, 0, 100,
                "75% chance by default, set to 0 to disable, max is 100. "
                        + "Percent of the land (in regions of chanceRegionSize chunks) that gets subterranean "
                        + "waters. Regions fade into each other, so no chunk walls are left behind. "
                        + "Default: 75.");
        // Measured in chunks, so the default 4 means regions 4 × 16 = 64 blocks wide. The upper
        // bound of 64 allows regions up to 1024 blocks wide.
        CHANCE_REGION = integer("chanceRegionSize", 4, 1, 64,
                "Width, in chunks, of one region rolled against chanceGenerate. Bigger regions make fewer "
                        + "but larger cavern systems. "
                        + "Default: 4.");
        // Boolean entries carry no range. For them, parseValue accepts only the words true, on,
        // yes, false, off and no, in any letter case.
        FLOOD_UNDER_WATER = bool("floodCavernsUnderWater", true,
                "When a cavern would leave an air pocket directly under water (an ocean floor, a lake, an "
                        + "aquifer), fill that pocket with water instead, so no air bubbles appear under the "
                        + "sea. "
                        + "Default: true.");
        // stringList stores this default both in the builder and in Entry.listDefault. For every
        // non-list entry, listDefault is null.
        REPLACEABLE = stringList("replaceableBlocks", DEF_REPLACEABLE,
                "Blocks (namespace:path) or block tags (#namespace:path) that caverns may carve out. Fluids, "
                        + "block entities and anything not listed are never carved. "
                        + "Default: stone, dirt, sand, gravel, clay and ore examples.");
        // Each pop must match the preceding section(). Leaving one out would nest the next section
        // inside this one, while currentSection, and so Entry.path, would still show a single
        // level.
        BUILDER.pop();

        section("Biomes");
        EXCLUDE_BIOMES = stringList("excludeBiomes", DEF_EXCLUDE,
                "Biomes to not generate in. Biome ids (minecraft:swamp), biome tags (#minecraft:is_ocean) "
                        + "or old style plain names (swamp). "
                        + "Default: oceans, rivers, swamp and mangrove swamp.");
        // Bounded 0..16, so at most 16 blocks around a column are checked, one chunk's width.
        BIOME_BLEND = integer("biomeBlendRadius", 12, 0, 16,
                "Blocks around each column checked for excluded biomes. Caverns shrink smoothly toward "
                        + "excluded biomes instead of ending in a flat wall. 0 checks only the column itself. "
                        + "Default: 12.");
        // A double range of 0.0..1000.0. Because the bounds are stored as Double objects, a
        // rejected input reports them as "must be between 0.0 and 1000.0".
        EDGE_FALLOFF = number("edgeFalloffStrength", 30.0D, 0.0D, 1000.0D,
                "How strongly caverns are pushed back near excluded biomes and region edges. Higher values "
                        + "give a wider rock margin. "
                        + "Default: 30.0.");
        BUILDER.pop();

        section("Generation");
        // Generation's own dimension list. It shares the DEF_DIMS default with the flow, rapids,
        // erosion and redeposit lists.
        DIMENSIONS = stringList("dimensions", DEF_DIMS,
                "Dimensions to generate in (namespace:path). "
                        + "Default: [minecraft:overworld].");
        // Each override string is a single list element, so one dimension's whole Key=value chain
        // must fit within MAX_ENTRY_LENGTH characters or the element is rejected.
        DIM_OVERRIDES = stringList("dimensionOverrides", DEF_OVERRIDES,
                "Per dimension generation variables, replacing the old per dimension files. Format: "
                        + "dimension|Key=value|Key=value with keys from GenerationVariables. Only used for "
                        + "dimensions listed in dimensions. "
                        + "Default: a Nether example.");
        BUILDER.pop();

        // Placed between the pop of Generation and the section() call, this comment is held by the
        // builder and applied by the push of GenerationVariables rather than by any value.
        BUILDER.comment("Height changes with step of 4 during noise generation. So 32 here ~ 128 in world. Some of these values are causing striations.");

        // Keys in this section are capitalised, unlike every other section. The default
        // dimensionOverrides string spells LiquidLevel, NoiseSummand and HighOverheadLimit exactly
        // as they are registered here.
        section("GenerationVariables");
        // LowLimit allows 1..33, while both overhead limits stop at 32 and HighLimit starts at 0.
        // The builder and parseValue each check every range on its own.
        LOW_LIMIT = integer("LowLimit", 3, 1, 33,
                "Height at which noise value begins to halt. Counted in noise layers of 4 blocks above BaseY. "
                        + "Default: 3.");
        LOW_OVERHEAD = integer("LowOverheadLimit", 3, 1, 32,
                "Height at which noise is guaranteed to halt. Counted in noise layers of 4 blocks. "
                        + "Default: 3.");
        HIGH_LIMIT = integer("HighLimit", 4, 0, 32,
                "Height at which noise value begins to halt. Counted in noise layers of 4 blocks above BaseY. "
                        + "Default: 4.");
        HIGH_OVERHEAD = integer("HighOverheadLimit", 18, 1, 32,
                "Height at which noise is guaranteed to halt. Counted in noise layers of 4 blocks. "
                        + "Default: 18.");
        // One of the integer ranges that goes negative, from -100 to 100. Both the default -7 and
        // the Nether override -9 fall inside it.
        NOISE_SUMMAND = integer("NoiseSummand", -7, -100, 100,
                "Value simply added to noise before height controling, allows to control size of caverns. "
                        + "Any value above -3 yield enormous caverns. "
                        + "Default: -7.");
        // A world Y rather than a layer count. parseValue accepts -64 or +13, but rejects 13.5 as
        // not a whole number and 5000 as out of range.
        LIQUID_LEVEL = integer("LiquidLevel", 13, -2048, 2047,
                "Water level. Actual Y-coordinate in world. Clamped to the dimension's height. "
                        + "Default: 13.");
        // Shares the -2048..2047 range with LiquidLevel and the two cascade Y bounds.
        BASE_Y = integer("BaseY", 0, -2048, 2047,
                "World Y of noise layer 0. The noise covers 25 layers (100 blocks) upward from here. 0 "
                        + "matches the original mod; -64 moves caverns into the deepslate. "
                        + "Default: 0.");
        BUILDER.pop();

        // Section names are used exactly as written. Paths here therefore start with a lower-case
        // flow., while the first sections start with a capital, as in General.chanceGenerate.
        section("flow");
        FLOW_ENABLED = bool("flowEnabled", true,
                "Master switch for the Subterranean Waters flow system: currents that carry entities, "
                        + "underground cascades and flow particles. Turned off automatically while a flow "
                        + "mod from the compat section is loaded. "
                        + "Default: true.");
        // Defaults to DEF_DIMS like the Generation list but is a separate entry, so currents can
        // run in a different set of dimensions than cavern generation.
        FLOW_DIMS = stringList("flowDimensions", DEF_DIMS,
                "Dimensions (namespace:path) where currents run. "
                        + "Default: [minecraft:overworld].");
        FLOW_UNDERGROUND = bool("flowUnderground", true,
                "Run currents in water that cannot see the sky (caves and subterranean waters). "
                        + "Default: true.");
        FLOW_SURFACE = bool("flowSurface", true,
                "Run currents in water that can see the sky (the overworld surface). "
                        + "Default: true.");
        FLOW_EXCLUDE_BIOMES = stringList("flowExcludedBiomes", DEF_FLOW_EXCLUDE,
                "Biome ids or tags where surface drift currents are skipped. Flowing water there still "
                        + "pushes as configured. "
                        + "Default: [#minecraft:is_ocean].");
        RIVER_BIOMES = stringList("riverBiomes", DEF_RIVERS,
                "Biome ids or tags whose still surface water drifts like a river current. "
                        + "Default: [#minecraft:is_river].");
        // Pushes and drift strengths in this section are doubles in blocks per tick.
        // flowingWaterPush, fallingWaterPush and the three drift strengths are each capped at 1.0.
        FLOWING_PUSH = number("flowingWaterPush", 0.02D, 0.0D, 1.0D,
                "Extra push per check, in blocks per tick, from flowing water, on top of vanilla's own "
                        + "push. "
                        + "Default: 0.02.");
        RIVER_DRIFT = number("riverDriftStrength", 0.012D, 0.0D, 1.0D,
                "Push per check from still water in river biomes. With riverAlignedDrift on it runs along "
                        + "the river toward downstream. "
                        + "Default: 0.012.");
        UNDERGROUND_DRIFT = number("undergroundDriftStrength", 0.008D, 0.0D, 1.0D,
                "Push per check from still underground water (subterranean lakes and rivers), following the "
                        + "current field. "
                        + "Default: 0.008.");
        // Integer range 8..4096 blocks, so a scale of 0 can never be stored for the drift field.
        DRIFT_SCALE = integer("driftFieldScale", 96, 8, 4096,
                "Size, in blocks, of the bends in the seeded drift field used underground, in lakes and as "
                        + "the river fallback. Bigger values give straighter currents. "
                        + "Default: 96.");
        RIVER_ALIGNED = bool("riverAlignedDrift", true,
                "River drift follows the river: the direction comes from the world generator's river valley noise and points downstream, toward lower continentalness (the sea). "
                        + "The server works it out and sends it to modded clients per chunk. "
                        + "Default: true.");
        RIVER_NOISE_FALLBACK = bool("riverNoiseFallback", false,
                "Where no river direction can be found (custom world generators, flat valleys), use the old seeded drift field instead of no drift. "
                        + "The old field ignores the river's shape. "
                        + "Default: false.");
        // With the defaults, following 2048 blocks in steps of 32 takes 2048 / 32 = 64 steps each
        // way. At the extremes, 8192 with a step of 4 would take 2048 steps each way.
        RIVER_FOLLOW_DISTANCE = integer("riverFollowDistance", 2048, 64, 8192,
                "How far, in blocks, the river is followed each way to decide which way is downstream (toward lower continentalness). "
                        + "Longer gives fewer direction changes along a river but costs more the first time an area is worked out. "
                        + "Default: 2048.");
        RIVER_FOLLOW_STEP = integer("riverFollowStep", 32, 4, 256,
                "Step length, in blocks, used when following a river to decide downstream. "
                        + "Default: 32.");
        RIVER_GRADIENT_RADIUS = integer("riverGradientRadius", 16, 2, 64,
                "Distance, in blocks, between the noise samples used to find the river's bearing. "
                        + "Larger values smooth out small wiggles. "
                        + "Default: 16.");
        // Sized in blocks, 8..512. At the default 64, one decision square is four chunks on a
        // side.
        RIVER_SIGN_CELL = integer("riverDownstreamCellSize", 64, 8, 512,
                "Size, in blocks, of the squares in which one stretch of river centre line shares a single downstream decision. "
                        + "Bigger squares mean fewer computations and fewer direction changes. "
                        + "Default: 64.");
        // The default 0.0 sits on the lower bound of its range, so this drift starts off without
        // needing a separate switch.
        STILL_WATER_DRIFT = number("stillWaterDriftStrength", 0.0D, 0.0D, 1.0D,
                "Push per check from still surface water outside river biomes (lakes, ponds, swamps), following the seeded drift field. "
                        + "Excluded biomes such as oceans stay still. 0 keeps lakes calm. "
                        + "Default: 0.0.");
        CHANNEL_RADIUS = integer("channelScanRadius", 6, 1, 16,
                "How far, in blocks, the width of a water channel is measured. Narrow channels flow faster. "
                        + "Default: 6.");
        // Bounded below by 1.0, so the narrow-channel multiplier can only raise the current, never
        // lower it.
        CHANNEL_BOOST = number("narrowChannelMaxBoost", 2.0D, 1.0D, 10.0D,
                "Current multiplier in a channel one block wide. Wider channels get less, down to 1.0 at "
                        + "full scan width. "
                        + "Default: 2.0.");
        FALLING_PUSH = number("fallingWaterPush", 0.05D, 0.0D, 1.0D,
                "Downward push per check for entities inside falling water (waterfalls). "
                        + "Default: 0.05.");
        MAX_CURRENT = number("maxCurrentSpeed", 0.6D, 0.0D, 4.0D,
                "Highest horizontal speed, in blocks per tick, that currents alone can push an entity to. "
                        + "Default: 0.6.");
        // Minimum 1, so the check interval can never be zero ticks.
        ENTITY_INTERVAL = integer("entityCheckInterval", 2, 1, 200,
                "Ticks between current checks for each entity in water. Pushes scale with this so speed "
                        + "stays the same. "
                        + "Default: 2.");
        PUSH_PLAYERS = bool("pushPlayers", true,
                "Currents push players. "
                        + "Default: true.");
        PUSH_MOBS = bool("pushMobs", true,
                "Currents push mobs and animals. "
                        + "Default: true.");
        PUSH_ITEMS = bool("pushItems", true,
                "Currents push dropped items and experience orbs. "
                        + "Default: true.");
        PUSH_BOATS = bool("pushBoats", true,
                "Currents push boats, rafts and other vehicles. "
                        + "Default: true.");
        FLOW_PARTICLES = bool("flowParticles", true,
                "Show splash and bubble particles at waterfall bases and rapids found near players. "
                        + "Default: true.");
        CASCADES = bool("cascadesEnabled", true,
                "Generate underground cascades: water springs in cavern and cave walls that pour into the "
                        + "space below. Only in dimensions listed in Generation.dimensions. "
                        + "Default: true.");
        // 0 is within range and means no spots are tried in any chunk.
        CASCADE_ATTEMPTS = integer("cascadeAttemptsPerChunk", 6, 0, 256,
                "Spots tried per chunk for an underground cascade. Most tries fail, so the real count is "
                        + "lower. "
                        + "Default: 6.");
        // cascadeMinY and cascadeMaxY are two independent entries, and each is range-checked only
        // on its own.
        CASCADE_MIN_Y = integer("cascadeMinY", -32, -2048, 2047,
                "Lowest world Y for a cascade spring. "
                        + "Default: -32.");
        CASCADE_MAX_Y = integer("cascadeMaxY", 56, -2048, 2047,
                "Highest world Y for a cascade spring. Springs that can see the sky are skipped. "
                        + "Default: 56.");
        CASCADE_ROCK = stringList("cascadeWallBlocks", DEF_CASCADE_ROCK,
                "Blocks or block tags a cascade spring may be set into. "
                        + "Default: overworld stone, dirt and cave rock examples.");
        // The shore slide, boat and client push entries below still register under the flow
        // section, since no pop or section() call separates them. Their paths also begin with
        // flow.
        SLIDE_ENABLED = bool("shoreSlideEnabled", true,
                "Entities floating in flowing water or a current that run into a shore or the edge of the water slide along it at current speed instead of stopping. "
                        + "Default: true.");
        SLIDE_MIN_SPEED = number("shoreSlideMinSpeed", 0.05D, 0.0D, 1.0D,
                "Slowest speed, in blocks per tick, an entity is kept moving along a shore while the current pushes it. "
                        + "Default: 0.05.");
        SLIDE_MULTIPLIER = number("shoreSlideSpeedMultiplier", 4.0D, 0.0D, 20.0D,
                "Slide speed as a multiple of the current's push per tick, so a slide matches the speed the water carries things at. "
                        + "Default: 4.0.");
        // Ranges from 2 to 200 ticks. At the default 10, that is half a second at 20 ticks per
        // second.
        SLIDE_STUCK_TICKS = integer("shoreSlideStuckTicks", 10, 2, 200,
                "Ticks an entity in a current may barely move before it counts as stuck and gets a nudge toward open water. "
                        + "Default: 10.");
        SLIDE_NUDGE = number("shoreSlideNudgeStrength", 0.12D, 0.0D, 1.0D,
                "Speed, in blocks per tick, added toward open water when an entity in a current is stuck. 0 turns the nudge off. "
                        + "Default: 0.12.");
        BOAT_CURRENT = number("boatCurrentMultiplier", 2.0D, 0.0D, 10.0D,
                "Multiplier on the horizontal current push for boats and rafts, empty or ridden. At 2.0, rowing straight against plain flowing water roughly holds position. "
                        + "Default: 2.0.");
        // clientSidePush is the last flow value; the pop right after it closes the section.
        CLIENT_PUSH = bool("clientSidePush", true,
                "Push players, and boats or mounts a player steers, on that player's own client, which is where their movement is decided. Needs the mod on the client. "
                        + "Default: true.");
        BUILDER.pop();

        // Every value in compat is a boolean except extraFlowModIds.
        section("compat");
        YIELD_STREAMS = bool("yieldToStreams", true,
                "Turn off the Subterranean Waters flow system while Streams (mod id streams) is loaded, and let it handle flowing water. "
                        + "Default: true.");
        YIELD_DYNAMIC = bool("yieldToDynamicWaters", true,
                "Turn off the Subterranean Waters flow system while Dynamic Waters (mod id dynamicwaters) is loaded. "
                        + "Default: true.");
        YIELD_REFLOWING = bool("yieldToStreamsReflowing", true,
                "Turn off the Subterranean Waters flow system while Streams Reflowing (mod id streamsreflowing) is loaded. "
                        + "Default: true.");
        // An empty default is valid because stringList defines every list through
        // defineListAllowEmpty.
        EXTRA_FLOW_MODS = stringList("extraFlowModIds", DEF_EXTRA_FLOW_MODS,
                "More mod ids that should take over water flow when loaded, for example a future river mod. "
                        + "Default: empty.");
        RAPIDS_WITH_FLOW_MODS = bool("rapidsWithFlowMods", true,
                "Keep rapids and waterfall destruction running while a flow mod has taken over. They act on any fast or falling water, including that mod's. "
                        + "Default: true.");
        EROSION_WITH_FLOW_MODS = bool("erosionWithFlowMods", true,
                "Keep natural erosion running while a flow mod has taken over. "
                        + "Default: true.");
        // The only with-flow-mods switch in this section whose default is false.
        CASCADES_WITH_FLOW_MODS = bool("cascadesWithFlowMods", false,
                "Keep generating underground cascades while a flow mod has taken over. "
                        + "Default: false.");
        BUILDER.pop();

        section("rapids");
        RAPIDS_ENABLED = bool("rapidsEnabled", true,
                "Master switch for wicked rapids and waterfalls: falling water breaks what it pounds into "
                        + "and fast water breaks what it rushes into or over. "
                        + "Default: true.");
        RAPIDS_DIMS = stringList("rapidsDimensions", DEF_DIMS,
                "Dimensions (namespace:path) where rapids and waterfalls are destructive. "
                        + "Default: [minecraft:overworld].");
        MIN_FALL = integer("minFallHeight", 4, 1, 64,
                "Blocks of falling water needed before a waterfall pounds the block it lands on. "
                        + "Default: 4.");
        // At the default, a four-block fall (the minFallHeight default) gives 4 × 0.4 = 1.6. That
        // is just over the 1.5 stone hardness quoted in the text and under the 3.0
        // maxBreakHardness default.
        POUND_PER_BLOCK = number("poundStrengthPerBlock", 0.4D, 0.0D, 100.0D,
                "Breaking strength, in block hardness, added per block a waterfall falls. Stone has "
                        + "hardness 1.5, deepslate 3.0. "
                        + "Default: 0.4.");
        MIN_RUSH_SPEED = number("minRushSpeed", 1.0D, 0.0D, 20.0D,
                "Current speed (1.0 is a narrowish flowing stream, 2.0 a one block chute) needed before "
                        + "rushing water breaks blocks. "
                        + "Default: 1.0.");
        // At a speed of 1.0, the default gives 1.0 × 1.2 = 1.2, below stone's quoted 1.5. A speed
        // of 2.0 gives 2.4, which is above it.
        RUSH_STRENGTH = number("rushStrengthPerSpeed", 1.2D, 0.0D, 100.0D,
                "Breaking strength, in block hardness, per unit of current speed for rushing water. "
                        + "Default: 1.2.");
        RUSH_BED = bool("rushBreaksBed", true,
                "Rushing water also breaks the block it flows over, at half strength, cutting channels. "
                        + "Default: true.");
        // The default 3.0 equals the deepslate hardness quoted in poundStrengthPerBlock's text.
        MAX_HARDNESS = number("maxBreakHardness", 3.0D, 0.0D, 100.0D,
                "Hardest block, in block hardness, that water can ever break, however strong it is. "
                        + "Default: 3.0.");
        // A probability, so it is limited to 0.0..1.0.
        BREAK_CHANCE = number("breakChance", 0.35D, 0.0D, 1.0D,
                "Chance that a strong enough hit actually breaks the block each time it is checked. "
                        + "Default: 0.35.");
        // Up to 12000 ticks, which is ten minutes at 20 ticks per second.
        BREAK_DELAY = integer("breakDelayTicks", 20, 0, 12000,
                "Ticks between water arriving and the block being checked, plus up to the same again at "
                        + "random. "
                        + "Default: 20.");
        BREAKS_PER_TICK = integer("breaksPerTick", 4, 0, 1024,
                "Most blocks rapids and waterfalls may break per tick in one dimension. "
                        + "Default: 4.");
        // Minimum 16, so the queue limit can never be set to zero.
        MAX_QUEUE = integer("maxQueuedChecks", 4096, 16, 1000000,
                "Most pending rapids checks kept per dimension. Extra checks are dropped until the queue "
                        + "drains. "
                        + "Default: 4096.");
        // 0 is within range and, by the description, permits no digging in any column.
        MAX_PLUNGE = integer("maxPlungeDepth", 6, 0, 256,
                "Most blocks rapids and waterfalls may dig out of one column (x, z) since the server "
                        + "started, so plunge pools never reach bedrock. "
                        + "Default: 6.");
        // enumVal stores this default constant. parseValue later reads that default back to find
        // which enum type the entry uses.
        DROP_MODE = enumVal("dropMode", DropMode.drop,
                "What happens to broken blocks: drop (items drop as if mined by hand) or destroy (no drops). "
                        + "Default: drop.");
        BREAK_BLOCK_ENTITIES = bool("breakBlockEntities", false,
                "Allow water to break blocks with block entities (chests, furnaces, signs). "
                        + "Default: false.");
        NEVER_BREAK = stringList("neverBreakBlocks", DEF_NEVER_BREAK,
                "Blocks or block tags water never breaks or erodes. Bedrock, portals, obsidian and spawners "
                        + "are in the default. "
                        + "Default: wither and dragon immune tags plus examples.");
        FRAGILE = stringList("fragileBlocks", DEF_FRAGILE,
                "Blocks or block tags any rapids or waterfall past its threshold breaks, whatever the "
                        + "strength. "
                        + "Default: leaves, glass, wool, dirt, sand, gravel and clay examples.");
        ENTITY_DAMAGE = bool("entityDamageEnabled", true,
                "Rapids and waterfalls hurt entities caught in them. "
                        + "Default: true.");
        // At the default, a fall three blocks past minFallHeight gives 3 × 0.25 = 0.75 half
        // hearts, well under the 6.0 maxDamagePerHit default.
        WATERFALL_DAMAGE = number("waterfallDamagePerBlock", 0.25D, 0.0D, 100.0D,
                "Damage, in half hearts, per block of fall above minFallHeight for an entity under a "
                        + "waterfall. "
                        + "Default: 0.25.");
        RAPIDS_DAMAGE = number("rapidsDamage", 1.0D, 0.0D, 100.0D,
                "Damage, in half hearts, for an entity in water at or above minRushSpeed. "
                        + "Default: 1.0.");
        MAX_DAMAGE = number("maxDamagePerHit", 6.0D, 0.0D, 1000.0D,
                "Most damage one rapids or waterfall hit can deal. "
                        + "Default: 6.0.");
        // Minimum 1 tick. The default 20 means at most one hit per second on the same entity.
        DAMAGE_INTERVAL = integer("damageIntervalTicks", 20, 1, 12000,
                "Ticks between rapids or waterfall hits on the same entity. "
                        + "Default: 20.");
        DAMAGE_PLAYERS = bool("damagePlayers", true,
                "Rapids and waterfalls hurt players. "
                        + "Default: true.");
        DAMAGE_MOBS = bool("damageMobs", true,
                "Rapids and waterfalls hurt mobs and animals. "
                        + "Default: true.");
        RAPIDS_PUSH = number("rapidsPushMultiplier", 1.5D, 0.0D, 20.0D,
                "Extra current multiplier for entities in rapids (water at or above minRushSpeed). Works "
                        + "even with the flow system off. "
                        + "Default: 1.5.");
        BUILDER.pop();

        section("erosion");
        EROSION_ENABLED = bool("erosionEnabled", true,
                "Master switch for natural erosion: water slowly wears away and converts the blocks it "
                        + "touches. "
                        + "Default: true.");
        EROSION_DIMS = stringList("erosionDimensions", DEF_DIMS,
                "Dimensions (namespace:path) where erosion runs. "
                        + "Default: [minecraft:overworld].");
        // Each rule is one list element, so a rule longer than MAX_ENTRY_LENGTH characters is
        // rejected both by anyString and by parseValue.
        EROSION_RULES = stringList("erosionRules", DEF_EROSION,
                "Conversions: source->result|chance or source->result|chance|minSpeed. Source is a block "
                        + "or #tag; result is a block (minecraft:air washes it away). "
                        + "Default: stone to cobblestone to gravel to sand, dirt washing away, and more.");
        // Minimum 1 tick, so erosion passes can never be scheduled zero ticks apart.
        EROSION_INTERVAL = integer("erosionIntervalTicks", 10, 1, 12000,
                "Ticks between erosion passes in each dimension. "
                        + "Default: 10.");
        // 0 is within range and leaves no spots sampled around any player.
        EROSION_SAMPLES = integer("samplesPerPlayer", 24, 0, 4096,
                "Random water spots checked around each player per pass. This is the main performance knob. "
                        + "Default: 24.");
        EROSION_RADIUS = integer("chunkRadius", 4, 0, 32,
                "Chunks around each player that erosion samples (only loaded chunks). "
                        + "Default: 4.");
        EROSION_MAX_CHANGES = integer("maxChangesPerPass", 4, 0, 4096,
                "Most blocks erosion may convert per pass in one dimension. "
                        + "Default: 4.");
        // Minimum 1, so at least one player is sampled per pass.
        EROSION_MAX_PLAYERS = integer("maxPlayersPerPass", 16, 1, 1024,
                "Most players sampled per pass; with more players online a rotating subset is used. "
                        + "Default: 16.");
        STILL_FACTOR = number("stillWaterFactor", 0.1D, 0.0D, 10.0D,
                "Erosion chance multiplier for still water. "
                        + "Default: 0.1.");
        FLOWING_FACTOR = number("flowingWaterFactor", 1.0D, 0.0D, 10.0D,
                "Erosion chance multiplier for flowing or falling water. "
                        + "Default: 1.0.");
        SPEED_FACTOR = number("speedFactor", 0.5D, 0.0D, 10.0D,
                "Extra erosion chance multiplier per unit of current speed. "
                        + "Default: 0.5.");
        ERODE_SIDES = bool("erodeBanks", true,
                "Erode the banks beside water as well as the bed below it. "
                        + "Default: true.");
        ERODE_SURFACE = bool("erodeSurface", true,
                "Erode where water can see the sky. "
                        + "Default: true.");
        ERODE_UNDERGROUND = bool("erodeUnderground", true,
                "Erode where water cannot see the sky. "
                        + "Default: true.");
        BUILDER.pop();

        section("redeposit");
        REDEPOSIT_ENABLED = bool("redepositEnabled", true,
                "Master switch: blocks dislodged by rapids, waterfalls or erosion settle again further "
                        + "downstream a second or two later, as sediment on the bed. "
                        + "Default: true.");
        REDEPOSIT_RAPIDS = bool("redepositFromRapids", true,
                "Blocks broken by rapids and waterfalls are carried downstream instead of dropping as items "
                        + "(when they qualify and win the chance roll). "
                        + "Default: true.");
        REDEPOSIT_EROSION = bool("redepositFromErosion", true,
                "Blocks washed away by erosion rules whose result is minecraft:air settle again downstream. "
                        + "Default: true.");
        REDEPOSIT_DIMS = stringList("redepositDimensions", DEF_DIMS,
                "Dimensions (namespace:path) where dislodged blocks are redeposited. "
                        + "Default: [minecraft:overworld].");
        // A probability, limited to 0.0..1.0 like breakChance.
        REDEPOSIT_CHANCE = number("redepositChance", 0.8D, 0.0D, 1.0D,
                "Chance that a dislodged block that qualifies is carried downstream. Otherwise it drops "
                        + "or vanishes as usual. "
                        + "Default: 0.8.");
        // The minimum and maximum delays are separate entries with the same 0..1200 range, and
        // each is checked alone.
        REDEPOSIT_MIN_DELAY = integer("redepositMinDelayTicks", 20, 0, 1200,
                "Fewest ticks before a dislodged block settles downstream. 20 ticks is one second. "
                        + "Default: 20.");
        REDEPOSIT_MAX_DELAY = integer("redepositMaxDelayTicks", 40, 0, 1200,
                "Most ticks before a dislodged block settles downstream. "
                        + "Default: 40.");
        // Both distances use the range 1..64 blocks, and each is checked alone.
        REDEPOSIT_MIN_DIST = integer("redepositMinDistance", 2, 1, 64,
                "Fewest blocks a dislodged block is carried along the current. "
                        + "Default: 2.");
        REDEPOSIT_MAX_DIST = integer("redepositMaxDistance", 8, 1, 64,
                "Most blocks a dislodged block is carried along the current. The trip stops at the bank or "
                        + "where the water ends. "
                        + "Default: 8.");
        REDEPOSIT_PER_TICK = integer("redepositPerTick", 8, 0, 1024,
                "Most deposits placed per tick in one dimension. "
                        + "Default: 8.");
        // Same 16..1000000 range as maxQueuedChecks in the rapids section.
        REDEPOSIT_MAX_QUEUE = integer("redepositMaxQueued", 2048, 16, 1000000,
                "Most pending deposits kept per dimension. New ones are skipped while the queue is full. "
                        + "Pending deposits are not saved when the server stops. "
                        + "Default: 2048.");
        REDEPOSIT_SOURCES = stringList("redepositSources", DEF_REDEPOSIT_SOURCES,
                "Blocks or block tags that are carried downstream when dislodged. Anything else just drops "
                        + "or vanishes. "
                        + "Default: stone types, dirt, sand, gravel, clay and cobblestone examples.");
        REDEPOSIT_KEEP = stringList("redepositKeepBlocks", DEF_REDEPOSIT_KEEP,
                "Dislodged blocks in this list settle as themselves. Other qualifying blocks settle as the "
                        + "fallback block. "
                        + "Default: dirt, sand, gravel, clay and cobblestone examples.");
        REDEPOSIT_FALLBACK = stringList("redepositFallbackBlock", DEF_REDEPOSIT_FALLBACK,
                "The block that rock settles as, for example stone breaking into gravel. The first valid "
                        + "entry is used. "
                        + "Default: [minecraft:gravel].");
        BUILDER.pop();

        section("currentVisuals");
        CURRENT_PARTICLES = bool("currentParticlesEnabled", true,
                "Show small particles drifting along the current on water surfaces, including flat rivers, "
                        + "so you can see which way the water flows. "
                        + "Default: true.");
        CURRENT_PARTICLES_FLOW_MODS = bool("currentParticlesWithFlowMods", false,
                "Keep showing current particles while another flow mod has taken over water flow. "
                        + "Default: false.");
        CURRENT_SHOW_DRIFT = bool("currentParticlesShowDrift", true,
                "Also show the slow drift of still river and underground water, not only flowing water. "
                        + "Default: true.");
        CURRENT_PARTICLE_TYPE = enumVal("currentParticleType", ParticleKind.wake,
                "Particle used: wake (fishing ripples, best on the surface), splash, or bubble (only "
                        + "visible under water). "
                        + "Default: wake.");
        CURRENT_INTERVAL = integer("currentParticleIntervalTicks", 10, 1, 200,
                "Ticks between current particle passes. "
                        + "Default: 10.");
        CURRENT_RADIUS = integer("currentParticleRadius", 16, 4, 64,
                "Blocks around each player searched for water surfaces to mark. "
                        + "Default: 16.");
        CURRENT_SAMPLES = integer("currentParticleSamples", 24, 0, 512,
                "Random spots checked around each player per pass. The performance knob for this feature. "
                        + "Default: 24.");
        CURRENT_MAX_PER_PASS = integer("currentParticleMaxPerPass", 10, 0, 256,
                "Most particles sent per player per pass. "
                        + "Default: 10.");
        CURRENT_MAX_PLAYERS = integer("currentParticleMaxPlayers", 16, 1, 1024,
                "Most players served per pass; with more online a rotating subset is used. "
                        + "Default: 16.");
        // The lower bound 0.005 means this speed can never be set to zero. The same floor applies
        // to clientParticleSpeed.
        CURRENT_SPEED = number("currentParticleSpeed", 0.06D, 0.005D, 1.0D,
                "Base speed of the particles, in blocks per tick. Faster water scales it up. "
                        + "Default: 0.06.");
        CLIENT_PARTICLES = bool("clientParticlesEnabled", true,
                "Draw bubbles that travel with the current on water surfaces, on clients that have the mod. Others get the server particles above. "
                        + "Default: true.");
        CLIENT_PARTICLE_INTERVAL = integer("clientParticleIntervalTicks", 5, 1, 200,
                "Ticks between client bubble passes. Lower is more frequent. "
                        + "Default: 5.");
        CLIENT_PARTICLE_RADIUS = integer("clientParticleRadius", 14, 4, 48,
                "How far, in blocks, from the player current bubbles can appear. "
                        + "Default: 14.");
        CLIENT_PARTICLE_SAMPLES = integer("clientParticleSamples", 12, 0, 256,
                "Random spots checked per pass for a water surface with a current. The performance knob for this feature. "
                        + "Default: 12.");
        CLIENT_PARTICLE_MAX = integer("clientParticleMaxPerPass", 2, 0, 64,
                "Most bubbles started per pass. "
                        + "Default: 2.");
        CLIENT_PARTICLE_VIEW_ONLY = bool("clientParticleViewOnly", true,
                "Only start bubbles in front of the player, inside the field of view, plus a small circle around the player. "
                        + "Default: true.");
        // Capped at 0.5, half the cap on currentParticleSpeed.
        CLIENT_PARTICLE_SPEED = number("clientParticleSpeed", 0.04D, 0.005D, 0.5D,
                "Base bubble speed in blocks per tick. Faster water scales it up to three times. "
                        + "Default: 0.04.");
        CLIENT_PARTICLE_LIFETIME = integer("clientParticleLifetimeTicks", 30, 5, 400,
                "How long a bubble travels before it fades out, in ticks. "
                        + "Default: 30.");
        CLIENT_PARTICLE_SIZE = number("clientParticleSize", 0.12D, 0.02D, 1.0D,
                "Size of a bubble in blocks. "
                        + "Default: 0.12.");
        BUILDER.pop();

        section("locator");
        HUD_ENABLED = bool("hudEnabled", true,
                "Show an action bar indicator while a player stands in a subterranean water zone or cavern. "
                        + "Players can turn it off for themselves with /subterranean_waters hud off. "
                        + "Default: true.");
        HUD_AUDIENCE = enumVal("hudAudience", Audience.operators_and_creative,
                "Who sees the indicator: operators_and_creative, operators, creative or everyone. "
                        + "Default: operators_and_creative.");
        HUD_INTERVAL = integer("hudIntervalTicks", 20, 5, 200,
                "Ticks between indicator updates for each player. "
                        + "Default: 20.");
        // The default radius (16..2048) and the maximum radius (16..4096) are independent entries,
        // each range-checked on its own.
        LOCATE_DEFAULT_RADIUS = integer("locateDefaultRadius", 160, 16, 2048,
                "Search radius in blocks for /subterranean_waters locate when none is given. "
                        + "Default: 160.");
        LOCATE_MAX_RADIUS = integer("locateMaxRadius", 512, 16, 4096,
                "Largest search radius in blocks that locate accepts. Bigger searches take longer. "
                        + "Default: 512.");
        LOCATE_MAX_CHUNKS = integer("locateMaxChunks", 900, 16, 100000,
                "Most chunks one locate command examines, nearest first. This caps how long the command can "
                        + "pause the server. "
                        + "Default: 900.");
        LOCATE_MAX_RESULTS = integer("locateMaxResults", 8, 1, 50,
                "Most teleport entries locate lists. "
                        + "Default: 8.");
        // Accepts up to 10000000, the widest integer range in this class.
        LOCATE_MIN_VOLUME = integer("locateMinVolume", 2048, 1, 10000000,
                "Smallest estimated cavern size, in blocks per chunk, that locate lists. "
                        + "Default: 2048.");
        LOCATE_MERGE = integer("locateMergeDistance", 48, 0, 1024,
                "Listed entries are at least this many blocks apart so one big cavern is not listed many "
                        + "times. "
                        + "Default: 48.");
        // 0 is within range and, per the text, skips the search.
        HERE_RADIUS = integer("hereSearchRadius", 64, 0, 512,
                "Radius in blocks used by /subterranean_waters here to name the nearest cavern. 0 skips "
                        + "the search. "
                        + "Default: 64.");
        GOTO_RADIUS = integer("teleportSearchRadius", 6, 0, 32,
                "Blocks around a listed spot searched for open space when teleporting there. "
                        + "Default: 6.");
        BUILDER.pop();

        section("debug");
        DEBUG = bool("debugLogging", false,
                "Write extra lines to the log about cavern chunks, compat detection, rapids breaks and "
                        + "erosion changes. "
                        + "Default: false.");
        BUILDER.pop();

        // build() turns everything defined on BUILDER into the spec. It runs after the last pop,
        // so the builder is back at its top level when built.
        SPEC = BUILDER.build();
    }

    /**
     * Private, so the class is never instantiated; every member is static.
     */
    private SWConfig() {}

    /** Copy of every registered value. */
    public static List<Entry> entries() {
        // List.copyOf returns an unmodifiable snapshot, so callers cannot add to, remove from or
        // reorder the registry. The Entry records and the config values inside them are the same
        // objects the registry holds.
        return List.copyOf(ENTRIES);
    }

    /** Look an entry up by its key (case-sensitive); null when unknown. */
    public static Entry entry(String key) {
        // A linear scan in registration order; the first entry whose key matches is returned.
        for (Entry e : ENTRIES) {
            if (e.key().equals(key)) return e;
        }
        // Returns null rather than throwing, so callers must check the result before reading its
        // kind or value.
        return null;
    }

    // =================== builder helpers (self-registering) ===================

    private static void section(String name) {
        // Must run before the values of a section are defined, because add() reads this field to
        // build each path.
        currentSection = name;
        // Each section gets a translation key of its own, such as
        // subterraneanwaters.configuration.section.General. It is set before push so it applies to
        // the new level.
        BUILDER.translation("subterraneanwaters.configuration.section." + name).push(name);
    }

    private static String translation(String key) {
        // Value translation keys share this prefix, for example
        // subterraneanwaters.configuration.chanceGenerate.
        return "subterraneanwaters.configuration." + key;
    }

    private static void add(String key, Kind kind, ModConfigSpec.ConfigValue<?> v, List<String> def) {
        // Builds the path as section.key, for example flow.shoreSlideEnabled. The Entry keeps the
        // ConfigValue itself so parseValue can later read its range and default.
        ENTRIES.add(new Entry(key, currentSection + "." + key, kind, v, def));
    }

    private static ModConfigSpec.BooleanValue bool(String key, boolean def, String comment) {
        // The comment and translation are set on the builder before define, which attaches both to
        // the value being defined. Every helper uses the same order.
        ModConfigSpec.BooleanValue v = BUILDER.comment(comment)
                .translation(translation(key))
                .define(key, def);
        // Non-list kinds have no list default, so null is stored.
        add(key, Kind.BOOL, v, null);
        return v;
    }

    private static ModConfigSpec.IntValue integer(String key, int def, int min, int max, String comment) {
        ModConfigSpec.IntValue v = BUILDER.comment(comment)
                .translation(translation(key))
                .defineInRange(key, def, min, max);
        add(key, Kind.INT, v, null);
        return v;
    }

    private static ModConfigSpec.DoubleValue number(String key, double def, double min, double max, String comment) {
        ModConfigSpec.DoubleValue v = BUILDER.comment(comment)
                .translation(translation(key))
                .defineInRange(key, def, min, max);
        add(key, Kind.DOUBLE, v, null);
        return v;
    }

    private static <E extends Enum<E>> ModConfigSpec.EnumValue<E> enumVal(String key, E def, String comment) {
        ModConfigSpec.EnumValue<E> v = BUILDER.comment(comment)
                .translation(translation(key))
                .defineEnum(key, def);
        add(key, Kind.ENUM, v, null);
        return v;
    }

    private static ModConfigSpec.ConfigValue<List<? extends String>> stringList(
            String key, List<String> def, String comment) {
        ModConfigSpec.ConfigValue<List<? extends String>> v = BUILDER.comment(comment)
                .translation(translation(key))
                .defineListAllowEmpty(key, def, () -> "", SWConfig::anyString);
        // The same default list instance goes into Entry.listDefault.
        add(key, Kind.STRING_LIST, v, def);
        return v;
    }

    // List element predicate: any string up to MAX_ENTRY_LENGTH characters.
    private static boolean anyString(Object o) {
        // The pattern match rejects null and any non-string element, such as a number written in
        // the file, before the length is checked.
        return o instanceof String s && s.length() <= MAX_ENTRY_LENGTH;
    }

    // =================== value parsing ===================

    /** Parse one text value into the entry's kind. Throws on bad input. */
    public static Object parseValue(Entry entry, String input) {
        // Empty text is refused for every kind, including lists. A list is emptied with "[]", not
        // with nothing.
        if (input.isEmpty()) throw new IllegalArgumentException("missing value");
        // Each case either returns a value of the entry's kind or throws IllegalArgumentException
        // with a short reason as its message.
        switch (entry.kind()) {
            case BOOL -> {
                // Locale.ROOT keeps the lower-casing independent of the server's default locale.
                // Input is not trimmed, so true with a leading space is rejected.
                String s = input.toLowerCase(Locale.ROOT);
                if (s.equals("true") || s.equals("on") || s.equals("yes")) return true;
                if (s.equals("false") || s.equals("off") || s.equals("no")) return false;
                throw new IllegalArgumentException("expected true or false");
            }
            case INT -> {
                int v;
                try {
                    // parseInt accepts an optional sign, as in +5 or -7, but no spaces or
                    // decimals. Anything outside the int range, such as 3000000000, throws and is
                    // reported as not a whole number.
                    v = Integer.parseInt(input);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("expected a whole number");
                }
                // The range comes from the spec recorded by defineInRange, so the limits checked
                // here are exactly those written in the static block.
                ModConfigSpec.Range<? extends Comparable<?>> r = entry.value().getSpec().getRange();
                // The bounds are stored as Comparable, so they are cast to Number before
                // comparing. For example, chanceGenerate with 101 exceeds its max of 100 and
                // throws.
                if (r != null && (v < ((Number) r.getMin()).intValue() || v > ((Number) r.getMax()).intValue())) {
                    throw new IllegalArgumentException("must be between "
                            + r.getMin() + " and " + r.getMax());
                }
                return v;
            }
            case DOUBLE -> {
                double v;
                try {
                    // parseDouble is more lenient than parseInt. It ignores surrounding whitespace
                    // and accepts forms such as 1e-3 and 0.5d, as well as the words NaN and
                    // Infinity.
                    v = Double.parseDouble(input);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("expected a number");
                }
                ModConfigSpec.Range<? extends Comparable<?>> r = entry.value().getSpec().getRange();
                // NaN must be checked explicitly, because every comparison with NaN is false and
                // it would pass the range test. Infinity is rejected even when no range exists.
                if (Double.isNaN(v) || Double.isInfinite(v)
                        || (r != null && (v < ((Number) r.getMin()).doubleValue() || v > ((Number) r.getMax()).doubleValue()))) {
                    // Without a range, both bounds print as ?, giving "must be between ? and ?".
                    throw new IllegalArgumentException("must be between "
                            + (r == null ? "?" : r.getMin()) + " and "
                            + (r == null ? "?" : r.getMax()));
                }
                return v;
            }
            case ENUM -> {
                // The stored default is used to find the enum type, because Entry keeps the value
                // without its class. getDeclaringClass also returns the enum class for constants
                // that have their own bodies.
                Enum<?> def = (Enum<?>) entry.value().getDefault();
                for (Enum<?> c : def.getDeclaringClass().getEnumConstants()) {
                    // Matches on the constant name without regard to case, so Operators matches
                    // Audience.operators, and returns the constant itself.
                    if (c.name().equalsIgnoreCase(input)) return c;
                }
                // The error lists every constant; for DropMode the message ends with [drop,
                // destroy].
                throw new IllegalArgumentException("expected one of "
                        + Arrays.toString(def.getDeclaringClass().getEnumConstants()));
            }
            case STRING_LIST -> {
                // Brackets, quotes and empty items are handled by parseListInput. Here only the
                // length of each remaining entry is checked, against the same limit anyString
                // applies.
                List<String> l = parseListInput(input);
                for (String s : l) {
                    if (s.length() > MAX_ENTRY_LENGTH) {
                        throw new IllegalArgumentException("entry too long");
                    }
                }
                // The result is an immutable List.of() when empty and an ArrayList otherwise. It
                // is returned without being written to the config.
                return l;
            }
        }
        // The switch is a statement, which the compiler does not treat as exhaustive over Kind, so
        // the method needs a final statement. With every current Kind handled above, this throw is
        // reached only if a Kind constant without a case is added.
        throw new MatchException(null, null);
    }

    /** "[a, b]" or "a, b" -> entries, trimmed, quotes removed, empties dropped.
     *  "[]" gives an empty list. */
    public static List<String> parseListInput(String input) {
        // Trimming first lets brackets be recognised even with surrounding spaces, as in "  [a]
        // ".
        String t = input.trim();
        // Only one outer pair is removed, and only when both ends are present. "[a, b" keeps its
        // bracket, so its first entry becomes "[a".
        if (t.startsWith("[") && t.endsWith("]")) t = t.substring(1, t.length() - 1).trim();
        // "[]", "[ ]" and input made only of spaces all end here with an immutable empty list.
        if (t.isEmpty()) return List.of();
        List<String> out = new ArrayList<>();
        // split takes a regular expression, in which a comma has no special meaning. As a result,
        // no entry can itself contain a comma.
        for (String part : t.split(",")) {
            // Trimming happens before quote removal, and every double quote is removed, not only
            // the outer ones. An element written as a quote, a space, x and a quote therefore
            // becomes a space followed by x.
            String p = part.trim().replace("\"", "");
            // Empty items, as from "a,,b" or a trailing comma, are skipped, giving [a, b].
            if (!p.isEmpty()) out.add(p);
        }
        return out;
    }
}
