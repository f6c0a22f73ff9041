// Stand-in for the host (Minecraft 1.20.1): a dimension definition (its chunk generator).
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class LevelStem {
    public static final ResourceKey<LevelStem> OVERWORLD = ResourceKey.create(Registries.LEVEL_STEM, new ResourceLocation("overworld"));
    public static final ResourceKey<LevelStem> NETHER = ResourceKey.create(Registries.LEVEL_STEM, new ResourceLocation("the_nether"));
    public static final ResourceKey<LevelStem> END = ResourceKey.create(Registries.LEVEL_STEM, new ResourceLocation("the_end"));

    private final ChunkGenerator generator;

    /**
     * Takes only the generator; Minecraft's record also holds the dimension type.
     */
    public LevelStem(ChunkGenerator generator) {
        this.generator = generator;
    }

    public ChunkGenerator generator() {
        return generator;
    }

    public ChunkGenerator f_63976_() {
        return generator();
    }
}
