// Stand-in for the host (Minecraft 1.20.1): a chunk generator (its biome source and per-step feature lists; generates nothing).
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.FeatureSorter;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;
    private Supplier<List<FeatureSorter.StepFeatureData>> featuresPerStep;
    private Function<Holder<Biome>, BiomeGenerationSettings> generationSettingsGetter;

    public ChunkGenerator(BiomeSource biomeSource) {
        this(biomeSource, biome -> biome.value().getGenerationSettings());
    }

    public ChunkGenerator(BiomeSource biomeSource, Function<Holder<Biome>, BiomeGenerationSettings> generationSettingsGetter) {
        this.biomeSource = biomeSource;
        this.generationSettingsGetter = generationSettingsGetter;
        // Builds the sorted lists again on every featuresPerStep call; Minecraft memoizes this
        // supplier, so the work happens once.
        this.featuresPerStep = () -> FeatureSorter.buildFeaturesPerStep(new ArrayList<>(biomeSource.possibleBiomes()),
            biome -> this.generationSettingsGetter.apply(biome).features(), true);
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public BiomeSource m_62218_() {
        return getBiomeSource();
    }

    public List<FeatureSorter.StepFeatureData> featuresPerStep() {
        return featuresPerStep.get();
    }

    public BiomeGenerationSettings getBiomeGenerationSettings(Holder<Biome> biome) {
        return generationSettingsGetter.apply(biome);
    }

    /**
     * Fixed at 63 here, as are the minimum y and depth below; in Minecraft these are abstract and
     * each generator gives its own.
     */
    public int getSeaLevel() {
        return 63;
    }

    public int getMinY() {
        return -64;
    }

    public int getGenDepth() {
        return 384;
    }
}
