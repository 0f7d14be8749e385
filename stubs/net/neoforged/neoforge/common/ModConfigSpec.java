// Stand-in for the loader's ModConfigSpec: holds only the members this mod calls, plus what the
// config tracker and the configuration screen stand-ins need. Values live in a night-config tree.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import net.neoforged.fml.config.ModConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A config specification: the typed values a {@link Builder} defined, each at a path of section
 * names plus its key, with comments. Until a {@link ModConfig} binds a loaded tree the values
 * cannot be read.
 */
public class ModConfigSpec {

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private final Map<List<String>, String> sectionTranslations;
    private volatile CommentedConfig data;
    private ModConfig owner;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments,
                          Map<List<String>, String> sectionTranslations) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        this.sectionTranslations = Map.copyOf(sectionTranslations);
        for (ConfigValue<?> v : values) v.owner = this;
    }

    /** True once a config file was loaded into this spec. */
    public boolean isLoaded() {
        return data != null;
    }

    /** Writes every value, with comments, to the config file. */
    public void save() {
        if (owner == null) throw new IllegalStateException("Cannot save config before it is loaded");
        owner.save();
    }

    /** Every value in definition order (for the configuration screen). */
    public List<ConfigValue<?>> getValues() {
        // A flat list here; NeoForge's getValues returns the values as a config tree keyed by
        // path.
        return values;
    }

    /** The translation key a section was pushed with (for the configuration screen). */
    public String getLevelTranslationKey(List<String> path) {
        return sectionTranslations.get(path);
    }

    /**
     * Fills {@code into} with every value of this spec, taken from {@code from} (null: nothing
     * read) when valid there, else the default, and sets the comments. Returns the values that
     * were missing or invalid and so got their default, as "path (was value)".
     */
    public List<String> correct(CommentedConfig from, CommentedConfig into) {
        List<String> fixed = new ArrayList<>();
        for (ConfigValue<?> v : values) {
            Object raw = from == null ? null : from.get(v.spec.path);
            Object ok = v.spec.accept(raw);
            if (ok == null) {
                ok = v.spec.accept(v.spec.def);
                fixed.add(String.join(".", v.spec.path) + " (was " + (raw == null ? "missing" : raw) + ")");
            }
            into.set(v.spec.path, ok);
            if (v.spec.comment != null) into.setComment(v.spec.path, v.spec.comment);
        }
        sectionComments.forEach(into::setComment);
        return fixed;
    }

    /** Makes {@code data} the live tree of this spec, saved through {@code owner}. */
    public void acceptConfig(CommentedConfig data, ModConfig owner) {
        this.owner = owner;
        this.data = data;
    }

    private CommentedConfig data() {
        CommentedConfig d = data;
        if (d == null) throw new IllegalStateException("Cannot get config value before config is loaded");
        return d;
    }

    /** Collects comments, sections and values, then builds the spec. */
    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final Map<List<String>, String> sectionTranslations = new LinkedHashMap<>();
        private String comment;
        private String translation;

        /** Comment lines for the next value or section. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** Translation key for the next value or section. */
        public Builder translation(String key) {
            translation = key;
            return this;
        }

        /** Opens a section: the following values are inside it until {@link #pop()}. */
        public Builder push(String name) {
            path.add(name);
            if (comment != null) sectionComments.put(List.copyOf(path), comment);
            if (translation != null) sectionTranslations.put(List.copyOf(path), translation);
            comment = null;
            translation = null;
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("pop() without push()");
            path.removeLast();
            return this;
        }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(spec(key, def, Boolean.class, null, null)));
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(spec(key, def, Integer.class, new Range<>(min, max), null)));
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            return add(new DoubleValue(spec(key, def, Double.class, new Range<>(min, max), null)));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String key, E def) {
            return add(new EnumValue<>(spec(key, def, def.getDeclaringClass(), null, null)));
        }

        /**
         * A list whose elements each pass {@code elementValidator}; empty lists are allowed. The
         * supplier gives a new element for a GUI editor, which the stand-in does not have.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(
                String key, List<? extends T> def, Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(spec(key, def, List.class, null, elementValidator)));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Unclosed section " + path);
            return new ModConfigSpec(values, sectionComments, sectionTranslations);
        }

        private ValueSpec spec(String key, Object def, Class<?> type, Range<?> range, Predicate<Object> elements) {
            List<String> p = new ArrayList<>(path);
            p.add(key);
            ValueSpec s = new ValueSpec(List.copyOf(p), def, type, range, elements, comment, translation);
            comment = null;
            translation = null;
            if (s.accept(def) == null) throw new IllegalArgumentException("Invalid default for " + p + ": " + def);
            return s;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            return v;
        }
    }

    /** Inclusive bounds of a number value. */
    public static class Range<V extends Comparable<? super V>> {
        private final V min;
        private final V max;

        Range(V min, V max) {
            this.min = min;
            this.max = max;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        @SuppressWarnings("unchecked")
        boolean test(Object v) {
            return min.getClass().isInstance(v) && min.compareTo((V) v) <= 0 && max.compareTo((V) v) >= 0;
        }
    }

    /** What a value may hold: its type, range or element check, default and comment. */
    public static class ValueSpec {
        private final List<String> path;
        private final Object def;
        private final Class<?> type;
        private final Range<?> range;
        private final Predicate<Object> elements;
        private final String comment;
        private final String translation;

        ValueSpec(List<String> path, Object def, Class<?> type, Range<?> range, Predicate<Object> elements,
                  String comment, String translation) {
            this.path = path;
            this.def = def;
            this.type = type;
            this.range = range;
            this.elements = elements;
            this.translation = translation;
            String extra = range != null ? "Range: " + range.getMin() + " ~ " + range.getMax()
                    : type.isEnum() ? "Allowed Values: " + String.join(", ",
                    Arrays.stream(type.getEnumConstants()).map(c -> ((Enum<?>) c).name()).toList())
                    : null;
            this.comment = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
        }

        /** True when {@code value} may be stored in this value. */
        public boolean test(Object value) {
            return accept(value) != null;
        }

        public String getTranslationKey() {
            return translation;
        }

        /** Null when the value has no range. */
        public Range<?> getRange() {
            return range;
        }

        /**
         * The value as the tree stores it (an enum by name, numbers widened or narrowed to the
         * value's type, lists copied) when it fits this spec; null when it does not.
         */
        Object accept(Object v) {
            Object s = null;
            if (type == Boolean.class) {
                s = v instanceof Boolean ? v : null;
            } else if (type == Integer.class) {
                if (v instanceof Integer || v instanceof Long l && l == l.intValue()) s = ((Number) v).intValue();
            } else if (type == Double.class) {
                s = v instanceof Number n ? n.doubleValue() : null;
            } else if (type.isEnum()) {
                if (type.isInstance(v)) s = ((Enum<?>) v).name();
                else if (v instanceof String n && Arrays.stream(type.getEnumConstants())
                        .anyMatch(c -> ((Enum<?>) c).name().equals(n))) s = n;
            } else if (v instanceof List<?> l && l.stream().allMatch(elements)) {
                s = new ArrayList<>(l);
            }
            return s != null && (range == null || range.test(s)) ? s : null;
        }

        /** The stored form back as the value's type. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        Object read(Object stored) {
            if (type == Integer.class) return ((Number) stored).intValue();
            if (type == Double.class) return ((Number) stored).doubleValue();
            if (type.isEnum() && stored instanceof String n) return Enum.valueOf((Class) type, n);
            return stored;
        }
    }

    /** One value of a spec, read from and written to the loaded tree. */
    public static class ConfigValue<T> {
        private final ValueSpec spec;
        private ModConfigSpec owner;

        ConfigValue(ValueSpec spec) {
            this.spec = spec;
        }

        /** Section names plus the key. */
        public List<String> getPath() {
            return spec.path;
        }

        /** Throws IllegalStateException before the spec is loaded. */
        @SuppressWarnings("unchecked")
        public T get() {
            // Read from the tree on every call here; NeoForge caches the value until the config is
            // reloaded.
            return (T) spec.read(owner.data().get(spec.path));
        }

        /** Sets the value in memory; {@link #save()} writes it. */
        public void set(T value) {
            Object s = spec.accept(value);
            owner.data().set(spec.path, s != null ? s : value);
        }

        /** Writes the whole config file. */
        public void save() {
            owner.save();
        }

        @SuppressWarnings("unchecked")
        public T getDefault() {
            return (T) spec.def;
        }

        public ValueSpec getSpec() {
            return spec;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ValueSpec spec) {
            super(spec);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ValueSpec spec) {
            super(spec);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(ValueSpec spec) {
            super(spec);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(ValueSpec spec) {
            super(spec);
        }
    }
}
