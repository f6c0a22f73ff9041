// Stand-in for the host (Minecraft 1.20.1): an owner (block) together with one value per property.
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final ImmutableMap<Property<?>, Comparable<?>> values;
    /** Set by the state definition that created this state; used to find neighbouring states. */
    StateDefinition<O, ?> definition;

    protected StateHolder(O owner, ImmutableMap<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public <T extends Comparable<T>> S cycle(Property<T> property) {
        return setValue(property, findNextInCollection(property.getPossibleValues(), getValue(property)));
    }

    protected static <T> T findNextInCollection(Collection<T> values, T current) {
        Iterator<T> it = values.iterator();
        while (it.hasNext()) {
            if (it.next().equals(current)) {
                return it.hasNext() ? it.next() : values.iterator().next();
            }
        }
        // Reached only when current is not among the values: this stub then gives the first value,
        // where vanilla's final iterator.next() throws NoSuchElementException.
        return it.hasNext() ? it.next() : values.iterator().next();
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public <T extends Comparable<T>> boolean hasProperty(Property<T> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> boolean m_61138_(Property<T> property) {
        return hasProperty(property);
    }

    /** The value of a property this state has; throws IllegalArgumentException otherwise. */
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        return getValue(property);
    }

    /** The state of the same owner with one property changed; throws for unknown properties or values. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (current.equals(value)) return (S) this;
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> changed = new java.util.LinkedHashMap<>(values);
        changed.put(property, value);
        return (S) definition.stateFor(changed);
    }

    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        return setValue(property, value);
    }

    public ImmutableMap<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public ImmutableMap<Property<?>, Comparable<?>> m_61148_() {
        return getValues();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property property, Comparable value) {
        return property.getName(value);
    }

    /** "owner[name=value,...]" with the properties in name order. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) sb.append(',');
                sb.append(e.getKey().getName()).append('=').append(valueName(e.getKey(), e.getValue()));
                first = false;
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
