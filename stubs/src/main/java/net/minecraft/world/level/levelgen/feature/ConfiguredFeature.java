// Stand-in for the host (Minecraft 1.20.1): a feature together with its configuration.
package net.minecraft.world.level.levelgen.feature;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public class ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>> {
    private final F feature;
    private final FC config;

    public ConfiguredFeature(F feature, FC config) {
        this.feature = feature;
        this.config = config;
    }

    public F feature() {
        return feature;
    }

    public FC config() {
        return config;
    }

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        // Skips Minecraft's check that the level may write at origin, which gives false there
        // before anything is placed.
        return feature.m_142674_(new FeaturePlaceContext<>(Optional.of(this), level, generator, random, origin, config));
    }

    @Override
    public String toString() {
        return "Configured: " + feature + ": " + config;
    }
}
