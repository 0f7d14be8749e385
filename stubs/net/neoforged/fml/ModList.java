// Stand-in for the loader's mod list: the loaded mods, plus the ids named in the system property
// "stubs.extraMods" (comma separated), so that another mod can be present without its code.
package net.neoforged.fml;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new CopyOnWriteArraySet<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    void add(String modId) {
        loaded.add(modId);
    }

    public boolean isLoaded(String modId) {
        // Unlike NeoForge, ids listed in the system property also count here, and the property is
        // read again on each call.
        return loaded.contains(modId) || Arrays.stream(System.getProperty("stubs.extraMods", "").split(","))
                .map(String::trim).anyMatch(modId::equals);
    }
}
