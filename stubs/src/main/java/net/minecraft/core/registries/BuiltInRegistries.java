// Stand-in for the host (Minecraft 1.20.1): the built-in registries (one mapped registry per kind).
package net.minecraft.core.registries;

import com.mojang.serialization.Lifecycle;
import java.util.List;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.carver.WorldCarver;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class BuiltInRegistries {
    /** The registry of registries. */
    public static final WritableRegistry<WritableRegistry<?>> WRITABLE_REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME), Lifecycle.stable());
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Registry<? extends Registry<?>> REGISTRY = (Registry) WRITABLE_REGISTRY;

    public static final Registry<SoundEvent> SOUND_EVENT = simple(Registries.SOUND_EVENT);
    public static final DefaultedRegistry<Block> BLOCK = defaulted(Registries.BLOCK, "air");
    public static final DefaultedRegistry<Block> f_256975_ = BLOCK;
    public static final DefaultedRegistry<Item> ITEM = defaulted(Registries.ITEM, "air");
    public static final DefaultedRegistry<Item> f_257033_ = ITEM;
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = defaulted(Registries.ENTITY_TYPE, "pig");
    public static final Registry<MobEffect> MOB_EFFECT = simple(Registries.MOB_EFFECT);
    public static final Registry<Enchantment> ENCHANTMENT = simple(Registries.ENCHANTMENT);
    public static final Registry<Enchantment> f_256876_ = ENCHANTMENT;
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = simple(Registries.PARTICLE_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = simple(Registries.BLOCK_ENTITY_TYPE);
    public static final DefaultedRegistry<PaintingVariant> PAINTING_VARIANT = defaulted(Registries.PAINTING_VARIANT, "kebab");
    public static final Registry<Attribute> ATTRIBUTE = simple(Registries.ATTRIBUTE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = simple(Registries.CREATIVE_MODE_TAB);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = simple(Registries.RECIPE_SERIALIZER);
    public static final Registry<WorldCarver<?>> CARVER = simple(Registries.CARVER);
    public static final Registry<Feature<?>> FEATURE = simple(Registries.FEATURE);

    /** Classes whose static constants register the vanilla entries, loaded in vanilla's order. */
    private static final List<String> VANILLA_CONTENT = List.of(
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.item.enchantment.Enchantments",
            "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.entity.decoration.PaintingVariants",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.item.CreativeModeTabs",
            "net.minecraft.world.item.crafting.RecipeSerializer",
            "net.minecraft.world.level.levelgen.carver.WorldCarver",
            "net.minecraft.world.level.levelgen.feature.Feature");
    private static volatile boolean bootstrapped;

    private BuiltInRegistries() {
    }

    private static <T> MappedRegistry<T> simple(ResourceKey<? extends Registry<T>> key) {
        return internalRegister(key, new MappedRegistry<>(key, Lifecycle.stable()));
    }

    private static <T> DefaultedMappedRegistry<T> defaulted(ResourceKey<? extends Registry<T>> key, String defaultKey) {
        // The last argument is false for every defaulted registry here, while the game passes true
        // (intrusive holders) for the block, item and entity-type registries.
        return internalRegister(key, new DefaultedMappedRegistry<>(defaultKey, key, Lifecycle.stable(), false));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T, R extends MappedRegistry<T>> R internalRegister(ResourceKey<? extends Registry<T>> key, R registry) {
        registry.onFirstLookup(BuiltInRegistries::bootStrap);
        WRITABLE_REGISTRY.register((ResourceKey) key, registry, Lifecycle.stable());
        return registry;
    }

    /**
     * Loads the classes holding the vanilla constants so that their entries are registered. Runs by
     * itself before the first look-up in a built-in registry; calling it again does nothing.
     */
    public static void bootStrap() {
        // Here the vanilla content is loaded on the first look-up and the registries are never
        // frozen afterwards; the game runs its bootstrap once from server start-up and then
        // freezes every built-in registry.
        if (bootstrapped) return;
        synchronized (BuiltInRegistries.class) {
            if (bootstrapped) return;
            bootstrapped = true;
            ClassLoader loader = BuiltInRegistries.class.getClassLoader();
            for (String name : VANILLA_CONTENT) {
                try {
                    Class.forName(name, true, loader);
                } catch (ClassNotFoundException ignored) {
                    // Not part of the stand-in.
                }
            }
        }
    }

    /** Looks a registry up by its key. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> get(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) WRITABLE_REGISTRY.get((ResourceKey) key);
    }
}
