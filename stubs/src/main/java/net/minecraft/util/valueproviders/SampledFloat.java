// Stand-in for the host (Minecraft 1.20.1): SampledFloat, something that yields a float from a RandomSource.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

@FunctionalInterface
public interface SampledFloat {
    float sample(RandomSource random);
}
