// Stand-in for the game's Language; holds only the lookup the text components need.
package net.minecraft.locale;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;

/** Translation keys to English text, from every {@code assets/<ns>/lang/en_us.json} on the classpath. */
public final class Language {
    private static Language instance;

    private final Map<String, String> table = new HashMap<>();

    /** The table, loaded on first use. */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            // Only en_us files are read here, whereas the game's client also loads the player's
            // chosen language.
            ResourceManager.listJson("assets", "lang").forEach((id, json) -> {
                if (!id.getPath().equals("en_us")) return;
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) instance.table.put(e.getKey(), e.getValue().getAsString());
                }
            });
        }
        return instance;
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }
}
