package com.ralrorix.subterraneanwaters.flow;

import com.ralrorix.subterraneanwaters.SubterraneanWaters;
import com.ralrorix.subterraneanwaters.config.Rules;
import com.ralrorix.subterraneanwaters.config.SWConfig;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModList;

/**
 * Detects other water flow mods so the Subterranean Waters flow system can stand down
 * while one of them is installed.
 */
public final class FlowCompat {

    public static final String STREAMS = "streams";
    public static final String DYNAMIC_WATERS = "dynamicwaters";
    public static final String STREAMS_REFLOWING = "streamsreflowing";

    /**
     * Always swapped for an immutable copy, never changed in place. Volatile lets readers on other
     * threads see the whole list.
     */
    private static volatile List<String> present = List.of();
    /**
     * Starts as null, so the first refresh always records its set, even an empty one. An empty set
     * is recorded but not logged.
     */
    private static String lastLogged = null;

    private FlowCompat() {}

    /** Snapshot which flow mods are installed and configured to be yielded to. */
    public static void refresh() {
        // Leaves the previous snapshot in place until the config can be read.
        if (!SWConfig.SPEC.isLoaded()) return; // config not loaded yet
        ModList mods = ModList.get();
        if (mods == null) return;

        List<String> found = new ArrayList<>();
        if (SWConfig.YIELD_STREAMS.get() && mods.isLoaded(STREAMS)) found.add(STREAMS);
        if (SWConfig.YIELD_DYNAMIC.get() && mods.isLoaded(DYNAMIC_WATERS)) found.add(DYNAMIC_WATERS);
        if (SWConfig.YIELD_REFLOWING.get() && mods.isLoaded(STREAMS_REFLOWING)) found.add(STREAMS_REFLOWING);

        // Extra mod ids listed in the rules count as flow mods too.
        for (String id : Rules.extraFlowMods()) {
            // Extra ids apply regardless of the yield toggles. They are skipped if a built-in
            // check already added them.
            if (mods.isLoaded(id) && !found.contains(id)) found.add(id);
        }

        present = List.copyOf(found);
        // The built-ins come first in a fixed order, then the extras, so the same set always
        // yields the same string.
        String msg = String.join(", ", found);
        // Log only when the detected set changes.
        if (!msg.equals(lastLogged)) {
            lastLogged = msg;
            if (!found.isEmpty()) {
                SubterraneanWaters.LOG.info("Water flow mod(s) detected ({}); "
                        + "the Subterranean Waters flow system stands down", msg);
            }
        }
    }

    public static boolean flowModPresent() {
        return !present.isEmpty();
    }

    public static List<String> present() {
        return present;
    }

    /** The flow system runs only when enabled and no flow mod is present. */
    public static boolean flowActive() {
        // Unlike rapids and erosion, flow has no override: any detected mod turns it off.
        return SWConfig.SPEC.isLoaded() && SWConfig.FLOW_ENABLED.get() && !flowModPresent();
    }

    /** Rapids run when enabled, alongside a flow mod only if configured to. */
    public static boolean rapidsActive() {
        return SWConfig.SPEC.isLoaded() && SWConfig.RAPIDS_ENABLED.get()
                && (!flowModPresent() || SWConfig.RAPIDS_WITH_FLOW_MODS.get());
    }

    /** Erosion runs when enabled, alongside a flow mod only if configured to. */
    public static boolean erosionActive() {
        return SWConfig.SPEC.isLoaded() && SWConfig.EROSION_ENABLED.get()
                && (!flowModPresent() || SWConfig.EROSION_WITH_FLOW_MODS.get());
    }
}
