// Stand-in for the host (Minecraft 1.20.1): a world-generation feature type; subclasses place it.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configuredCodec;

    public Feature(Codec<FC> codec) {
        this.configuredCodec = codec;
    }

    public Codec<FC> configuredCodec() {
        return configuredCodec;
    }

    /** Places the feature; true when something was placed. Subclasses override m_142674_. */
    public boolean place(FeaturePlaceContext<FC> context) {
        return m_142674_(context);
    }

    public boolean m_142674_(FeaturePlaceContext<FC> context) {
        return false;
    }

    public boolean place(FC config, net.minecraft.world.level.WorldGenLevel level, net.minecraft.world.level.chunk.ChunkGenerator generator,
                         net.minecraft.util.RandomSource random, net.minecraft.core.BlockPos origin) {
        return m_142674_(new FeaturePlaceContext<>(java.util.Optional.empty(), level, generator, random, origin, config));
    }
}
