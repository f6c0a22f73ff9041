// Stand-in for the host (Minecraft 1.20.1): UniformFloat, a float uniformly drawn from [min, max).
package net.minecraft.util.valueproviders;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public class UniformFloat extends FloatProvider {
    private final float minInclusive;
    private final float maxExclusive;

    private UniformFloat(float minInclusive, float maxExclusive) {
        this.minInclusive = minInclusive;
        this.maxExclusive = maxExclusive;
    }

    public static UniformFloat of(float minInclusive, float maxExclusive) {
        if (maxExclusive <= minInclusive) throw new IllegalArgumentException("Max must exceed min");
        return new UniformFloat(minInclusive, maxExclusive);
    }

    public static UniformFloat m_146605_(float minInclusive, float maxExclusive) { return of(minInclusive, maxExclusive); }

    @Override
    public float sample(RandomSource random) {
        return Mth.randomBetween(random, minInclusive, maxExclusive);
    }

    @Override
    public float getMinValue() {
        return minInclusive;
    }

    @Override
    public float getMaxValue() {
        return maxExclusive;
    }

    @Override
    public String toString() {
        return "[" + minInclusive + "-" + maxExclusive + "]";
    }
}
