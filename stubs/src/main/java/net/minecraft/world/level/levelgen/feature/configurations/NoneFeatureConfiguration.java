// Stand-in for the host (Minecraft 1.20.1): the empty feature configuration (one shared instance).
package net.minecraft.world.level.levelgen.feature.configurations;

public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();
    public static final NoneFeatureConfiguration f_67816_ = INSTANCE;

    @Override
    public String toString() {
        return "NoneFeatureConfiguration";
    }
}
