// Stand-in for the game's Language; holds only the lookup the text components need.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/** Translation keys to English text, from every {@code assets/<ns>/lang/en_us.json} on the classpath. */
public final class Language {
    private static final Logger LOG = LoggerFactory.getLogger(Language.class);
    private static Language instance;

    private final Map<String, String> table = new HashMap<>();

    /**
     * The table, loaded on first use. Roots are found through the class loader: directories and
     * jars holding {@code assets/}, and jars by their manifest (a jar may list no folders).
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            Set<Path> roots = new LinkedHashSet<>();
            try {
                for (String name : new String[] {"assets", "META-INF/MANIFEST.MF"}) {
                    for (URL url : Collections.list(Language.class.getClassLoader().getResources(name))) {
                        String path = url.getPath();
                        if (url.getProtocol().equals("jar")) {
                            roots.add(Path.of(URI.create(path.substring(0, path.indexOf("!/")))));
                        } else if (url.getProtocol().equals("file") && name.equals("assets")) {
                            roots.add(Path.of(url.toURI()).getParent());
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                LOG.warn("Could not list the classpath for language files", e);
            }
            roots.forEach(instance::load);
        }
        return instance;
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    /** Reads {@code assets/<ns>/lang/en_us.json} under one root: a directory or a jar. */
    private void load(Path root) {
        try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root)) {
            Path assets = (jar == null ? root : jar.getPath("/")).resolve("assets");
            if (!Files.isDirectory(assets)) {
                return;
            }
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).toList()) {
                    if (Files.isRegularFile(file)) {
                        try (InputStream in = Files.newInputStream(file)) {
                            read(in);
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            LOG.warn("Could not read language files from {}", root, e);
        }
    }

    private void read(InputStream in) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                table.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
