// Stand-in for the loader's ModContainer: holds only the members this mod calls, plus what the
// loader and the configuration screen stand-ins need.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** One loaded mod: its mod bus, its configs and its extension points. */
public class ModContainer {

    private final IEventBus modBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(IEventBus modBus) {
        this.modBus = modBus;
    }

    public IEventBus getEventBus() {
        return modBus;
    }

    /** Files a config of this mod with the tracker, which loads it from the config directory. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        // The type argument is ignored here; in NeoForge it decides when and from which folder the
        // config is loaded.
        configs.add(ConfigTracker.INSTANCE.registerConfig(spec, this, fileName));
    }

    /** The configs this mod registered, in order. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }
}
