// Stand-in for the host (Minecraft 1.20.1): the vanilla paintings, registered in BuiltInRegistries.PAINTING_VARIANT.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class PaintingVariants {
    public static final ResourceKey<PaintingVariant> KEBAB = register("kebab", 16, 16);
    public static final ResourceKey<PaintingVariant> AZTEC = register("aztec", 16, 16);
    public static final ResourceKey<PaintingVariant> ALBAN = register("alban", 16, 16);
    public static final ResourceKey<PaintingVariant> AZTEC2 = register("aztec2", 16, 16);
    public static final ResourceKey<PaintingVariant> BOMB = register("bomb", 16, 16);
    public static final ResourceKey<PaintingVariant> PLANT = register("plant", 16, 16);
    public static final ResourceKey<PaintingVariant> WASTELAND = register("wasteland", 16, 16);
    public static final ResourceKey<PaintingVariant> POOL = register("pool", 32, 16);
    public static final ResourceKey<PaintingVariant> COURBET = register("courbet", 32, 16);
    public static final ResourceKey<PaintingVariant> SEA = register("sea", 32, 16);
    public static final ResourceKey<PaintingVariant> SUNSET = register("sunset", 32, 16);
    public static final ResourceKey<PaintingVariant> CREEBET = register("creebet", 32, 16);
    public static final ResourceKey<PaintingVariant> WANDERER = register("wanderer", 16, 32);
    public static final ResourceKey<PaintingVariant> GRAHAM = register("graham", 16, 32);
    public static final ResourceKey<PaintingVariant> MATCH = register("match", 32, 32);
    public static final ResourceKey<PaintingVariant> BUST = register("bust", 32, 32);
    public static final ResourceKey<PaintingVariant> STAGE = register("stage", 32, 32);
    public static final ResourceKey<PaintingVariant> VOID = register("void", 32, 32);
    public static final ResourceKey<PaintingVariant> SKULL_AND_ROSES = register("skull_and_roses", 32, 32);
    public static final ResourceKey<PaintingVariant> WITHER = register("wither", 32, 32);
    public static final ResourceKey<PaintingVariant> FIGHTERS = register("fighters", 64, 32);
    public static final ResourceKey<PaintingVariant> POINTER = register("pointer", 64, 64);
    public static final ResourceKey<PaintingVariant> PIGSCENE = register("pigscene", 64, 64);
    public static final ResourceKey<PaintingVariant> BURNING_SKULL = register("burning_skull", 64, 64);
    public static final ResourceKey<PaintingVariant> SKELETON = register("skeleton", 64, 48);
    public static final ResourceKey<PaintingVariant> EARTH = register("earth", 32, 32);
    public static final ResourceKey<PaintingVariant> WIND = register("wind", 32, 32);
    public static final ResourceKey<PaintingVariant> WATER = register("water", 32, 32);
    public static final ResourceKey<PaintingVariant> FIRE = register("fire", 32, 32);
    public static final ResourceKey<PaintingVariant> DONKEY_KONG = register("donkey_kong", 64, 48);

    /**
     * Registers each variant the first time this class loads; in the game these fields are plain
     * keys and the sizes are registered by the registry's bootstrap step.
     */
    private static ResourceKey<PaintingVariant> register(String name, int width, int height) {
        ResourceKey<PaintingVariant> key = ResourceKey.create(Registries.PAINTING_VARIANT, new ResourceLocation(name));
        Registry.register(BuiltInRegistries.PAINTING_VARIANT, key, new PaintingVariant(width, height));
        return key;
    }
}
