// Stand-in for the loader's ModConfigEvent: holds only the members this mod calls.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ModConfig;

/** Posted on the owning mod's bus when one of its configs is loaded or reloaded. */
public abstract class ModConfigEvent extends Event {

    /**
     * Only Loading and Reloading exist here; NeoForge also posts Unloading.
     */
    private final ModConfig config;

    protected ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    public ModConfig getConfig() {
        return config;
    }

    /** The config file was read for the first time. */
    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) {
            super(config);
        }
    }

    /** The config file changed on disk and was read again. */
    public static class Reloading extends ModConfigEvent {
        public Reloading(ModConfig config) {
            super(config);
        }
    }
}
