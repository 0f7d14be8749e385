// Stand-in for the loader's ConfigTracker: holds only what the loader and server stand-ins drive
// to load the registered config files and to reload them when they change on disk.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Every registered config file; loads them and notices edits made while the game runs. */
public final class ConfigTracker {

    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    private ConfigTracker() {}

    /** Files a config; a new registration of the same file name replaces the earlier one. */
    public ModConfig registerConfig(ModConfigSpec spec, ModContainer container, String fileName) {
        ModConfig config = new ModConfig(spec, container, fileName);
        // A config with the same file name replaces the earlier one here; NeoForge rejects such a
        // conflict with an error.
        configs.removeIf(c -> c.getFileName().equals(fileName));
        configs.add(config);
        return config;
    }

    /** Loads every registered config from {@code configDir}, then posts Loading on its mod bus. */
    public void loadConfigs(Path configDir) {
        for (ModConfig c : configs) {
            c.load(configDir);
            c.getContainer().getEventBus().post(new ModConfigEvent.Loading(c));
        }
    }

    /** Re-reads each loaded file whose content changed on disk; posts Reloading for each. */
    public void checkForChanges() {
        // Changes are found only when a caller polls this; NeoForge reloads from a file watcher.
        for (ModConfig c : configs) {
            if (c.reloadIfChanged()) c.getContainer().getEventBus().post(new ModConfigEvent.Reloading(c));
        }
    }
}
