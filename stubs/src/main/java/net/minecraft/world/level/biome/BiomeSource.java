// Stand-in for the host (Minecraft 1.20.1): which biome lies at a quart position, and the set of possible biomes.
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

/**
 * With no override, the set of possible biomes is empty and every position reports plains; both
 * methods are abstract in the game.
 */
public abstract class BiomeSource {
    private Set<Holder<Biome>> possibleBiomes;

    protected BiomeSource() {
    }

    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return Stream.empty();
    }

    public Set<Holder<Biome>> possibleBiomes() {
        if (possibleBiomes == null) possibleBiomes = new LinkedHashSet<>(collectPossibleBiomes().toList());
        return possibleBiomes;
    }

    public Set<Holder<Biome>> m_207840_() {
        return possibleBiomes();
    }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return Biome.plainsHolder();
    }

    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return getNoiseBiome(quartX, quartY, quartZ, sampler);
    }
}
