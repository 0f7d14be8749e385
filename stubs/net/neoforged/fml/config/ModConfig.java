// Stand-in for the loader's ModConfig: holds only the members this mod calls, plus the file work
// the config tracker stand-in drives (read, correct, write, notice changes on disk).
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/** One config file of a mod: its spec, file name and owning container. */
public class ModConfig {

    private static final Logger LOG = LoggerFactory.getLogger(ModConfig.class);
    /** A file time this close to now may be shared by a later write, so the content is compared too. */
    private static final long RACY_MILLIS = 2000;

    /** Kinds of config; this mod registers a local one (one file, loaded at start). */
    public enum Type { LOCAL }

    private final ModConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private Path file;
    private CommentedConfig data;
    private long stampTime = -1;
    private long stampSize = -1;
    private byte[] stampBytes;
    private boolean racy;

    /**
     * No type is kept here, unlike NeoForge's ModConfig, whose getType() tells common, client,
     * server and startup configs apart.
     */
    public ModConfig(ModConfigSpec spec, ModContainer container, String fileName) {
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public ModContainer getContainer() {
        return container;
    }

    /**
     * Reads {@code configDir/fileName} into the spec: defaults with comments are written when the
     * file is missing or unreadable, invalid or missing values are corrected and saved.
     */
    synchronized void load(Path configDir) {
        file = configDir.resolve(fileName);
        try {
            CommentedConfig read = null;
            if (Files.isRegularFile(file)) {
                byte[] bytes = Files.readAllBytes(file);
                stamp(Files.getLastModifiedTime(file).toMillis(), bytes);
                try {
                    read = parse(bytes);
                } catch (RuntimeException e) {
                    LOG.warn("Config file {} could not be read, replacing it with defaults: {}", file, e.getMessage());
                }
            }
            apply(read);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load config " + file, e);
        }
    }

    /**
     * Re-reads the file when its content changed on disk since it was last read; returns
     * true when new values were taken in. A file that no longer parses is left alone.
     */
    synchronized boolean reloadIfChanged() {
        if (file == null || data == null) return false;
        try {
            if (!Files.isRegularFile(file)) return false;
            long time = Files.getLastModifiedTime(file).toMillis();
            long size = Files.size(file);
            if (time == stampTime && size == stampSize && !racy) return false;
            byte[] bytes = Files.readAllBytes(file);
            boolean same = Arrays.equals(bytes, stampBytes);
            stamp(time, bytes);
            if (same) return false;
            CommentedConfig read;
            try {
                read = parse(bytes);
            } catch (RuntimeException e) {
                LOG.warn("Config file {} could not be read, keeping the current values: {}", file, e.getMessage());
                return false;
            }
            apply(read);
            return true;
        } catch (IOException e) {
            LOG.warn("Could not check config file {}", file, e);
            return false;
        }
    }

    /** Writes every value of the spec, with its comments, to the file; the file watcher sees it as any edit. */
    public synchronized void save() {
        if (data == null) throw new IllegalStateException("Cannot save config " + fileName + " before it is loaded");
        StringWriter out = new StringWriter();
        TomlFormat.instance().createWriter().write(data, out);
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, bytes);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save config " + file, e);
        }
    }

    /** Builds the corrected tree from what was read (null: nothing), binds it, saves if corrected (a
     *  correction is not itself a change to reload). */
    private void apply(CommentedConfig read) throws IOException {
        CommentedConfig fresh = TomlFormat.newConfig(LinkedHashMap::new);
        List<String> fixed = spec.correct(read, fresh);
        data = fresh;
        spec.acceptConfig(fresh, this);
        if (fixed.isEmpty()) return;
        if (read != null) LOG.warn("Config file {}: set to defaults: {}", file, String.join(", ", fixed));
        save();
        stamp(Files.getLastModifiedTime(file).toMillis(), Files.readAllBytes(file));
    }

    private static CommentedConfig parse(byte[] bytes) {
        return TomlFormat.instance().createParser().parse(new StringReader(new String(bytes, StandardCharsets.UTF_8)));
    }

    /** Remembers the file as holding {@code bytes} at {@code time}, so only a later change counts. */
    private void stamp(long time, byte[] bytes) {
        stampTime = time;
        stampSize = bytes.length;
        stampBytes = bytes;
        racy = System.currentTimeMillis() - time < RACY_MILLIS;
    }
}
