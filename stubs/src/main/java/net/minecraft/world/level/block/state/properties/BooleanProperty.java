// Stand-in for the host (Minecraft 1.20.1): a true/false block state property.
package net.minecraft.world.level.block.state.properties;

import com.google.common.collect.ImmutableSet;
import java.util.Collection;
import java.util.Optional;

/**
 * Equality is identity here, as nothing overrides equals; vanilla compares name, value class and
 * values.
 */
public class BooleanProperty extends Property<Boolean> {
    private final ImmutableSet<Boolean> values = ImmutableSet.of(true, false);

    protected BooleanProperty(String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public Collection<Boolean> getPossibleValues() {
        return values;
    }

    @Override
    public Optional<Boolean> getValue(String name) {
        if ("true".equals(name)) return Optional.of(true);
        if ("false".equals(name)) return Optional.of(false);
        return Optional.empty();
    }

    @Override
    public String getName(Boolean value) {
        return value.toString();
    }
}
