// Stand-in for the host (Minecraft 1.20.1): picks the configured tree feature a sapling grows into.
package net.minecraft.world.level.block.grower;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public abstract class AbstractTreeGrower {
    /** The feature key for one growth attempt; null when the grower has none. The SRG spelling holds the body. */
    public ResourceKey<ConfiguredFeature<?, ?>> getConfiguredFeature(RandomSource random, boolean hasFlowers) {
        return m_213888_(random, hasFlowers);
    }

    public ResourceKey<ConfiguredFeature<?, ?>> m_213888_(RandomSource random, boolean hasFlowers) {
        return null;
    }

    /**
     * Grows the tree at pos: looks the grower's feature up among the level's configured features,
     * clears the sapling and places the feature there. When the grower names no feature, the level
     * has none under that key, or the feature places nothing, the sapling is kept and the answer is
     * false. Flowers nearby are not looked for.
     */
    public boolean growTree(ServerLevel level, ChunkGenerator generator, BlockPos pos, BlockState state, RandomSource random) {
        ResourceKey<ConfiguredFeature<?, ?>> key = getConfiguredFeature(random, false);
        if (key == null) return false;
        ConfiguredFeature<?, ?> feature = level.registryAccess().<ConfiguredFeature<?, ?>>registry(Registries.CONFIGURED_FEATURE)
            .flatMap(registry -> registry.getOptional(key))
            .orElse(null);
        if (feature == null) return false;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 4);
        if (feature.place(level, generator, random, pos)) return true;
        level.setBlock(pos, state, 4);
        return false;
    }
}
