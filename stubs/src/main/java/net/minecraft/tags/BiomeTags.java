// Stand-in for the host (Minecraft 1.20.1): biome tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Only these six biome tags are declared here, unlike the game's much longer list.
 */
public final class BiomeTags {
    public static final TagKey<Biome> IS_OCEAN = create("is_ocean");
    public static final TagKey<Biome> f_207603_ = IS_OCEAN;
    public static final TagKey<Biome> IS_BEACH = create("is_beach");
    public static final TagKey<Biome> f_207604_ = IS_BEACH;
    public static final TagKey<Biome> IS_RIVER = create("is_river");
    public static final TagKey<Biome> f_207605_ = IS_RIVER;
    public static final TagKey<Biome> IS_TAIGA = create("is_taiga");
    public static final TagKey<Biome> f_207609_ = IS_TAIGA;
    public static final TagKey<Biome> IS_FOREST = create("is_forest");
    public static final TagKey<Biome> f_207611_ = IS_FOREST;
    public static final TagKey<Biome> IS_OVERWORLD = create("is_overworld");
    public static final TagKey<Biome> f_215817_ = IS_OVERWORLD;

    private BiomeTags() {
    }

    private static TagKey<Biome> create(String name) {
        return TagKey.create(Registries.BIOME, new ResourceLocation(name));
    }
}
