// Stand-in for the host (Minecraft 1.20.1): a named block state property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/**
 * Vanilla bounds T by Comparable<T>; the stand-in bounds it by Comparable<?> so that the mod's
 * schematic codec, which casts to Property<Comparable<?>>, compiles.
 */
public abstract class Property<T extends Comparable<?>> {
    private final Class<T> clazz;
    private final String name;

    protected Property(String name, Class<T> clazz) {
        this.clazz = clazz;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String m_61708_() {
        return getName();
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract Collection<T> getPossibleValues();

    /** The name of one value as written in "id[name=value]" strings. */
    public abstract String getName(T value);

    public String m_6940_(T value) {
        return getName(value);
    }

    /** Parses a value name; empty when the name is not one of this property's values. */
    public abstract Optional<T> getValue(String name);

    public Optional<T> m_6215_(String name) {
        return getValue(name);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", clazz=" + clazz + ", values=" + getPossibleValues() + "}";
    }
}
