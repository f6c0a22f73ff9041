// Stand-in for the host (Minecraft 1.20.1): a biome source choosing among biomes by climate (here: the first one).
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

public class MultiNoiseBiomeSource extends BiomeSource {
    private final List<Holder<Biome>> biomes;

    public MultiNoiseBiomeSource(List<Holder<Biome>> biomes) {
        this.biomes = new ArrayList<>(biomes);
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return biomes.stream();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return getNoiseBiome(sampler.sample(quartX, quartY, quartZ));
    }

    @Override
    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return getNoiseBiome(quartX, quartY, quartZ, sampler);
    }

    public Holder<Biome> getNoiseBiome(Climate.TargetPoint point) {
        // The point is never read; the host instead returns the biome whose climate parameters lie
        // nearest it.
        return biomes.isEmpty() ? Biome.plainsHolder() : biomes.get(0);
    }

}
