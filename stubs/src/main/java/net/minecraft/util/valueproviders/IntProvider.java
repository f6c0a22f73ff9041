// Stand-in for the host (Minecraft 1.20.1): IntProvider, a source of ints sampled from a RandomSource.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    public abstract int sample(RandomSource random);

    public abstract int getMinValue();

    public abstract int getMaxValue();
}
