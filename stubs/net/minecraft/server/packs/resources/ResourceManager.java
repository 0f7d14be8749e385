// Stand-in for the game's resource manager: reads the JSON files of every assets/ and data/ folder on the
// classpath (directories only), as the game reads its resource and data packs.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class ResourceManager {
    private ResourceManager() {}

    /**
     * Every {@code <root>/<namespace>/<directory>/**.json} on the classpath, keyed by namespace and the
     * path below the directory without ".json" (root is "assets" or "data").
     */
    public static Map<Identifier, JsonElement> listJson(String root, String directory) {
        Map<Identifier, JsonElement> out = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                Path base = Path.of(roots.nextElement().toURI());
                try (Stream<Path> namespaces = Files.list(base)) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve(directory);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path f : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                                // Ids here drop the directory and the .json suffix, as the game's
                                // JSON data loaders key them, whereas the game's resource listing
                                // itself keeps the full path.
                                String rel = dir.relativize(f).toString().replace('\\', '/');
                                out.put(Identifier.fromNamespaceAndPath(ns.getFileName().toString(),
                                                rel.substring(0, rel.length() - 5)),
                                        JsonParser.parseString(Files.readString(f)));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** The list of strings under a JSON key that may hold one string or an array of them. */
    public static List<String> strings(JsonElement e) {
        if (e.isJsonArray()) return e.getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList();
        return List.of(e.getAsString());
    }
}
