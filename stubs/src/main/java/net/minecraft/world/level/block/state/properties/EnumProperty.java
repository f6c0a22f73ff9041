// Stand-in for the host (Minecraft 1.20.1): a block state property over constants of an enum.
package net.minecraft.world.level.block.state.properties;

import com.google.common.collect.ImmutableSet;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final ImmutableSet<T> values;
    private final Map<String, T> names = new HashMap<>();

    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) {
        super(name, clazz);
        this.values = ImmutableSet.copyOf(values);
        for (T value : values) {
            String key = serializedName(value);
            if (names.containsKey(key)) throw new IllegalArgumentException("Multiple values have the same name '" + key + "'");
            names.put(key, value);
        }
    }

    /**
     * The value's serialized name: getSerializedName() when the enum has one (StringRepresentable,
     * or a method of that name such as Direction's), else the lower-case constant name.
     */
    static String serializedName(Enum<?> value) {
        if (value instanceof StringRepresentable representable) return representable.getSerializedName();
        try {
            // The game's EnumProperty requires its enum to implement StringRepresentable and
            // always calls getSerializedName; the reflective lookup and the lower-case fallback
            // exist only in this stub.
            Method method = value.getClass().getMethod("getSerializedName");
            Object result = method.invoke(value);
            if (result instanceof String s) return s;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Falls back to the constant name below.
        }
        return value.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public Collection<T> getPossibleValues() {
        return values;
    }

    @Override
    public Optional<T> getValue(String name) {
        return Optional.ofNullable(names.get(name));
    }

    @Override
    public String getName(T value) {
        return serializedName(value);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz) {
        return create(name, clazz, value -> true);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, Predicate<T> filter) {
        return create(name, clazz, Arrays.stream(clazz.getEnumConstants()).filter(filter).toList());
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, T... values) {
        return create(name, clazz, Arrays.asList(values));
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, Collection<T> values) {
        return new EnumProperty<>(name, clazz, values);
    }

}
