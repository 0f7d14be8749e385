// Stand-in for the loader's ConfigurationScreen: holds only the constructor this mod calls, plus
// what a test reads to see the screen was built for the mod. A model, nothing is drawn.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The generic settings screen: lists every config value of one mod. */
public class ConfigurationScreen extends Screen {

    private final ModContainer container;
    private final Screen parent;

    /**
     * Only stores its arguments; NeoForge's screen builds editable entries for each config
     * instead.
     */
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

    /** Each section's label as it is entered, then one "label = value" line per value of the mod's configs,
     *  as they are now; labels come from the language table, a missing line shows the key. */
    public List<String> lines() {
        List<String> out = new ArrayList<>();
        Set<List<String>> sections = new HashSet<>();
        for (ModConfig c : container.getConfigs()) {
            ModConfigSpec spec = c.getSpec();
            for (ModConfigSpec.ConfigValue<?> v : spec.getValues()) {
                for (int i = 1; i < v.getPath().size(); i++) {
                    List<String> section = v.getPath().subList(0, i);
                    if (sections.add(section)) out.add(label(spec.getLevelTranslationKey(section)));
                }
                out.add(label(v.getSpec().getTranslationKey()) + " = " + (spec.isLoaded() ? v.get() : "(not loaded)"));
            }
        }
        return out;
    }

    private static String label(String key) {
        return Component.translatable(key).getString();
    }
}
