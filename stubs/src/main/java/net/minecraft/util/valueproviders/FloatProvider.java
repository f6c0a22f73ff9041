// Stand-in for the host (Minecraft 1.20.1): FloatProvider, a source of floats sampled from a RandomSource.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public abstract class FloatProvider implements SampledFloat {
    @Override
    public abstract float sample(RandomSource random);

    public abstract float getMinValue();

    public abstract float getMaxValue();
}
