// Stand-in for the host (Minecraft 1.20.1): an integer block state property over a closed range.
package net.minecraft.world.level.block.state.properties;

import com.google.common.collect.ImmutableSet;
import java.util.Collection;
import java.util.Optional;

/**
 * As with BooleanProperty here, equality is identity, while vanilla properties compare name, value
 * class and the allowed min-to-max values.
 */
public class IntegerProperty extends Property<Integer> {
    private final ImmutableSet<Integer> values;
    public final int min;
    public final int max;

    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        if (min < 0) throw new IllegalArgumentException("Min value of " + name + " must be 0 or greater");
        if (max <= min) throw new IllegalArgumentException("Max value of " + name + " must be greater than min (" + min + ")");
        this.min = min;
        this.max = max;
        ImmutableSet.Builder<Integer> builder = ImmutableSet.builder();
        for (int i = min; i <= max; i++) builder.add(i);
        this.values = builder.build();
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public Collection<Integer> getPossibleValues() {
        return values;
    }

    @Override
    public Optional<Integer> getValue(String name) {
        try {
            Integer value = Integer.valueOf(name);
            return value >= min && value <= max ? Optional.of(value) : Optional.empty();
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    @Override
    public String getName(Integer value) {
        return value.toString();
    }
}
