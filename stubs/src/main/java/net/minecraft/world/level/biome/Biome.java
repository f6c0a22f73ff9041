// Stand-in for the host (Minecraft 1.20.1): a biome (registry value; only its generation settings are kept).
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public final class Biome {
    private final BiomeGenerationSettings generationSettings;

    public Biome() {
        this(BiomeGenerationSettings.EMPTY);
    }

    public Biome(BiomeGenerationSettings generationSettings) {
        this.generationSettings = generationSettings;
    }

    public BiomeGenerationSettings getGenerationSettings() {
        return generationSettings;
    }

    /** The holder of minecraft:plains, the biome a stand-in level reports where generation put none. */
    public static Holder<Biome> plainsHolder() {
        return Biomes.holder(Biomes.PLAINS);
    }
}
