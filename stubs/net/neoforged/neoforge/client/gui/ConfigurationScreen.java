// Stand-in for the loader's ConfigurationScreen: holds only the constructor this mod calls, plus
// what a test reads to see the screen was built for the mod. A model, nothing is drawn.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import java.util.ArrayList;
import java.util.List;

/** The generic settings screen: lists every config value of one mod. */
public class ConfigurationScreen extends Screen {

    private final ModContainer container;
    private final Screen parent;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        this.container = container;
        this.parent = parent;
    }

    public ModContainer getContainer() {
        return container;
    }

    public Screen getParent() {
        return parent;
    }

    /** One "path = value" line per value of the mod's configs, as they are now. */
    public List<String> lines() {
        List<String> out = new ArrayList<>();
        for (ModConfig c : container.getConfigs()) {
            for (ModConfigSpec.ConfigValue<?> v : c.getSpec().getValues()) {
                out.add(String.join(".", v.getPath()) + " = "
                        + (c.getSpec().isLoaded() ? v.get() : "(not loaded)"));
            }
        }
        return out;
    }
}
