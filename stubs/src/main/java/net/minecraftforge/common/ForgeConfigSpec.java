// Stand-in for the host (Forge 47): a typed config specification (builder, values with defaults, ranges, comments).
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Builder records a spec for each path, build() hands all specs to a new spec and points every
 * created value at it, and each value then reads the loaded config through that spec. Unlike
 * Forge, this stub keeps no value cache, never corrects a config when it is loaded and leaves
 * unknown keys in place.
 */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final Map<List<String>, ValueSpec> values;
    private final Map<List<String>, String> levelComments;
    private volatile CommentedConfig childConfig;
    private volatile ModConfig owner;

    private ForgeConfigSpec(Map<List<String>, ValueSpec> values, Map<List<String>, String> levelComments) {
        this.values = values;
        this.levelComments = levelComments;
    }

    /** The ModConfig this spec was registered with (used by ConfigValue.save). */
    public void setOwner(ModConfig owner) {
        this.owner = owner;
    }

    public boolean isLoaded() {
        return childConfig != null;
    }

    @Override
    public void acceptConfig(CommentedConfig data) {
        // Only stores the data, whereas Forge also checks it with isCorrect, corrects and saves it
        // when it is wrong, and then runs afterReload.
        this.childConfig = data;
    }

    @Override
    public boolean isCorrecting() {
        // Always false, while Forge reports true for as long as a correction is running.
        return false;
    }

    @Override
    public boolean isCorrect(CommentedConfig data) {
        // Keys in the data that the spec does not define are ignored here, whereas Forge counts
        // such extra keys as incorrect.
        for (Map.Entry<List<String>, ValueSpec> e : values.entrySet()) {
            Object v = data.get(e.getKey());
            if (v == null || !e.getValue().test(v)) return false;
        }
        return true;
    }

    @Override
    public int correct(CommentedConfig data) {
        int changed = 0;
        for (Map.Entry<List<String>, String> e : levelComments.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                if (!(data.get(e.getKey()) instanceof Config)) data.set(e.getKey(), data.createSubConfig());
                data.setComment(e.getKey(), e.getValue());
            }
        }
        // Entries the spec does not define stay in the data, unlike Forge, which removes them
        // during correction.
        for (Map.Entry<List<String>, ValueSpec> e : values.entrySet()) {
            List<String> path = e.getKey();
            ValueSpec spec = e.getValue();
            Object v = data.get(path);
            if (v == null) {
                data.set(path, spec.getDefault());
                changed++;
            } else if (!spec.test(v)) {
                Object fixed = spec.correct(v);
                data.set(path, fixed);
                changed++;
            }
            String comment = spec.getComment();
            if (comment != null && !comment.isEmpty()) data.setComment(path, comment);
        }
        return changed;
    }

    @Override
    public void afterReload() {
    }

    public Map<List<String>, ValueSpec> getSpec() {
        return Collections.unmodifiableMap(values);
    }

    void save() {
        ModConfig config = owner;
        // Saving goes through the owner given to setOwner and does nothing when no owner was set,
        // whereas Forge saves the loaded config file itself.
        if (config != null) config.save();
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    /** Collects the entries of a spec in declaration order. */
    public static class Builder {
        private final Map<List<String>, ValueSpec> values = new LinkedHashMap<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> created = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String[] comment = new String[0];
        private String translation;
        private boolean worldRestart;

        public Builder() {
        }

        public Builder comment(String comment) {
            this.comment = new String[] {comment};
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public Builder translation(String translationKey) {
            this.translation = translationKey;
            return this;
        }

        public Builder worldRestart() {
            this.worldRestart = true;
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment.length > 0) {
                levelComments.put(List.copyOf(currentPath), String.join("\n", comment));
                comment = new String[0];
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private List<String> fullPath(List<String> path) {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(path);
            return List.copyOf(p);
        }

        private <T, V extends ConfigValue<T>> V add(List<String> path, ValueSpec spec, Function<List<String>, V> factory) {
            List<String> full = fullPath(path);
            if (values.containsKey(full)) throw new IllegalArgumentException("Config value " + full + " defined twice");
            values.put(full, spec);
            comment = new String[0];
            translation = null;
            worldRestart = false;
            V value = factory.apply(full);
            value.valueSpec = spec;
            created.add(value);
            return value;
        }

        private ValueSpec spec(Supplier<?> defaultSupplier, Predicate<Object> validator, Class<?> clazz, Range<?> range) {
            return new ValueSpec(defaultSupplier, validator, clazz, String.join("\n", comment), translation, worldRestart, range);
        }

        // --- generic values

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(split(path), defaultValue);
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            return define(path, () -> defaultValue, o -> o != null && defaultValue.getClass().isAssignableFrom(o.getClass()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(split(path), () -> defaultValue, validator);
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue, Predicate<Object> validator) {
            return define(path, () -> defaultValue, validator);
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return define(split(path), defaultSupplier, validator);
        }

        public <T> ConfigValue<T> define(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return define(path, defaultSupplier, validator, Object.class);
        }

        public <T> ConfigValue<T> define(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator, Class<?> clazz) {
            Objects.requireNonNull(defaultSupplier, "Default supplier can not be null");
            return add(path, spec(defaultSupplier, validator, clazz, null), p -> new ConfigValue<>(this, p, defaultSupplier));
        }

        // --- booleans

        public BooleanValue define(String path, boolean defaultValue) {
            return define(split(path), defaultValue);
        }

        public BooleanValue define(List<String> path, boolean defaultValue) {
            return define(path, (Supplier<Boolean>) () -> defaultValue);
        }

        public BooleanValue define(String path, Supplier<Boolean> defaultSupplier) {
            return define(split(path), defaultSupplier);
        }

        public BooleanValue define(List<String> path, Supplier<Boolean> defaultSupplier) {
            Predicate<Object> validator = o -> o instanceof Boolean || (o instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")));
            return add(path, spec(defaultSupplier, validator, Boolean.class, null), p -> new BooleanValue(this, p, defaultSupplier));
        }

        // --- ranges

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return defineInRange(split(path), defaultValue, min, max);
        }

        public IntValue defineInRange(List<String> path, int defaultValue, int min, int max) {
            return defineInRange(path, (Supplier<Integer>) () -> defaultValue, min, max);
        }

        public IntValue defineInRange(String path, Supplier<Integer> defaultSupplier, int min, int max) {
            return defineInRange(split(path), defaultSupplier, min, max);
        }

        public IntValue defineInRange(List<String> path, Supplier<Integer> defaultSupplier, int min, int max) {
            Range<Integer> range = new Range<>(Integer.class, min, max);
            return add(path, spec(defaultSupplier, range, Integer.class, range), p -> new IntValue(this, p, defaultSupplier));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return defineInRange(split(path), defaultValue, min, max);
        }

        public LongValue defineInRange(List<String> path, long defaultValue, long min, long max) {
            return defineInRange(path, (Supplier<Long>) () -> defaultValue, min, max);
        }

        public LongValue defineInRange(String path, Supplier<Long> defaultSupplier, long min, long max) {
            return defineInRange(split(path), defaultSupplier, min, max);
        }

        public LongValue defineInRange(List<String> path, Supplier<Long> defaultSupplier, long min, long max) {
            Range<Long> range = new Range<>(Long.class, min, max);
            return add(path, spec(defaultSupplier, range, Long.class, range), p -> new LongValue(this, p, defaultSupplier));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return defineInRange(split(path), defaultValue, min, max);
        }

        public DoubleValue defineInRange(List<String> path, double defaultValue, double min, double max) {
            return defineInRange(path, (Supplier<Double>) () -> defaultValue, min, max);
        }

        public DoubleValue defineInRange(String path, Supplier<Double> defaultSupplier, double min, double max) {
            return defineInRange(split(path), defaultSupplier, min, max);
        }

        public DoubleValue defineInRange(List<String> path, Supplier<Double> defaultSupplier, double min, double max) {
            Range<Double> range = new Range<>(Double.class, min, max);
            return add(path, spec(defaultSupplier, range, Double.class, range), p -> new DoubleValue(this, p, defaultSupplier));
        }

        // --- lists and enums

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(split(path), defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return defineList(split(path), defaultSupplier, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            Predicate<Object> validator = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            // An invalid list is replaced whole by the default through ValueSpec.correct, while
            // Forge first drops only the elements that fail the element validator and falls back
            // to the default only if nothing is left.
            return add(path, spec(defaultSupplier, validator, List.class, null), p -> new ConfigValue<>(this, p, defaultSupplier));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return defineList(path, defaultSupplier, elementValidator);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return defineEnum(split(path), defaultValue);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(List<String> path, V defaultValue) {
            return defineEnum(path, defaultValue, defaultValue.getDeclaringClass().getEnumConstants());
        }

        @SafeVarargs
        public final <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, V... acceptableValues) {
            return defineEnum(split(path), defaultValue, acceptableValues);
        }

        @SafeVarargs
        public final <V extends Enum<V>> EnumValue<V> defineEnum(List<String> path, V defaultValue, V... acceptableValues) {
            return defineEnum(path, defaultValue, Arrays.asList(acceptableValues));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(List<String> path, V defaultValue, Collection<V> acceptableValues) {
            Class<V> clazz = defaultValue.getDeclaringClass();
            Predicate<Object> validator = o -> {
                if (clazz.isInstance(o)) return acceptableValues.contains(clazz.cast(o));
                if (!(o instanceof String s)) return false;
                for (V v : acceptableValues) {
                    if (v.name().equalsIgnoreCase(s)) return true;
                }
                return false;
            };
            Supplier<V> defaultSupplier = () -> defaultValue;
            return add(path, spec(() -> defaultValue.name(), validator, clazz, null), p -> new EnumValue<>(this, p, defaultSupplier, clazz));
        }

        public ForgeConfigSpec build() {
            // A comment or translation still pending after the last entry is dropped silently,
            // where Forge throws because a comment was left unused.
            ForgeConfigSpec spec = new ForgeConfigSpec(new LinkedHashMap<>(values), new LinkedHashMap<>(levelComments));
            for (ConfigValue<?> value : created) value.spec = spec;
            return spec;
        }
    }

    /** A numeric range; as a validator it accepts numbers inside [min, max]. */
    public static class Range<V extends Comparable<? super V>> implements Predicate<Object> {
        private final Class<? extends V> clazz;
        private final V min;
        private final V max;

        private Range(Class<V> clazz, V min, V max) {
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        public Class<? extends V> getClazz() {
            return clazz;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        @SuppressWarnings("unchecked")
        private V convert(Object o) {
            // Any Number that converts exactly is accepted, so 5L or 3.0 pass an Integer range of
            // 0 ~ 10 here, whereas Forge's range accepts only instances of its own class and sends
            // anything else to the default.
            if (!(o instanceof Number n)) return null;
            if (clazz == Integer.class) {
                if (n.doubleValue() != Math.rint(n.doubleValue()) || n.longValue() > Integer.MAX_VALUE || n.longValue() < Integer.MIN_VALUE) return null;
                return (V) Integer.valueOf(n.intValue());
            }
            if (clazz == Long.class) {
                if (n instanceof Double || n instanceof Float) {
                    if (n.doubleValue() != Math.rint(n.doubleValue())) return null;
                }
                return (V) Long.valueOf(n.longValue());
            }
            if (clazz == Double.class) return (V) Double.valueOf(n.doubleValue());
            return clazz.isInstance(o) ? (V) o : null;
        }

        @Override
        public boolean test(Object o) {
            V v = convert(o);
            return v != null && v.compareTo(min) >= 0 && v.compareTo(max) <= 0;
        }

        public Object correct(Object value, Object def) {
            V v = convert(value);
            if (v == null) return def;
            if (v.compareTo(min) < 0) return min;
            if (v.compareTo(max) > 0) return max;
            return v;
        }

        @Override
        public String toString() {
            // Always prints both bounds, so an Integer range of 0 to Integer.MAX_VALUE reads
            // "Range: 0 ~ 2147483647", where Forge shortens a range open at one end to a form such
            // as "Range: > 0".
            return "Range: " + min + " ~ " + max;
        }
    }

    /** What one entry is: default, validator, comment, and range when it has one. */
    public static class ValueSpec {
        private final Supplier<?> supplier;
        private final Predicate<Object> validator;
        private final Class<?> clazz;
        private final String comment;
        private final String langKey;
        private final boolean worldRestart;
        private final Range<?> range;

        private ValueSpec(Supplier<?> supplier, Predicate<Object> validator, Class<?> clazz, String comment,
                String langKey, boolean worldRestart, Range<?> range) {
            this.supplier = supplier;
            this.validator = validator;
            this.clazz = clazz;
            this.langKey = langKey;
            this.worldRestart = worldRestart;
            this.range = range;
            String c = comment == null ? "" : comment;
            if (range != null) c = c.isEmpty() ? range.toString() : c + "\n" + range;
            this.comment = c;
        }

        public String getComment() {
            return comment;
        }

        public Class<?> getClazz() {
            return clazz;
        }

        @SuppressWarnings("unchecked")
        public <V extends Comparable<? super V>> Range<V> getRange() {
            return (Range<V>) range;
        }

        public boolean test(Object value) {
            return validator.test(value);
        }

        public Object correct(Object value) {
            return range != null ? range.correct(value, getDefault()) : getDefault();
        }

        public Object getDefault() {
            return supplier.get();
        }
    }

    /** One entry: the default until the config is loaded, then the value in the file. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final Builder parent;
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        ForgeConfigSpec spec;
        ValueSpec valueSpec;

        ConfigValue(Builder parent, List<String> path, Supplier<T> defaultSupplier) {
            this.parent = parent;
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        public List<String> getPath() {
            return new ArrayList<>(path);
        }

        @Override
        public T get() {
            ForgeConfigSpec s = spec;
            // Falls back to the default when the spec is not built or not loaded, whereas Forge
            // throws when the spec is not built; the value is also read from the config on every
            // call rather than cached.
            if (s == null || s.childConfig == null) return defaultSupplier.get();
            Object raw = s.childConfig.get(path);
            if (raw == null) return defaultSupplier.get();
            T value = getRaw(raw);
            return value == null ? defaultSupplier.get() : value;
        }

        @SuppressWarnings("unchecked")
        protected T getRaw(Object raw) {
            return (T) raw;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public Builder next() {
            return parent;
        }

        public void set(T value) {
            ForgeConfigSpec s = spec;
            if (s == null || s.childConfig == null) throw new IllegalStateException("Cannot set config value before spec is built/loaded");
            s.childConfig.set(path, toStored(value));
        }

        protected Object toStored(T value) {
            return value;
        }

        public void save() {
            ForgeConfigSpec s = spec;
            if (s == null) throw new IllegalStateException("Cannot save config value before spec is built");
            s.save();
        }

        @Override
        public String toString() {
            return String.join(".", path) + "=" + get();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder parent, List<String> path, Supplier<Boolean> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        protected Boolean getRaw(Object raw) {
            if (raw instanceof Boolean b) return b;
            if (raw instanceof String s) return Boolean.parseBoolean(s);
            return null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder parent, List<String> path, Supplier<Integer> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        protected Integer getRaw(Object raw) {
            return raw instanceof Number n ? n.intValue() : null;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(Builder parent, List<String> path, Supplier<Long> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        protected Long getRaw(Object raw) {
            return raw instanceof Number n ? n.longValue() : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder parent, List<String> path, Supplier<Double> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        protected Double getRaw(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : null;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> clazz;

        EnumValue(Builder parent, List<String> path, Supplier<T> defaultSupplier, Class<T> clazz) {
            super(parent, path, defaultSupplier);
            this.clazz = clazz;
        }

        @Override
        protected T getRaw(Object raw) {
            if (clazz.isInstance(raw)) return clazz.cast(raw);
            if (raw instanceof String s) {
                for (T v : clazz.getEnumConstants()) {
                    if (v.name().equalsIgnoreCase(s)) return v;
                }
            }
            return null;
        }

        @Override
        protected Object toStored(T value) {
            return value.name();
        }
    }
}
