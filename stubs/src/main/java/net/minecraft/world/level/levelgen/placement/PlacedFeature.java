// Stand-in for the host (Minecraft 1.20.1): a configured feature with its placement (registry value only).
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public class PlacedFeature {
    private final Holder<ConfiguredFeature<?, ?>> feature;

    public PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature) {
        this.feature = feature;
    }

    public Holder<ConfiguredFeature<?, ?>> feature() {
        return feature;
    }
}
